/*
 * Feeds a Spinner with plain strings, drawing both the closed view and each dropdown entry as a
 * new black TextView at 20sp with 5-pixel padding. getCount and getItem read this adapter's own
 * values field instead of ArrayAdapter's internal list, which lets notifyChanges take effect by
 * swapping that field and asking for a redraw. Item ids are simply positions.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class WordStatusSpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> values;

    public WordStatusSpinnerAdapter(Context context, int textViewResourceId, List<String> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    // method for replacing the entire data set
    public void notifyChanges(List<String> list) {
        // The ArrayAdapter superclass still holds the constructor's list; only the overridden
        // getters see the new one.
        this.values = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        return values.size();
    }

    @Override
    public String getItem(int position){
        return values.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new label.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(values.get(position));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        label.setPadding(5,5,5,5);
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(values.get(position));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        label.setPadding(5,5,5,5);
        return label;
    }

}

/*
 * An ArrayAdapter for WordListEntity whose count, items and views all read its own values field.
 * That makes notifyChanges, which swaps this field, the way to change what is shown. Both the
 * closed and drop-down views are new black, 18sp TextViews with 20-pixel padding on every side.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetor.mywordlist.free.db.entity.WordListEntity;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<WordListEntity> {

    private Context context;
    private List<WordListEntity> values;

    public SpinnerAdapter(Context context, int textViewResourceId, List<WordListEntity> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Only the overridden getters here read the new list; notifyDataSetChanged then makes the
     * spinner redraw from them.
     */
    public void notifyChanges(List<WordListEntity> values) {
        this.values = values;
        notifyDataSetChanged();
    }

    public int getCount(){
        return values.size();
    }

    public WordListEntity getItem(int position){
        return values.get(position);
    }

    public long getItemId(int position){
        // Ids are positions, so they are not stable across notifyChanges.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new TextView is built on each call and convertView is ignored, so no state from an
        // earlier row carries over.
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(values.get(position).getName());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setPadding(20, 20, 20, 20);

        return textView;
    }

    // View for each entry of the drop-down list
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Builds the same view as getView, so the open list matches the closed spinner.
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(values.get(position).getName());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setPadding(20, 20, 20, 20);

        return textView;
    }
}

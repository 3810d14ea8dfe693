/*
 * Supplies KeyValueEntity names to an AdapterView such as a spinner, inflating a row only when no
 * recycled view is offered and keeping its TextView in a tag-held ViewHolder. Item ids are plain
 * positions.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.KeyValueEntity;

import java.util.List;

public class SimpleSpinnerAdapter extends BaseAdapter {

    private List<KeyValueEntity> values;

    public SimpleSpinnerAdapter(List<KeyValueEntity> values) {
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public KeyValueEntity getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when the list changes.
        return position;
    }

    private static class ViewHolder {
        TextView textView;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        final Context context = parent.getContext();

        // A recycled view already carries its holder as the tag, which saves a second
        // findViewById.
        if (view == null) {

            // Inflate the custom layout
            view = LayoutInflater.from(context).inflate(R.layout.spinner_item_simple, parent, false);

            holder = new ViewHolder();

            holder.textView = view.findViewById(R.id.text_view);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // An out-of-range position returns the view with whatever text it last had instead of
        // throwing.
        if (position < values.size()) {
            KeyValueEntity entity = values.get(position);
            holder.textView.setText(entity.getName());
        }

        return view;
    }

}

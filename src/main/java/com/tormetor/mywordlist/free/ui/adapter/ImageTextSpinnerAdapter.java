/*
 * Spinner adapter showing an icon with a caption for each position, where position 0 shows only
 * its caption. Icons and captions live in static arrays shared by every instance and set by the
 * latest constructor. The count comes from icons, so the caption array must be at least as long.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetor.mywordlist.free.R;

public class ImageTextSpinnerAdapter extends BaseAdapter {

    private static Integer[] icons;
    /**
     * Read at the same index as icons, so a shorter caption array throws at the positions it
     * lacks.
     */
    private static String[] icons_texts;

    public ImageTextSpinnerAdapter(final Integer[] resArray, final String[] stringArray) {
        icons = resArray;
        icons_texts = stringArray;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Integer getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_image_text, parent, false);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.image_view);
            holder.textView = convertView.findViewById(R.id.text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled view may come from position 0 with
        // the image hidden; icons[0] is never loaded.
        if (position != 0) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageDrawable(context.getResources().getDrawable(icons[position]));
        } else {
            //Hide ImageView if default view
            holder.imageView.setVisibility(View.GONE);
        }

        holder.textView.setText(icons_texts[position]);

        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}

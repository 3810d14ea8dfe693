/*
 * Spinner adapter that shows only a drawable for each position, with its count and items taken
 * from an array of resource ids. The closed and drop-down views both go through getCustomView. It
 * picks one of three layouts from the dropDown and small-size flags and reuses convertView through
 * a tagged ViewHolder. The icons array is static, so every instance reads whichever array the
 * latest constructor stored.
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

public class ImageSpinnerAdapter extends BaseAdapter {

    /**
     * Static, so building a second adapter replaces the icons seen by every existing one.
     */
    private static Integer[] icons;
    private boolean mImageSizeSmall;
    private int mBackgroundColor;


    /**
     * @param resArray          the resources array
     * @param setImageSizeSmall use small image (for phone interface)
     * @param backgroundColor   background color
     */
    ImageSpinnerAdapter(final Integer[] resArray, boolean setImageSizeSmall, int backgroundColor) {

        ImageSpinnerAdapter.icons = resArray;
        mImageSizeSmall = setImageSizeSmall;
        mBackgroundColor = backgroundColor;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    private View getCustomView(final int position, View convertView, final ViewGroup parent, boolean dropDown) {

        Context context = parent.getContext();
        ViewHolder holder;

        // A layout is chosen only when inflating, so a reused convertView keeps the layout it was
        // first made with.
        if (convertView == null) {

            if (dropDown) {
                // The small size uses separate closed and drop-down layouts, while the normal size
                // uses spinner_item_image for both.
                if (mImageSizeSmall) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_image_small_drop, parent, false);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_image, parent, false);
                }
            } else {
                if (mImageSizeSmall) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_image_small, parent, false);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_image, parent, false);
                }
            }

            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.image_view);
            holder.textView = convertView.findViewById(R.id.text_view);

            // The holder stored in the tag saves the findViewById lookups when Android hands this
            // view back as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This runs on every call, so a reused view always shows the drawable for the requested
        // position.
        holder.imageView.setImageDrawable(context.getResources().getDrawable(icons[position]));

        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}

/*
 * Shows KeyValueEntity names as embossed text, each row with a remove button. Tapping a name shows
 * a short toast of it through the Context given to the constructor; tapping remove passes the item
 * to an optional OnItemRemovedListener. notifyChanges swaps the backing list and redraws all rows.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.graphics.EmbossMaskFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.KeyValueEntity;

import java.util.List;

public class ListNameRVAdapter extends RecyclerView.Adapter<ListNameRVAdapter.ViewHolder>{

    private List<KeyValueEntity> mDataSet;
    private Context mContext;

    // interface
    public interface OnItemRemovedListener {
        void onItemRemoved(KeyValueEntity entity);
    }
    /**
     * Null until setOnItemRemovedListener is called, and remove taps are ignored while it is null.
     */
    private OnItemRemovedListener mItemRemovedListener;

    // ViewHolder class
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;
        ImageButton mRemoveButton;
        RelativeLayout mRelativeLayout;

        public ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.tv_list_name);
            mRemoveButton = v.findViewById(R.id.ib_remove);
            mRelativeLayout = v.findViewById(R.id.rl);
        }
    }

    // set mItemRemovedListener
    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        mItemRemovedListener = listener;
    }

    // Constructor
    public ListNameRVAdapter(Context context, List<KeyValueEntity> list) {
        mDataSet = list;
        mContext = context;
    }

    // Called when the list content changed
    public void notifyChanges(List<KeyValueEntity> list) {
        mDataSet = list;
        notifyDataSetChanged();
    }

    /**
     * Inflates the card layout, and the ViewHolder constructor finds the three views once.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_cardview_item_list_names, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Each bind sets the name and re-applies the emboss mask filter, which first switches the
     * TextView to a software layer and then puts the filter on its paint, so recycled rows keep
     * the effect.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Get the entity
        final KeyValueEntity entity = mDataSet.get(position);

        // Set the name to TextView
        holder.mTextView.setText(entity.getName());

        // Add 3d feature
        applyEmbossMaskFilter(holder.mTextView);

        // OnClickListener on the TextView
        holder.mTextView.setOnClickListener(v -> {

            // The entity is re-read at tap time from the current mDataSet at the position captured
            // during this bind.
            KeyValueEntity data = mDataSet.get(position);
            Toast.makeText(mContext, data.getName(), Toast.LENGTH_SHORT).show();
        });

        // OnClickListener on the Remove button
        holder.mRemoveButton.setOnClickListener(v -> {

            // Same lookup as the name click: the listener gets whatever item sits at that index
            // when remove is tapped.
            KeyValueEntity data = mDataSet.get(position);

            if (null != mItemRemovedListener) {
                mItemRemovedListener.onItemRemoved(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the current list, so the count follows notifyChanges.
        return mDataSet.size();
    }

    // Mask Filter
    private void applyEmbossMaskFilter(TextView textView) {
        // set direction of light source
        float[] mDirection = new float[]{1f, 5, 1};
        // set the amount of ambient light
        float mAmbient = 0.8f;
        // set amount of specular reflection
        float mSpecular = 8;
        // set area of specular reflection
        float mRadius = 7;
        // create EmbossMaskFilter
        EmbossMaskFilter filter = new EmbossMaskFilter(mDirection, mAmbient, mSpecular, mRadius);
        // set layer type to software
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // apply the EmbossMaskFilter
        textView.getPaint().setMaskFilter(filter);
    }
}

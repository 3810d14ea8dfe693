/*
 * Lists tags as text rows with an embossed look and reports taps on them. Each bind sets the tag
 * name, clears any earlier background and applies an emboss mask filter. It then installs a click
 * handler that colours the row blue for a selected tag or red otherwise, and passes the entity to
 * OnItemClickedListener if one is set. The selected flag and the position are captured at bind
 * time, so the colour reflects the state then. notifyChanges swaps in a new list and rebinds all
 * rows.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.KeyValueSelectedEntity;

import java.util.List;

public class TagListRecyclerViewAdapter extends RecyclerView.Adapter<TagListRecyclerViewAdapter.ViewHolder> {

    private static String TAG = "MWL";

    private List<KeyValueSelectedEntity> mDataSet;

    public interface OnItemClickedListener {
        void onItemClicked(KeyValueSelectedEntity keyValueSelectedEntity);
    }

    private OnItemClickedListener mItemClickedListener;

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.mItemClickedListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mRelativeLayout;
        TextView mTextView;
        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tv_tag_list_item_name);
        }
    }

    public TagListRecyclerViewAdapter(Context context, List<KeyValueSelectedEntity> dataSet) {
        mDataSet = dataSet;
    }

    // method for replacing the entire data set
    public void notifyChanges(List<KeyValueSelectedEntity> list) {
        mDataSet = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_cardview_tag_list, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Read once per bind; a later change to the entity's selected state shows in the tap
        // colour only after the row is bound again.
        boolean selected = mDataSet.get(position).getSelected();
        KeyValueSelectedEntity keyValueSelectedEntity = mDataSet.get(position);
        holder.mTextView.setText(keyValueSelectedEntity.getName());
        // A reused row loses the tap colour of the tag it showed before.
        holder.mTextView.setBackground(null);
        applyEmbossMaskFilter(holder.mTextView);
        // The handler looks the entity up by the bind-time position, so it relies on the list
        // order not having changed since the last bind.
        holder.mTextView.setOnClickListener(v -> {
            Log.d(TAG, String.valueOf(position));
            Log.d(TAG, String.valueOf(selected));
            if (selected) {
                Log.d(TAG, "blue");
                holder.mTextView.setBackgroundColor(Color.BLUE);
            } else {
                Log.d(TAG, "red");
                holder.mTextView.setBackgroundColor(Color.RED);
            }
            if (mItemClickedListener != null) {
                mItemClickedListener.onItemClicked(mDataSet.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    // This will apply an emboss effect to any received TextView.
    private void applyEmbossMaskFilter(TextView tv) {
        // The filter takes a three-component light direction, an ambient light level, a specular
        // exponent and a blur radius, in that order.
        EmbossMaskFilter emboss = new EmbossMaskFilter(
                new float[] {
                        1,  // light source direction
                        5,
                        1
                },
                0.8f,   // ambient light
                8,      // specular highlight
                7       // blur radius
        );
        // Hardware-accelerated drawing does not apply mask filters, so the view is switched to a
        // software layer for the emboss to show.
        tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        tv.getPaint().setMaskFilter(emboss);
    }

}

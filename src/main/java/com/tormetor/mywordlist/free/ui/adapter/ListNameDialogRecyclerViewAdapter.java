/*
 * Lists WordListEntity names and reports the tapped entity to an optional listener. notifyChanges
 * swaps the backing list and rebinds every row.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;

import java.util.List;

public class ListNameDialogRecyclerViewAdapter extends RecyclerView.Adapter<ListNameDialogRecyclerViewAdapter.ViewHolder> {

    public interface OnItemClickedListener {
        void onItemClicked(WordListEntity entity);
    }
    /**
     * Left null until setOnItemClickedListener is called; taps are ignored meanwhile.
     */
    OnItemClickedListener mItemClickedListener;
    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mItemClickedListener = listener;
    }

    private List<WordListEntity> mDataSet;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;

        public ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.tv_list_name);
        }
    }

    public ListNameDialogRecyclerViewAdapter(Context context, List<WordListEntity> list) {
        mDataSet = list;
        mContext = context;
    }

    public void notifyChanges(List<WordListEntity> list) {
        mDataSet = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_list_name, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final WordListEntity entity = mDataSet.get(position);

        holder.mTextView.setText(entity.getName());

        // Only the name text is clickable, not the whole row.
        holder.mTextView.setOnClickListener(v -> {

            // The item is fetched at tap time from the current mDataSet using the position
            // captured during this bind, not from the entity variable above.
            WordListEntity data = mDataSet.get(position);

            if (null != mItemClickedListener) {
                mItemClickedListener.onItemClicked(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}

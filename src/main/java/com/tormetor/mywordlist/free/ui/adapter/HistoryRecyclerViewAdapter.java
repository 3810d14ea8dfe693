/*
 * Lists history entries, showing the word and a formatted creation date, with the same long-click
 * listener on every row. Each row view is tagged with its HistoryEntity, so that shared listener
 * can tell which entry was pressed from the view it receives. notifyChanges swaps in a new list
 * and redraws all rows.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.db.entity.HistoryEntity;

import java.util.List;

public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter<HistoryRecyclerViewAdapter.RecyclerViewHolder> {

    private final View.OnLongClickListener longClickListener;
    /**
     * Taken from the parent in onCreateViewHolder and passed to Util.formatDate when binding.
     */
    public Context mContext;
    private List<HistoryEntity> list;

    /**
     * The list is stored as given and must be non-null for getItemCount.
     */
    public HistoryRecyclerViewAdapter(List<HistoryEntity> list, View.OnLongClickListener onLongClickListener) {
        this.list = list;
        longClickListener = onLongClickListener;
    }

    public void notifyChanges(List<HistoryEntity> list) { // <= call to update the recycler view
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final HistoryEntity item = list.get(position);
        holder.itemTextView.setText(item.word);
        holder.dateTextView.setText(Util.formatDate(item.createDate, mContext, true));
        // The tag is set again on each bind, so a recycled row always points to the entry it
        // displays.
        holder.itemView.setTag(item); //Mark item
        holder.itemView.setOnLongClickListener(longClickListener); //Add long click listener
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final TextView itemTextView;
        private final TextView dateTextView;

        RecyclerViewHolder(View view) {
            super(view);
            itemTextView = view.findViewById(R.id.tv_Word);
            dateTextView = view.findViewById(R.id.tv_CreateDate);
        }
    }
}

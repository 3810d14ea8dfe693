/*
 * Shows study word lists as cards with each list's name and word count, and turns taps into
 * callbacks. A tap on the whole card goes to MyClickListener with the adapter position. The
 * create-custom-list text and the add-words button both call OnItemCreateCustomListener with the
 * bound list detail. Listeners live on the adapter and are read at click time, so they can be set
 * before or after rows are bound, and notifyChanges replaces the data set as a whole.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.dao.WordListDetailDao;

import java.util.List;

public class StudyListsRecyclerViewAdapter extends RecyclerView.Adapter<StudyListsRecyclerViewAdapter.ViewHolder> {

    private static String TAG = "ManageListsRecyclerViewAdapter";

    private List<WordListDetailDao.WordListDetail> mDataSet;

    public interface OnItemCreateCustomListener {
        void onItemCreateCustom(WordListDetailDao.WordListDetail wordListDetail);
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(WordListDetailDao.WordListDetail wordListDetail);
    }

    /**
     * Optional; both per-row controls check it for null before calling it.
     */
    private OnItemCreateCustomListener mItemCreateCustomListener;

    /**
     * Each adapter calls its own listener.
     */
    private MyClickListener myClickListener;
    public void setOnItemCreateCustomListener(OnItemCreateCustomListener listener) {
        this.mItemCreateCustomListener = listener;
    }
    public void setOnItemRemovedListener(OnItemRemovedListener listener) {}

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_list_name;
        TextView total_words;
        /**
         * Name of the list currently bound to this holder, refreshed on each bind.
         */
        String mListName;
        TextView tv_create_custom_list;
        ImageButton btnAddWordsFromStudyListToMyList;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_list_name = itemView.findViewById(R.id.tv_card_view_list_name);
            total_words = itemView.findViewById(R.id.tv_card_view_total_words);
            tv_create_custom_list = itemView.findViewById(R.id.tv_create_custom_list);
            btnAddWordsFromStudyListToMyList = itemView.findViewById(R.id.btnAddWordsFromStudyListToMyList);
            // The holder is its own click handler, so one listener object per holder serves every
            // item it is rebound to.
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so it gives the row's current place in the
            // adapter rather than the position it had when bound.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public StudyListsRecyclerViewAdapter(List<WordListDetailDao.WordListDetail> dataSet) {
        mDataSet = dataSet;
    }

    // method for replacing the entire data set
    public void notifyChanges(List<WordListDetailDao.WordListDetail> list) {
        // Keeps the new list by reference and rebinds every card.
        mDataSet = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_cardview_study_lists, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mListName = mDataSet.get(position).name;
        holder.tv_list_name.setText(mDataSet.get(position).name);
        holder.total_words.setText(mDataSet.get(position).totalWords.toString());
        WordListDetailDao.WordListDetail wordListDetail = mDataSet.get(position);
        holder.itemView.setTag(wordListDetail);

        // The lambda captures this bind's wordListDetail, so a recycled holder gets fresh
        // listeners that point at its new item.
        holder.tv_create_custom_list.setOnClickListener(v -> {
            if(mItemCreateCustomListener != null) {
                mItemCreateCustomListener.onItemCreateCustom(wordListDetail);
            }
        });

        // Same callback as the text above: both controls lead to onItemCreateCustom with the same
        // list detail.
        holder.btnAddWordsFromStudyListToMyList.setOnClickListener(v -> {
            if(mItemCreateCustomListener != null) {
                mItemCreateCustomListener.onItemCreateCustom(wordListDetail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}

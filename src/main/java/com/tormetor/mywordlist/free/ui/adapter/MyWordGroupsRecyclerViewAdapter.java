package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.db.dao.WordListDetailDao;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Provide views to RecyclerView with data from mDataSet
 * This adapter has another clickListener
 *
 */
public class MyWordGroupsRecyclerViewAdapter extends RecyclerView.Adapter<MyWordGroupsRecyclerViewAdapter.ViewHolder> {


    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The name field shows the remove button until its text differs from mListName, then swaps
         * to the check button so the new name can be confirmed.
         */
        public EditText et_list_name;
        public FrameLayout fl_remove;
        public FrameLayout fl_check;

        public LinearLayout ll_create_date;
        TextView create_date;
        TextView update_date;
        TextView total_words;
        TextView tv_add_words_to_group;
        ImageButton btnAddWordsToGroup;
        String mListName;
        /**
         * Set when the edited name differs from the bound name; the check button commits only
         * while it is true.
         */
        boolean mTextChanged = false;
        /**
         * Lets afterTextChanged skip exactly one call, the first setText from binding. Later binds
         * of this recycled holder are not skipped; they are told apart only by comparing against
         * mListName.
         */
        boolean firstTime = true;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            et_list_name = itemView.findViewById(R.id.et_card_view_list_name);
            create_date = itemView.findViewById(R.id.tv_card_view_list_create_date);
            update_date = itemView.findViewById(R.id.tv_card_view_list_update_date);
            total_words = itemView.findViewById(R.id.tv_card_view_total_words);
            tv_add_words_to_group = itemView.findViewById(R.id.tv_add_words_to_group);
            btnAddWordsToGroup = itemView.findViewById(R.id.btnAddWordsToGroup);

            fl_remove = itemView.findViewById(R.id.fl_remove);
            fl_check = itemView.findViewById(R.id.fl_check);
            ll_create_date = itemView.findViewById(R.id.ll_create_date);

            fl_remove.setVisibility(View.VISIBLE);
            fl_check.setVisibility(View.GONE);

            // Filter list name
            // This will not allow a comma
            InputFilter filter = (source, start, end, dest, dstart, dend) -> {
                // Drops every comma from the inserted text, so a pasted "a,b" becomes "ab".
                if (source != null && source.toString().contains(",")) {
                    return source.toString().replace(",", "");
                }
                return null;
            };
            // Caps the name at MyApp.MAX_LIST_NAME_SIZE characters after the comma filter has run.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(MyApp.MAX_LIST_NAME_SIZE);
            et_list_name.setFilters(new InputFilter[]{filter, lengthFilter});

            itemView.setOnClickListener(this);

            et_list_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {

                    if (!firstTime) { // This is for not to change anything when the RecyclerView is created
                        // mListName must be set before setText in onBindViewHolder; in the other
                        // order this would compare against the old name or throw on null.
                        if (!mListName.equals(s.toString())) { // Change state when the content is changed
                            fl_remove.setVisibility(View.GONE);
                            fl_check.setVisibility(View.VISIBLE);
                            mTextChanged = true;
                        }
                    } else {
                        firstTime = false;
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The listener belongs to this adapter, and it is called without a null check, so a
            // row tap before setOnItemClickListener throws.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    /**
     * Each adapter calls its own listener.
     */
    private MyClickListener myClickListener;

    private List<WordListDetailDao.WordListDetail> mDataSet;
    private Context mContext;

    public MyWordGroupsRecyclerViewAdapter(Context context, List<WordListDetailDao.WordListDetail> list) {
        mDataSet = list;
        mContext = context;
    }

    //======= Interface & Listener =====================================================================
    // interface & listener & setter : OnItemRemovedListener
    public interface OnItemRemovedListener {
        void onItemRemoved(WordListDetailDao.WordListDetail entity);
    }
    private OnItemRemovedListener mItemRemovedListener;

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        mItemRemovedListener = listener;
    }

    // interface & listener & setter : OnItemCreateListener
    public interface OnItemCreateListener {
        void onItemCreate(WordListDetailDao.WordListDetail entity);
    }
    private OnItemCreateListener mItemCreateListener;

    public void setOnItemCreateListener(OnItemCreateListener listener) {
        mItemCreateListener = listener;
    }

    // interface & listener & setter : OnItemChangedListener
    public interface OnItemChangedListener {
        void onItemChanged(WordListDetailDao.WordListDetail entity);
    }
    private OnItemChangedListener mItemChangedListener;

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        mItemChangedListener = listener;
    }


    //==================================================================================================
    public void notifyChanges(List<WordListDetailDao.WordListDetail> list) {
        mDataSet = list;
        notifyDataSetChanged();
    }

    /**
     * Create new views (invoked by the layout manager) (you need to inflate Custom Layout)
     */
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_cardview_my_word_groups, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Replace the contents of a RecyclerView list item (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        DateFormat df = DateFormat.getDateTimeInstance();

        // If the list is predefined, do not allow to change list any info other than word groups
        if (mDataSet.get(position).wordListTypeId == MyApp.WORD_LIST_PREDEFINED) {
            holder.et_list_name.setEnabled(false);
            holder.et_list_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorText));
            holder.ll_create_date.setVisibility(View.GONE);
        } else {
            holder.et_list_name.setEnabled(true);
            holder.et_list_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccentText));
            holder.create_date.setText(Util.formatDate(mDataSet.get(position).createDate, mContext, false));
            holder.ll_create_date.setVisibility(View.VISIBLE);
        }

        // Must come before setText below so that afterTextChanged sees the new name and does not
        // mark the row as changed.
        holder.mListName = mDataSet.get(position).name;
        holder.et_list_name.setText(mDataSet.get(position).name);
        // A reused row starts unchanged, with the remove button shown.
        holder.mTextChanged = false;
        holder.fl_remove.setVisibility(View.VISIBLE);
        holder.fl_check.setVisibility(View.GONE);
        holder.update_date.setText(Util.formatDate(mDataSet.get(position).updateDate, mContext, true));
        holder.total_words.setText(String.format(Locale.getDefault(), "%d", mDataSet.get(position).totalWords));

        final WordListDetailDao.WordListDetail entity = mDataSet.get(position);

        // Hold entity on the List item
        holder.itemView.setTag(entity);

        // If the user removed
        holder.fl_remove.setOnClickListener(v -> {

            // Read again at click time by the bind-time position, so the removed item is whatever
            // is now at that index.
            WordListDetailDao.WordListDetail data = mDataSet.get(position);

            if (null != mItemRemovedListener) {
                mItemRemovedListener.onItemRemoved(data);
            }
        });

        // If the user wants to add words to the group
        holder.tv_add_words_to_group.setOnClickListener(v -> {

            if (null != mItemCreateListener) {
                mItemCreateListener.onItemCreate(entity);
            }
        });
        holder.btnAddWordsToGroup.setOnClickListener(v -> {
            if (null != mItemCreateListener) {
                mItemCreateListener.onItemCreate(entity);
            }
        });

        // If the user checked
        holder.fl_check.setOnClickListener(v -> {

            WordListDetailDao.WordListDetail data = mDataSet.get(position);

            // Without a text change the check does nothing. On a change, the entity in the list is
            // renamed in place before the listener is told, and the buttons are set back.
            if (holder.mTextChanged) {
                data.name = holder.et_list_name.getText().toString();
                holder.fl_remove.setVisibility(View.VISIBLE);
                holder.fl_check.setVisibility(View.GONE);

                if (null != mItemChangedListener) {
                    mItemChangedListener.onItemChanged(data);
                }
                holder.mTextChanged = false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    //==================================================================================================
    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}

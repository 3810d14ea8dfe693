/*
 * Shows each ListContentEntity as a row holding its word, an add or a remove button, and a text
 * color taken from its status id. Which button appears is decided by the adapter-wide list type
 * and, for non-custom types, by whether the entity already has a status or a word list. Row and
 * button taps go to three optional listeners; a tap with no listener set does nothing. mContext is
 * captured in onCreateViewHolder, which RecyclerView runs before binding, so onBindViewHolder can
 * resolve colors. notifyChanges swaps the backing list and redraws every row.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.ListContentEntity;

import java.util.List;

public class ListContentRecyclerViewAdapter extends RecyclerView.Adapter<ListContentRecyclerViewAdapter.RecyclerViewHolder> {

    private List<ListContentEntity> mList;
    private Context mContext;
    /**
     * Fixed at construction and compared against MyApp.WORD_LIST_CUSTOM,
     * MyApp.WORD_LIST_PREDEFINED and the literal 3; any other value leaves both buttons as the
     * layout or an earlier bind left them.
     */
    private int mWordListTypeId;

    public interface OnItemRemovedListener {
        void onItemRemoved(ListContentEntity entity);
    }
    private OnItemRemovedListener mItemRemovedListener;

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        mItemRemovedListener = listener;
    }

    public interface OnItemAddedListener {
        void onItemAdded(ListContentEntity entity);
    }
    private OnItemAddedListener mItemAddedListener;

    public void setOnItemAddedListener(OnItemAddedListener listener) {
        mItemAddedListener = listener;
    }

    public interface OnItemClickedListener {
        void onItemClicked(ListContentEntity entity);
    }
    private OnItemClickedListener mItemClickedListener;

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mItemClickedListener = listener;
    }

    public ListContentRecyclerViewAdapter(List<ListContentEntity> list, int wordListTypeId) {
        mList = list;
        mWordListTypeId = wordListTypeId;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The constructor gets no Context, so the parent's is kept here for ContextCompat.getColor
        // in onBindViewHolder.
        mContext = parent.getContext();
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_list_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, int position) {

        final ListContentEntity entity = mList.get(position);

        holder.tv_word.setText(entity.word);

        final Integer statusId = entity.statusId;
        final Integer wordListId = entity.wordListId;

        // Custom lists only offer removal, so the add button is hidden on every row.
        if (mWordListTypeId == MyApp.WORD_LIST_CUSTOM) {

            holder.ib_add.setVisibility(View.GONE);
            holder.ib_remove.setVisibility(View.VISIBLE);
            holder.ib_remove.setOnClickListener(v -> {
                if (null != mItemRemovedListener) {
                    mItemRemovedListener.onItemRemoved(entity);
                }
            });

        } else if (mWordListTypeId == MyApp.WORD_LIST_PREDEFINED) {

            holder.ib_remove.setVisibility(View.GONE);

            // A word without a status can still be added; once statusId is set the add button is
            // hidden.
            if (null == statusId) {
                holder.ib_add.setVisibility(View.VISIBLE);
                holder.ib_add.setOnClickListener(v -> {
                    if (null != mItemAddedListener) {
                        mItemAddedListener.onItemAdded(entity);
                    }
                });
            } else {
                holder.ib_add.setVisibility(View.GONE);
            }
        } else if (mWordListTypeId == 3) {

            holder.ib_remove.setVisibility(View.GONE);

            if (null == wordListId) {
                holder.ib_add.setVisibility(View.VISIBLE);
                holder.ib_add.setOnClickListener(v -> {
                    if (null != mItemAddedListener) {
                        mItemAddedListener.onItemAdded(entity);
                    }
                });
            } else {
                holder.ib_add.setVisibility(View.GONE);
            }
        }

        // The listener receives the entity captured in this bind, so a recycled row reports its
        // newest item.
        holder.itemView.setOnClickListener(v -> {
            if (null != mItemClickedListener) {
                mItemClickedListener.onItemClicked(entity);
            }
        });

        // Ids 1 to 4 map to green, yellow, orange and blue-grey, and null resets to
        // MyApp.DEFAULT_TEXT_COLOR; the reset matters because a recycled TextView keeps its last
        // color. Any other non-null id, such as 5, also keeps the previous color.
        if (statusId != null) {
            switch (statusId) {
                case 1:
                    holder.tv_word.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreen));
                    break;
                case 2:
                    holder.tv_word.setTextColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    break;
                case 3:
                    holder.tv_word.setTextColor(ContextCompat.getColor(mContext, R.color.colorOrange));
                    break;
                case 4:
                    holder.tv_word.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlueGrey));
                    break;
            }
        } else {
            holder.tv_word.setTextColor(MyApp.DEFAULT_TEXT_COLOR);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Replaces the list reference rather than its contents, then rebinds all rows.
     */
    public void notifyChanges(List<ListContentEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Looks the three views up once per inflated row, so binding only sets text, visibility and
     * listeners.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_word;
        private ImageButton ib_add;
        private ImageButton ib_remove;

        RecyclerViewHolder(@NonNull View v) {
            super(v);
            tv_word = v.findViewById(R.id.tv_word);
            ib_add = v.findViewById(R.id.ib_add);
            ib_remove = v.findViewById(R.id.ib_remove);
        }
    }
}

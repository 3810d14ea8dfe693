/*
 * Shows dictionary words in a RecyclerView, colouring each word by its statusId and offering an
 * add button only for words with no status. Each row is tagged with its DictWordExtraEntity, and
 * row taps and add taps go to the optional click and add listeners. The Context used for colour
 * lookups is captured when a view holder is created, so binding relies on holders being created
 * before they are bound. notifyChanges replaces the list and redraws every row.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.DictWordExtraEntity;

import java.util.List;

public class DictWordRecyclerViewAdapter extends RecyclerView.Adapter<DictWordRecyclerViewAdapter.RecyclerViewHolder> {

    OnItemAddedListener mItemAddedListener;
    OnItemClickedListener mItemClickedListener;
    private List<DictWordExtraEntity> list;
    /**
     * Set in onCreateViewHolder from the parent and used in onBindViewHolder to resolve colour
     * resources.
     */
    private Context mContext;

    public void setOnItemAddedListener(OnItemAddedListener onItemAddedListener) {
        mItemAddedListener = onItemAddedListener;
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        mItemClickedListener = onItemClickedListener;
    }


    public DictWordRecyclerViewAdapter(List<DictWordExtraEntity> list) {
        // The list is stored as given and not copied; getItemCount needs it to be non-null.
        this.list = list;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_dict_word, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final DictWordExtraEntity item = list.get(position);

        holder.tv_word.setText(item.name);

        // The tag lets code that holds only the row view get back the bound entity.
        holder.itemView.setTag(item); //Mark item

        Integer statusId;
        statusId = item.statusId;

        if (statusId != null) {
            // Statuses 1 to 4 each get their own colour in bold; for example, 2 gives colorYellow.
            // Any other value falls to the default case, with MyApp.DEFAULT_TEXT_COLOR and normal
            // weight, the same as null.
            switch (statusId) {
                case 1:
                    holder.tv_word.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreen));
                    holder.tv_word.setTypeface(null, Typeface.BOLD);
                    break;
                case 2:
                    holder.tv_word.setTextColor(ContextCompat.getColor(mContext, R.color.colorYellow));
                    holder.tv_word.setTypeface(null, Typeface.BOLD);
                    break;
                case 3:
                    holder.tv_word.setTextColor(ContextCompat.getColor(mContext, R.color.colorOrange));
                    holder.tv_word.setTypeface(null, Typeface.BOLD);

                    break;
                case 4:
                    holder.tv_word.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlueGrey));
                    holder.tv_word.setTypeface(null, Typeface.BOLD);
                    break;
                default:
                    holder.tv_word.setTextColor(MyApp.DEFAULT_TEXT_COLOR);
                    // Colour and typeface are reset in every branch because a recycled holder
                    // keeps whatever the previous row set.
                    holder.tv_word.setTypeface(null, Typeface.NORMAL);
            }
        } else {
            holder.tv_word.setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            holder.tv_word.setTypeface(null, Typeface.NORMAL);
        }

        // Only a null status shows the add button; a status of 0 or 5 gets default styling but
        // still hides it.
        if (statusId == null) {
            holder.fl_add_dict_word.setVisibility(View.VISIBLE);
            holder.fl_add_dict_word.setOnClickListener(view -> {
                if (mItemAddedListener != null) {
                    mItemAddedListener.onItemAdded(item);
                }
            });
        } else {
            // A click listener from an earlier bind stays attached, but the button is gone, so it
            // cannot be tapped.
            holder.fl_add_dict_word.setVisibility(View.GONE);
        }

        // The click listener is set on every bind, so a recycled row reports the item it now
        // shows.
        holder.itemView.setOnClickListener(view -> {
            if (mItemClickedListener != null) {
                mItemClickedListener.onItemClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void notifyChanges(List<DictWordExtraEntity> list) { // <= call to update the recycler view
        this.list = list;
        notifyDataSetChanged();
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_word;
        private FrameLayout fl_add_dict_word;

        RecyclerViewHolder(View view) {
            super(view);
            tv_word = view.findViewById(R.id.tv_word);
            fl_add_dict_word = view.findViewById(R.id.fl_add_dict_word);
        }


    }

    public interface OnItemAddedListener {
        void onItemAdded(DictWordExtraEntity dictWord);
    }

    public interface OnItemClickedListener {
        void onItemClicked(DictWordExtraEntity dictWord);
    }
}

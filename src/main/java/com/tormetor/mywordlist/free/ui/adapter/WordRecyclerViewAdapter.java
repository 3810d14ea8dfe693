/*
 * Binds word rows whose extra controls are turned on and off by app-wide flags in MyApp:
 * status-coloured text, a delete button, a favourite star and a status dropdown. Each interaction
 * goes to an optional listener with the bound WordEntity: removal, a plain click, a favourite
 * toggle with the new 0 or 1 value, and a status change with the new status id. A long-click
 * listener passed to the constructor is shared by all rows. The adapter changes no entity field
 * itself, and notifyChanges replaces the list and rebinds all rows.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.WordEntity;

import java.util.List;

public class WordRecyclerViewAdapter extends RecyclerView.Adapter<WordRecyclerViewAdapter.RecyclerViewHolder> {

    private List<WordEntity> list;
    /**
     * Taken from the parent when a holder is created and used for colour lookups during binding.
     */
    private Context mContext;
    private OnItemRemovedListener mItemRemovedListener;
    private OnItemClickedListener mItemClickedListener;
    private OnItemStatusChangedListener mItemStatusChangedListener;
    private OnItemFavoriteClickedListener mItemFavoriteClickedListener;
    /**
     * One listener instance serves every row; it receives the row view, whose tag holds the
     * WordEntity.
     */
    private View.OnLongClickListener longClickListener;

    public interface OnItemRemovedListener {
        void onItemRemoved(WordEntity wordIdNameEntity);
    }

    public interface OnItemClickedListener {
        void onItemClicked(WordEntity wordIdNameEntity);
    }

    public interface OnItemStatusChangedListener {
        void onItemStatusChanged(WordEntity wordIdNameEntity, int statusId);
    }

    public interface OnItemFavoriteClickedListener {
        void onItemFavoriteClicked(WordEntity wordIdNameEntity, int favorite);
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {this.mItemRemovedListener = listener;}

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.mItemClickedListener = listener;
    }

    public void setOnItemStatusChangedListener(OnItemStatusChangedListener listener) {
        this.mItemStatusChangedListener = listener;
    }

    public void setOnItemFavoriteClickedListener(OnItemFavoriteClickedListener listener) {
        this.mItemFavoriteClickedListener = listener;
    }

    public WordRecyclerViewAdapter(List<WordEntity> list, View.OnLongClickListener longClickListener) {
        this.list = list;
        this.longClickListener = longClickListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_word, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        WordEntity wordIdNameEntity = list.get(position);
        holder.tv_word.setText(wordIdNameEntity.name);

        // Status ids 1 to 4 each get a colour; any other id leaves the text colour the recycled
        // view already had.
        final int wordStatus = wordIdNameEntity.statusId;
        if (MyApp.changeWordColor) {
            switch(wordStatus) {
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

        if (MyApp.showDeleteButton) {
            holder.fl_remove.setVisibility(View.VISIBLE);
            // Set only while the button is visible; a hidden button keeps its old listener but
            // cannot be tapped while gone.
            holder.fl_remove.setOnClickListener(v -> {
                if (mItemRemovedListener != null) mItemRemovedListener.onItemRemoved(wordIdNameEntity);
            });
        } else {
            holder.fl_remove.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> {
            if (mItemClickedListener != null) mItemClickedListener.onItemClicked(wordIdNameEntity);
        });

        if (MyApp.showFavoriteButton) {
            holder.fl_favorite.setVisibility(View.VISIBLE);
            // The star is filled when favorite is 1, using the yellow drawable in dark mode, and
            // outlined for any other value.
            if (wordIdNameEntity.favorite == 1) {
                holder.ib_favorite.setBackgroundResource(MyApp.darkMode ? R.drawable.ic_star_yellow : R.drawable.ic_star);
            } else {
                holder.ib_favorite.setBackgroundResource(R.drawable.ic_star_border);
            }
            // The new value is worked out from the entity's current favorite field, which this
            // adapter only reads, and the icon is flipped before the listener runs. Example: with
            // favorite 1 a tap shows the outlined star and sends 0.
            holder.fl_favorite.setOnClickListener(v -> {
                int favorite;
                if (wordIdNameEntity.favorite == 1) {
                    holder.ib_favorite.setBackgroundResource(R.drawable.ic_star_border);
                    favorite = 0;
                } else {
                    holder.ib_favorite.setBackgroundResource(MyApp.darkMode ? R.drawable.ic_star_yellow : R.drawable.ic_star);
                    favorite = 1;
                }
                if (mItemFavoriteClickedListener != null) mItemFavoriteClickedListener.onItemFavoriteClicked(wordIdNameEntity, favorite);
            });
        } else {
            holder.fl_favorite.setVisibility(View.GONE);
        }

        if (MyApp.showLevelDropdown) {
            holder.sp_status.setVisibility(View.VISIBLE);

            // A new ImageSpinnerAdapter is built on each bind with the grey background that fits
            // the current theme.
            Integer[] all = MyApp.statusIconsArray;
            int bg = MyApp.darkMode ?
                    ContextCompat.getColor(mContext, R.color.md_grey_800) :
                    ContextCompat.getColor(mContext, R.color.md_grey_200);
            ImageSpinnerAdapter imageSpinnerAdapter = new ImageSpinnerAdapter(all, true, bg);
            holder.sp_status.setAdapter(imageSpinnerAdapter);
            // Status ids start at 1 and spinner positions at 0, so status 3 selects position 2;
            // passing false sets it without animation.
            holder.sp_status.setSelection(wordIdNameEntity.statusId-1, false);

            holder.sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // This maps back the other way: position 0 becomes status 1. The comparison
                    // drops the callback that only echoes the position set during binding, so the
                    // listener sees only a real change. Example: picking position 0 on a status-3
                    // word reports 1.
                    int statusId = position+1;
                    if (statusId != wordIdNameEntity.statusId) {
                        if (mItemStatusChangedListener != null) mItemStatusChangedListener.onItemStatusChanged(wordIdNameEntity, statusId);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

        } else {
            holder.sp_status.setVisibility(View.GONE);
        }

        // The tag lets the shared long-click listener find the word from the view it is given.
        holder.itemView.setTag(wordIdNameEntity);
        holder.itemView.setOnLongClickListener(longClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_word;
        private final FrameLayout fl_remove;
        private final ImageButton ib_favorite;
        private final FrameLayout fl_favorite;
        private final Spinner sp_status;

        RecyclerViewHolder(View view) {
            super(view);
            tv_word = view.findViewById(R.id.tv_word);
            fl_remove = view.findViewById(R.id.fl_remove);
            ib_favorite = view.findViewById(R.id.ib_favorite);
            fl_favorite = view.findViewById(R.id.fl_favorite);
            sp_status = view.findViewById(R.id.sp_status);
        }
    }

    // method for replacing the entire data set
    public void notifyChanges(List<WordEntity> list) {
        // Keeps the given list by reference and redraws every row.
        this.list = list;
        notifyDataSetChanged();
    }

}

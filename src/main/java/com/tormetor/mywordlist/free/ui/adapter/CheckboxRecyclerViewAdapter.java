/*
 * Binds a list of CheckedItemEntity rows to checkbox rows, each showing the item's name and
 * checked state. Toggling a checkbox writes the new state straight into the entity and then calls
 * the optional OnItemStatusChangedListener, so the list itself holds the selection.
 * getCheckedListNames reads that selection back by filtering for checked items. notifyChanges
 * swaps in a new list and redraws all rows.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;

import java.util.ArrayList;
import java.util.List;

//RecyclerViewAdapter that is used for RecyclerView with CheckBox
public class CheckboxRecyclerViewAdapter extends RecyclerView.Adapter<CheckboxRecyclerViewAdapter.ViewHolder> {

    private List<CheckedItemEntity> list = new ArrayList<>();
    private OnItemStatusChangedListener mItemStatusChangedListener;

    //Constructor
    public CheckboxRecyclerViewAdapter(ArrayList<CheckedItemEntity> checkedItemEntities) {
        // The passed list is kept as is and not copied, so checkbox changes are written into the
        // caller's entities.
        try {
            list = (List<CheckedItemEntity>) checkedItemEntities;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null is allowed; toggles then only update the entity.
     */
    public void setOnItemStatusChangedListener(OnItemStatusChangedListener onItemStatusChangedListener) {
        mItemStatusChangedListener = onItemStatusChangedListener;
    }

    public interface OnItemStatusChangedListener {
        void onItemStatusChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_checkbox, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CheckedItemEntity item = list.get(position);

        holder.tvContent.setText(item.name);
        // The old listener is removed before setChecked. Otherwise a recycled checkbox showing the
        // new item's state would fire the previous item's lambda and write into the wrong entity.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(item.getChecked());
        // The lambda captures this row's item, so each bound row updates only its own entity.
        holder.cbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setChecked(isChecked);
            if (mItemStatusChangedListener != null) {
                mItemStatusChangedListener.onItemStatusChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void notifyChanges(List<CheckedItemEntity> list) { // <= call to update the recycler view
        this.list = list;
        notifyDataSetChanged();
    }

    //Returns checked words in a list, based on which CheckBoxes have been checked
    public List<CheckedItemEntity> getCheckedListNames() {

        // Returns the same entity objects in list order, or an empty list when none are checked.
        List<CheckedItemEntity> checkedListNames = new ArrayList<>();

        for (CheckedItemEntity checkBoxItem : list) {
            if (checkBoxItem.getChecked()) {
                checkedListNames.add(checkBoxItem);
            }
        }

        return checkedListNames;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;
        CheckBox cbSelect;

        public ViewHolder(View view) {
            super(view);
            tvContent = view.findViewById(R.id.tv_content);
            cbSelect = view.findViewById(R.id.chk_select);
        }
    }


}

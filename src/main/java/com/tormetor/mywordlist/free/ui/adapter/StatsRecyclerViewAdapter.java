/*
 * Binds one row per DateCountEntity to a stats layout, showing its year-month label and its
 * created, learning, advanced and mastered counts. When goals are enabled in MyApp and the
 * app-wide goal period matches the period this adapter was built for, a row's background turns
 * green if its mastered count reaches the goal frequency. Otherwise that row gets the theme
 * background. The list is held by reference and replaced whole through notifyChanges, which
 * redraws every row.
 */
package com.tormetor.mywordlist.free.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.DateCountEntity;

import java.util.List;

public class StatsRecyclerViewAdapter extends RecyclerView.Adapter<StatsRecyclerViewAdapter.RecyclerViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and used in onBindViewHolder for colour lookups,
     * so it is set before any row is bound.
     */
    private Context mContext;
    private List<DateCountEntity> mList;
    /**
     * Period that this adapter's rows cover; rows are tinted only when it equals MyApp.goalPeriod.
     */
    String mGoalPeriod;

    public StatsRecyclerViewAdapter(List<DateCountEntity> mList, String goalPeriod) {
        this.mList = mList;
        this.mGoalPeriod = goalPeriod;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_stats, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        DateCountEntity dateCountEntity = mList.get(position);

        holder.tv_year_month.setText(dateCountEntity.yearMonth);
        holder.tv_total_count_created.setText(String.valueOf(dateCountEntity.totalCountCreated));
        holder.tv_total_count_learning.setText(String.valueOf(dateCountEntity.totalCountLearning));
        holder.tv_total_count_advanced.setText(String.valueOf(dateCountEntity.totalCountAdvanced));
        holder.tv_total_count_mastered.setText(String.valueOf(dateCountEntity.totalCountMastered));

        // Example: with goalFrequency 10, a row with 12 mastered words gets the green background,
        // and a row with 9 gets the dark-mode or normal background. If goals are off or the
        // periods differ, this method leaves the background as it is.
        if (MyApp.setGoals) {
            if (MyApp.goalPeriod.equals(mGoalPeriod)) {
                if (dateCountEntity.totalCountMastered >= MyApp.goalFrequency) {
                    holder.layoutStatsRowContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.md_green_400));
                } else {
                    if (MyApp.darkMode) {
                        holder.layoutStatsRowContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBackgroundDarkMode));
                    } else {
                        holder.layoutStatsRowContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBackground));
                    }
                }
            }
        }

        // The tag lets code that holds only the row view get back to its entity.
        holder.itemView.setTag(dateCountEntity);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout layoutStatsRowContainer;
        private final TextView tv_year_month;
        private final TextView tv_total_count_created;
        private final TextView tv_total_count_learning;
        private final TextView tv_total_count_advanced;
        private final TextView tv_total_count_mastered;

        RecyclerViewHolder(View view) {
            super(view);

            layoutStatsRowContainer = view.findViewById(R.id.layoutStatsRowContainer);
            tv_year_month = view.findViewById(R.id.tv_year_month);
            tv_total_count_created = view.findViewById(R.id.tv_total_count_created);
            tv_total_count_learning = view.findViewById(R.id.tv_total_count_learning);
            tv_total_count_advanced = view.findViewById(R.id.tv_total_count_advanced);
            tv_total_count_mastered = view.findViewById(R.id.tv_total_count_mastered);

        }
    }

    // method for replacing the entire data set
    public void notifyChanges(List<DateCountEntity> list) {
        // The caller's list is kept by reference, and notifyDataSetChanged rebinds all rows
        // because no per-item change is known.
        this.mList = list;
        notifyDataSetChanged();
    }

}

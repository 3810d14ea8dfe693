/*
 * Shows the recently viewed words in a list fed by a view model, whose observed history is handed
 * to the adapter on each change. Tapping a row opens that word in WordActivity and a long press
 * deletes the entry through the view model. The action bar offers back navigation and a help
 * snackbar.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.HistoryEntity;
import com.tormetor.mywordlist.free.model.HistoryViewModel;
import com.tormetor.mywordlist.free.ui.RecyclerItemClickListener;
import com.tormetor.mywordlist.free.ui.adapter.HistoryRecyclerViewAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Objects;

public class HistoryActivity extends AppCompatActivity implements View.OnLongClickListener {

    private HistoryViewModel viewModel;
    private HistoryEntity mHistory;

    private HistoryRecyclerViewAdapter recyclerViewAdapter;

    /**
     * Applies the dark style on top of the base theme when the app-wide dark mode flag is set;
     * force true lets its values override ones already in the theme.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        if (MyApp.darkMode) {
            theme.applyStyle(R.style.DarkModeTheme, true);
        }
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow);

        // requireNonNull fails fast if setSupportActionBar did not install the toolbar, so the
        // unchecked calls after it can assume the bar exists.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Recent Words");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        viewModel = ViewModelProviders.of(this).get(HistoryViewModel.class);
        viewModel.getHistory().observe(this, history -> recyclerViewAdapter.notifyChanges(history));

        RecyclerView recyclerView = findViewById(R.id.rv_word_list);
        // The adapter starts with an empty list and is filled by the observed history.
        recyclerViewAdapter = new HistoryRecyclerViewAdapter(new ArrayList<>(), this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerViewAdapter);

        // add a click listener to each item
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(HistoryActivity.this,
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row's view tag is cast to HistoryEntity, so every row must carry one;
                // its word goes to WordActivity under the "word" extra.
                mHistory = (HistoryEntity) view.getTag();
                Intent intent = new Intent(HistoryActivity.this, WordActivity.class);
                intent.putExtra("word", mHistory.word);
                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // A long press removes that history entry straight away through the view model,
                // with no confirmation step.
                HistoryEntity h = (HistoryEntity) view.getTag();

                viewModel.delete(h);
            }
        }));

        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL));

    }

    /**
     * Returning true consumes the long click so nothing further handles it.
     */
    @Override
    public boolean onLongClick(View v) {

        return true;
    }

    /**
     * Shows the help text in a snackbar that stays until dismissed; the OK action only closes it,
     * and the text view allows up to 100 lines so the multi-paragraph message is not cut short.
     */
    private void help() {

        String helpText = "Here you can find all the words you have recently viewed. " +
                "Tap an item to view it again. \n\n" +

                "To delete an item from this list, tap and hold the item you want to delete.\n\n" +

                "To delete the entire history, open up Settings and tap the 'Clear Recent Words' button.";
        Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content),
                helpText, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", v -> {
                    //dont care
                });

        View snackView = snackBar.getView();
        snackView.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
        // This replaces the colour set just before, so the drawable decides the final background.
        snackView.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.shape_snack_bar_help,null));

        TextView tv = snackView.findViewById(R.id.snackbar_text);
        tv.setMaxLines(100);
        tv.setTextSize(16);
        snackBar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_simple, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Home finishes the activity but does not return; its id never equals the help id, so it
        // ends at the superclass call.
        if (id == android.R.id.home){
            finish();
         }
        if (id == R.id.action_help) {
            help();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

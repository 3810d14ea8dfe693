/*
 * Shows the words of one word list, chosen by an id, name and type passed as intent extras,
 * through a view model built for that id and type. The observed list content feeds the adapter;
 * the adapter's remove, add and click callbacks go back to the view model or open WordActivity,
 * and the view model reports finished tasks through a listener that shows errors or scrolls the
 * list. For type MyApp.WORD_LIST_CUSTOM and type 3 a sort popup switches between A–Z and non-A–Z
 * order, saving the choice in MyApp and showing the letter index only for A–Z. Tapping a letter
 * asks the view model for that letter's position.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.model.ListContentViewModel;
import com.tormetor.mywordlist.free.ui.adapter.ListContentRecyclerViewAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;

public class ListContentActivity extends AppCompatActivity {

    final private static String TAG = "MWL";

    private ListContentViewModel viewModel;
    private ListContentRecyclerViewAdapter recyclerViewAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set from the intent in onCreate; the type decides the sort controls, how adding a word
     * behaves and which help text is shown.
     */
    int mWordListId;
    int mWordListTypeId;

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
        setContentView(R.layout.activity_list_content);

        // Without an intent or extras, onCreate stops here with only the layout shown, and the
        // fields below stay unset.
        if (getIntent() == null)
            return;
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle == null)
            return;

        // Missing int extras read as 0 through Bundle.getInt.
        mWordListId = intentBundle.getInt("mWordListId");
        String wordListName = intentBundle.getString("wordListName");
        mWordListTypeId = intentBundle.getInt("wordListTypeId");


        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow);

        Objects.requireNonNull(getSupportActionBar()).setTitle(wordListName);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ImageButton sortButton = findViewById(R.id.btn_sort);


        // sort button and alphabetical index only for list types 1 and 3
        if (mWordListTypeId == MyApp.WORD_LIST_CUSTOM ||
                mWordListTypeId == 3) {
            sortButton.setVisibility(View.VISIBLE);
            LinearLayout lllletters = findViewById(R.id.ll_alphabetical_index);

            // The saved A–Z preference decides whether the letter index starts visible; GONE also
            // removes its space from the layout.
            if (MyApp.getInstance().getCustomListDefaultSortAZ())
                lllletters.setVisibility(View.VISIBLE);
            else
                lllletters.setVisibility(View.GONE);

        } else {
            sortButton.setVisibility(View.GONE);
        }


        // The factory hands the list id and type to the view model, and ViewModelProviders keeps
        // the same instance across configuration changes of this activity.
        ListContentViewModel.Factory factory = new ListContentViewModel.Factory(getApplication(), mWordListId,mWordListTypeId);
        viewModel = ViewModelProviders.of(this, factory).get(ListContentViewModel.class);

        // The view model's sort starts from the same saved preference that set the index
        // visibility above, so list order and index agree.
        viewModel.setSortAZ(MyApp.getInstance().getCustomListDefaultSortAZ());

        viewModel.getListContent().observe(this, wordListContentEntities -> {
            recyclerViewAdapter.notifyChanges(wordListContentEntities);
        });


        //set a callback for when a ViewModel task has completed
        viewModel.setOnTaskCompletedListener((action, taskStatus) -> {

            // Callbacks are keyed by action name and unknown names are ignored; add and delete
            // only react to failure with a toast, while a successful index lookup scrolls so that
            // row sits at the top, e.g. resultId 42 puts row 42 first with offset 0.
            switch (action) {
                case "addListContent":
                    if(!taskStatus.success)
                        Toast.makeText(this,"Error adding word to MY LIST.",Toast.LENGTH_SHORT).show();
                    break;
                case "deleteListContent":
                    if(!taskStatus.success)
                        Toast.makeText(this,"Error removing word from group.",Toast.LENGTH_SHORT).show();
                    break;
                case "getListContentIndex":
                    if(taskStatus.success){
                        mLinearLayoutManager.scrollToPositionWithOffset(taskStatus.resultId, 0);
                        Log.d(TAG, "scrollToPositionWithOffset:  letter_click " + taskStatus.resultId);
                    }

                    break;
            }
        });

        RecyclerView recyclerView = findViewById(R.id.rv_list_content);
        // The adapter receives the list type and starts empty until the observer fills it.
        recyclerViewAdapter = new ListContentRecyclerViewAdapter(new ArrayList<>(), mWordListTypeId);

        //called when removing a word from the viewed list
        recyclerViewAdapter.setOnItemRemovedListener(entity -> viewModel.deleteListContent(entity.id));


        //handle possible scenarios when adding to viewed list
        recyclerViewAdapter.setOnItemAddedListener(entity -> {


            // For type 3, an entity with no wordListId is linked to this list by word and list id;
            // for any other type, an entity with no wordId is added through addListContent. In
            // both branches an entity that is already linked only shows the already-in-list toast.
            if(mWordListTypeId == 3){
                if (entity.wordListId == null)//word not attached to any list
                    viewModel.addWordWithListId(entity.word, mWordListId);
                else {
                    Toast.makeText(this, R.string.already_in_word_list, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (entity.wordId == null)
                    viewModel.addListContent(entity.word);
                else {
                    Toast.makeText(this, R.string.already_in_word_list, Toast.LENGTH_SHORT).show();
                }
            }

        });

        //go to selected word page
        recyclerViewAdapter.setOnItemClickedListener(entity -> {
            Intent intent = new Intent(ListContentActivity.this, WordActivity.class);
            intent.putExtra("word",entity.word );
            startActivity(intent);
        });

        // Kept in a field so the index-lookup callback above can scroll it.
        mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(recyclerViewAdapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL));

        sortButton.setOnClickListener(v -> {

            // Hides the soft keyboard of whichever view holds focus before the popup opens; with
            // no focused view nothing is hidden.
            View curView = getCurrentFocus();
            if(curView != null){
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).hideSoftInputFromWindow(
                        curView.getWindowToken(), 0);
            }


            //the sort button is the popup's anchor
            PopupMenu popup = new PopupMenu(ListContentActivity.this, sortButton, 0, 0, 0);
            //Inflating the Popup using xml file
            popup.getMenuInflater()
                    .inflate(R.menu.menu_popup_sort_simple, popup.getMenu());

            // The first menu item is marked as A–Z and the second as non-A–Z, while the click
            // handler treats so1 as non-A–Z, so the menu file's item order and ids must agree.
            if (MyApp.getInstance().getCustomListDefaultSortAZ()){
                popup.getMenu().getItem(0).setChecked(true);
            }else{
                popup.getMenu().getItem(1).setChecked(true);
            }

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(menuItem -> {

                // RadioButton so have to manually choose which was chosen
                if (menuItem.getItemId() == R.id.so1) {
                    // Item so1 selects non-A–Z and any other item selects A–Z; each choice updates
                    // the view model and is saved as the default used on later openings.
                    viewModel.setSortAZ(false);
                    MyApp.getInstance().setCustomListDefaultSortAZ(false);

                } else {
                    viewModel.setSortAZ(true);
                    MyApp.getInstance().setCustomListDefaultSortAZ(true);
                }

                // Index visibility is recomputed from the preference just written, with the same
                // rule as in onCreate.
                LinearLayout lllletters = findViewById(R.id.ll_alphabetical_index);
                if (MyApp.getInstance().getCustomListDefaultSortAZ())
                    lllletters.setVisibility(View.VISIBLE);
                else
                    lllletters.setVisibility(View.GONE);

                return true;
            });

            popup.show();
        });


    }

    /**
     * Picks the help text by list type; any type other than 1, 2 or 3 leaves it empty, and the
     * single text is shown through the queue-driven snackbar.
     */
    public void help(View v) {
        String helpText = "";
        switch (mWordListTypeId){
            case 1://my list
                helpText = getString(R.string.list_content_my_word_group_delete_help_text1);
                break;
            case 2://category
                helpText = getString(R.string.list_content_help_text1);
                break;
            case 3://custom list
                helpText = getString(R.string.list_content_my_word_group_add_help_text1);
                break;
        }
        Queue<String> dQue = new LinkedList<String>();
        dQue.offer(helpText);
        displaySnack(dQue, v);
    }

    /**
     * Shows queued help texts one at a time: each call polls one text into an indefinite snackbar,
     * and when that snackbar is dismissed by its action button the next text follows while any
     * remain. A queue of three shows NEXT, NEXT, then OK; a swipe dismissal ends the chain. The
     * queue must not be empty, since poll would then return null.
     */
    public void displaySnack(Queue dQueue, final View v) {

        // Size is read before poll, so a size of 1 means the text being shown is the last one.
        String nextAction = dQueue.size() == 1 ? "OK" : "NEXT";
        Snackbar snackBar = Snackbar.make(v, dQueue.poll().toString(), Snackbar.LENGTH_INDEFINITE)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if (event == DISMISS_EVENT_ACTION) {
                            if (dQueue.size() > 0) {
                                displaySnack(dQueue, v);
                            }
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {

                    }
                })
                .setAction(nextAction, view -> {

                })
                .setActionTextColor(ContextCompat.getColor(v.getContext(), R.color.colorWhite))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {

                    }

                    @Override
                    public void onShown(Snackbar snackbar) {

                    }
                });

        View snackView = snackBar.getView();
        snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // Replaces the colour set just before, so the drawable decides the final background.
        snackView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_snack_bar_help, null));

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

        // Home finishes the activity but does not return; it then falls through to the superclass
        // call.
        if (id == android.R.id.home){
            finish();
        }
        if (id == R.id.action_help) {
            // The content root serves as the snackbar's anchor view.
            help(findViewById(android.R.id.content));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the tapped letter view, which must be a TextView, and sends its text to the view
     * model; the answer arrives through the getListContentIndex task callback, which scrolls the
     * list.
     */
    public void letter_click(View view) {
        TextView clickedLetter = (TextView) view;
        String letter = clickedLetter.getText().toString();
        Log.d(TAG, "letter_click: " + letter);
        viewModel.getListContentIndex(letter);

    }
}

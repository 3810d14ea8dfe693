/*
 * Shows a four-tab statistics screen: totals with goal settings, then daily, weekly and monthly
 * tables and charts. Each tab fragment observes date-count rows from its own StatsViewModel, fills
 * periods that have no rows, and builds two lists: per-period counts listed newest first, and
 * running totals charted oldest first. The period tabs push goal progress into the totals tab, and
 * the totals tab refreshes them after a goal is saved; both sides find each other by position in
 * the shared fragment manager list. Goal settings live in static MyApp fields mirrored to
 * SharedPreferences. The activity also sets up the toolbar, chart toggle, help bar, ads and
 * billing.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.billingmodule.StatsViewController;
import com.tormetor.mywordlist.free.billingmodule.billing.BillingManager;
import com.tormetor.mywordlist.free.billingmodule.billing.BillingProvider;
import com.tormetor.mywordlist.free.db.entity.DateCountEntity;
import com.tormetor.mywordlist.free.model.StatsViewModel;
import com.tormetor.mywordlist.free.ui.adapter.StatsRecyclerViewAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Hosts the tab pager and implements BillingProvider. It hands out the BillingManager built in
 * setAds and answers the remove-ads question through the view controller. The nested fragments are
 * static classes, so they reach the activity only through the reference each one stores in
 * onAttach.
 */
public class StatsActivity extends AppCompatActivity implements BillingProvider {

    /**
     * Serves both as the page count and as the offscreen page limit. With four pages and a limit
     * of four, every tab lies within range of any current tab, so the pager creates all four
     * fragments and keeps them. The goal code in the fragments and the chart toggle in onCreate
     * look up the other tabs' fragments and views and need them to exist.
     */
    private static final int MAX_TABS = 4;
    /**
     * Caps how many of the newest days the daily chart plots, and is printed in that chart's
     * description. With 250 padded days of data the chart shows the last 100; with 40 it shows all
     * 40.
     */
    public static int MAX_DAYS_DAILY_GRAPH = 100;
    private static final String TAG = "MWL";
    /**
     * Created in setAds and queried by isRemoveAdsPurchased, so it stays null until onCreate has
     * reached setAds.
     */
    private StatsViewController mViewController;
    /**
     * Assigned only when production ads are enabled; otherwise it stays null and no ad request is
     * made.
     */
    private AdView mAdView;
    private BillingManager mBillingManager;

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        boolean darkModeON = MyApp.darkMode;
        if (darkModeON)
            theme.applyStyle(R.style.DarkModeTheme, true);
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow);
        // setSupportActionBar has just installed the toolbar, so an action bar is expected here;
        // requireNonNull turns a missing one into an immediate NullPointerException. The next call
        // relies on the same non-null result.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Built on the activity's support fragment manager, which is the manager each tab fragment
        // gets back from getFragmentManager. The index lookups in the fragments therefore search
        // this manager's fragment list.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        ViewPager mViewPager = findViewById(R.id.container);
        mViewPager.setOffscreenPageLimit(MAX_TABS);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // The two listeners link pager and tabs both ways: swiping moves the tab indicator, and
        // tapping a tab moves the pager. Without either one, the two could show different tabs.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        // Opens on position 0, the totals tab.
        mViewPager.setCurrentItem(0);
        ImageButton imageButtonTableView = findViewById(R.id.imageButtonTableView);
        ImageButton imageButtonGraphView = findViewById(R.id.imageButtonGraphView);
        // Switches to table mode. This button hides itself and shows the graph button, and the
        // three chart containers from the daily, weekly and monthly tab layouts are hidden. They
        // are looked up through the activity's view tree at click time, so each tab's view must be
        // attached then.
        imageButtonTableView.setOnClickListener(view -> {
            imageButtonTableView.setVisibility(View.GONE);
            imageButtonGraphView.setVisibility(View.VISIBLE);
            LinearLayout linearLayoutChartMonth = findViewById(R.id.linearLayoutChartMonth);
            LinearLayout linearLayoutChartWeek = findViewById(R.id.linearLayoutChartWeek);
            LinearLayout linearLayoutChartDay = findViewById(R.id.linearLayoutChartDay);

            linearLayoutChartMonth.setVisibility(View.GONE);
            linearLayoutChartWeek.setVisibility(View.GONE);
            linearLayoutChartDay.setVisibility(View.GONE);
        });

        // Reverses the table toggle: the chart containers become visible again and the two buttons
        // swap back.
        imageButtonGraphView.setOnClickListener(view -> {
            imageButtonTableView.setVisibility(View.VISIBLE);
            imageButtonGraphView.setVisibility(View.GONE);
            LinearLayout linearLayoutChartMonth = findViewById(R.id.linearLayoutChartMonth);
            LinearLayout linearLayoutChartWeek = findViewById(R.id.linearLayoutChartWeek);
            LinearLayout linearLayoutChartDay = findViewById(R.id.linearLayoutChartDay);

            linearLayoutChartMonth.setVisibility(View.VISIBLE);
            linearLayoutChartWeek.setVisibility(View.VISIBLE);
            linearLayoutChartDay.setVisibility(View.VISIBLE);
        });
        // Runs after setContentView so the ad view can be found when production ads are loaded.
        setAds();
    }

    /**
     * The view controller must exist before the BillingManager, because its update listener is
     * passed to the manager's constructor. The billing manager is created in every build; ads are
     * requested only when the production-ads flag is on.
     */
    private void setAds() {
        // Create the BillingManager with the view controller's update listener
        mViewController = new StatsViewController(this);
        mBillingManager = new BillingManager(this, mViewController.getUpdateListener());
        if (MyApp.LOAD_PRODUCTION_ADS) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // The request is built with no extra targeting and loaded into the banner from the
            // layout.
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public boolean isRemoveAdsPurchased() {
        return mViewController.isRemoveAdsPurchased();
    }

    /**
     * Public entry that reapplies the current purchase state to the screen through updateUi.
     */
    public void showRefreshedUi() {
        updateUi();
    }

    private void updateUi() {
        // Removes the banner from its container once remove-ads has been bought. In debug builds
        // the ad stays even after purchase. Purchase state is read at call time, so the ad goes
        // away only when this runs after the state has changed.
        if (isRemoveAdsPurchased() && !MyApp.DEBUG) {
            RelativeLayout adContainer = findViewById(R.id.adContainer);
            adContainer.removeView(mAdView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_simple, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_help:
                help(findViewById(android.R.id.content));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void help(View v) {
        // Shows the help text in a bar that stays until OK is tapped. The OK action has an empty
        // body because tapping a Snackbar action already dismisses the bar.
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                "You can change your goal by tapping Change and then Save. Your accomplished goals are highlighted in green in the corresponding tab. \n\n" +
                        "Select to display a chart (graph) or table data by tapping the top menu icons. You can rotate your device to Landscape position to get a better view. \n\n",
                BaseTransientBottomBar.LENGTH_INDEFINITE).setAction("OK", view -> {
        });

        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        snackbarView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_snack_bar_help, null));
        // Raises the line limit so the multi-paragraph help text is not cut off at the Snackbar's
        // default line count.
        textView.setMaxLines(100);
        textView.setTextSize(16);
        snackbar.show();
    }

    /**
     * First tab: shows the word total and per-stage counts for all time, today and yesterday, plus
     * the goal card. Its goal progress bar is filled by the daily, weekly or monthly tab, which
     * calls updateGoalCount after processing its own data.
     */
    public static class SectionTotalsFragment extends Fragment {
        /**
         * Set only when the fragment is attached to StatsActivity. The show and hide methods check
         * it for null, so calls made before that do nothing.
         */
        public ProgressBar mProgressBar;
        StatsViewModel mStatsViewModel;
        private View rootView;
        /**
         * Set in onAttach when the host is StatsActivity. onCreateView fills the layout only when
         * this is non-null, so under any other host the fragment shows the bare layout.
         */
        private StatsActivity statsActivity;

        /**
         * The arguments bundle is empty; the fragment reads all its settings from MyApp statics
         * and from its view model.
         */
        public static SectionTotalsFragment newInstance() {
            Log.d(TAG, "Stats newInstance: ");
            Bundle args = new Bundle();
            SectionTotalsFragment fragment = new SectionTotalsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.d(TAG, "Stats onCreateView: Totals");
            mStatsViewModel = ViewModelProviders.of(this).get(StatsViewModel.class);
            rootView = inflater.inflate(R.layout.fragment_stats_totals, container, false);

            if (statsActivity != null) {
                mProgressBar = rootView.findViewById(R.id.progressBar);
                Log.d(TAG, "Stats onCreateView: statsActivity != null");
                Log.d(TAG, "Stats mStatsViewModel != null");
                // All observers, spinners and goal buttons are set up only when totalWords is
                // non-null; the other LiveData fields are observed without null checks of their
                // own.
                if (mStatsViewModel.totalWords != null) {
                    Log.d(TAG, "Stats onCreateView: smStatsViewModel.totalWords != null");
                    // At every emission, each of the thirteen observers finds its TextView through
                    // rootView and writes the integer as text. Together they cover the total plus
                    // new, learning, advanced and mastered counts for all time, today and
                    // yesterday.
                    mStatsViewModel.totalWords.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalNew.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_new)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalLearning.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_learning)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalAdvanced.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_advanced)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalMastered.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_mastered)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalNewToday.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_new_today)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalLearningToday.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_learning_today)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalAdvancedToday.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_advanced_today)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalMasteredToday.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_mastered_today)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalNewYesterday.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_new_yesterday)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalLearningYesterday.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_learning_yesterday)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalAdvancedYesterday.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_advanced_yesterday)).setText(String.valueOf(integer)));
                    mStatsViewModel.totalMasteredYesterday.observe(this, integer -> ((TextView) rootView.findViewById(R.id.tv_total_words_mastered_yesterday)).setText(String.valueOf(integer)));

                    // Set the adapters
                    Spinner spinnerGoalsFrequency = rootView.findViewById(R.id.spinnerGoalsFrequency);
                    // Both spinners are filled from string-array resources. The same arrays are
                    // read again below to find the index of the stored goal, so adapter positions
                    // and lookup indices match.
                    ArrayAdapter<CharSequence> adapterGoalsFrequency = ArrayAdapter.createFromResource(rootView.getContext(), R.array.goal_frequency,
                            R.layout.spinner_item_simple_medium);
                    adapterGoalsFrequency.setDropDownViewResource(R.layout.spinner_item_simple_drop_medium);
                    spinnerGoalsFrequency.setAdapter(adapterGoalsFrequency);
                    Spinner spinnerGoalsPeriod = rootView.findViewById(R.id.spinnerGoalsPeriod);
                    ArrayAdapter<CharSequence> adapterGoalsPeriod = ArrayAdapter.createFromResource(rootView.getContext(), R.array.goal_period,
                            R.layout.spinner_item_simple_medium);
                    adapterGoalsPeriod.setDropDownViewResource(R.layout.spinner_item_simple_drop_medium);
                    spinnerGoalsPeriod.setAdapter(adapterGoalsPeriod);

                    // set spinner items
                    List<String> goalPeriodList = Arrays.asList(getResources().getStringArray(R.array.goal_period));
                    Log.d(TAG, "Stats  onCreateView: MyApp.goalPeriod " + MyApp.goalPeriod);
                    // Starts on the entry whose text equals the stored period; indexOf gives -1
                    // when the stored value is not in the array.
                    spinnerGoalsPeriod.setSelection(goalPeriodList.indexOf(String.valueOf(MyApp.goalPeriod)));

                    List<String> goalFrequencyList = Arrays.asList(getResources().getStringArray(R.array.goal_frequency));
                    Log.d(TAG, "Stats onCreateView: String.valueOf(MyApp.goalFrequency) " + String.valueOf(MyApp.goalFrequency));
                    Log.d(TAG, "Stats onCreateView:  goalFrequencyList.indexOf(String.valueOf(MyApp.goalFrequency)) " + goalFrequencyList.indexOf(String.valueOf(MyApp.goalFrequency)));
                    // The stored frequency is an int, so it is turned into a string before
                    // matching: a goal of 5 selects the entry whose text is "5".
                    spinnerGoalsFrequency.setSelection(goalFrequencyList.indexOf(String.valueOf(MyApp.goalFrequency)));

                    Log.d(TAG, "Stats  onCreateView: MyApp.goalFrequency " + MyApp.goalFrequency);
                    ConstraintLayout viewGoalsLayout = rootView.findViewById(R.id.layoutViewGoals);
                    ConstraintLayout setGoalsLayout = rootView.findViewById(R.id.layoutSetGoals);
                    TextView setGoalsTextView = rootView.findViewById(R.id.tvGoals);
                    CardView cardViewSetGoals = rootView.findViewById(R.id.cardViewSetGoals);

                    // With goals turned off, the whole goal card and both goal layouts are hidden.
                    // With goals on, the view layout shows the goal sentence: counts of 0 or 1 use
                    // "word" and larger counts "words", so a goal of 3 per week reads "Goal:
                    // master 3 words per week."
                    if (MyApp.setGoals) {
                        cardViewSetGoals.setVisibility(View.VISIBLE);
                        viewGoalsLayout.setVisibility(View.VISIBLE);
                        if (MyApp.goalFrequency <= 1) {
                            setGoalsTextView.setText("Goal: master " + MyApp.goalFrequency + " word per " + MyApp.goalPeriod + ".");
                        } else {
                            setGoalsTextView.setText("Goal: master " + MyApp.goalFrequency + " words per " + MyApp.goalPeriod + ".");
                        }
                    } else {
                        cardViewSetGoals.setVisibility(View.GONE);
                        viewGoalsLayout.setVisibility(View.GONE);
                        setGoalsLayout.setVisibility(View.GONE);
                    }
                    Button changeGoalTextButton = rootView.findViewById(R.id.btnChangeGoals);
                    // Swaps the read-only goal view for the editing layout; nothing is stored
                    // until Save is tapped.
                    changeGoalTextButton.setOnClickListener(view -> {
                        setGoalsLayout.setVisibility(View.VISIBLE);
                        viewGoalsLayout.setVisibility(View.GONE);
                    });

                    Button saveGoalsTextButton = rootView.findViewById(R.id.btnSaveGoal);
                    // Parses the selected frequency as an int, so every goal_frequency entry must
                    // be a plain integer string or parseInt throws NumberFormatException. Both
                    // values go to default SharedPreferences under "goalFrequency" and
                    // "goalPeriod" and into MyApp's static fields. The other tabs read those
                    // fields when they recompute progress.
                    saveGoalsTextButton.setOnClickListener(view -> {

                        setGoalsLayout.setVisibility(View.GONE);
                        viewGoalsLayout.setVisibility(View.VISIBLE);

                        // One editor holds both puts; apply updates the in-memory preferences at
                        // once and writes them to disk in the background.
                        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(rootView.getContext()).edit();
                        int goalFrequencyNew = Integer.parseInt((String) spinnerGoalsFrequency.getSelectedItem());
                        Log.d(TAG, "Stats onCreateView: goalFrequency " + goalFrequencyNew);
                        prefs.putInt("goalFrequency", goalFrequencyNew);
                        prefs.apply();
                        // Updated right after the put so the refreshes below and the progress bar
                        // maximum in updateGoalCount use the new goal.
                        MyApp.goalFrequency = goalFrequencyNew;

                        String goalPeriodNew = (String) spinnerGoalsPeriod.getSelectedItem();
                        Log.d(TAG, "Stats onCreateView: goalPeriod " + goalPeriodNew);
                        prefs.putString("goalPeriod", goalPeriodNew);
                        prefs.apply();
                        MyApp.goalPeriod = goalPeriodNew;

                        // Refreshes the three period tabs by their positions 1 to 3 in the
                        // fragment manager list, casting each one to the tab class for that
                        // position. This relies on the list holding the four tab fragments in tab
                        // order; get throws IndexOutOfBoundsException when fewer exist. Each
                        // updateUI registers its observer again, and the tab whose period matches
                        // the new goal pushes fresh progress back through updateGoalCount.
                        if (getFragmentManager().getFragments().get(1) != null) {
                            SectionDailyFragment sectionDailyFragment =
                                    (SectionDailyFragment) getFragmentManager().getFragments().get(1);
                            sectionDailyFragment.updateUI();
                        }

                        if (getFragmentManager().getFragments().get(2) != null) {
                            SectionWeeklyFragment sectionWeeklyFragment =
                                    (SectionWeeklyFragment) getFragmentManager().getFragments().get(2);
                            sectionWeeklyFragment.updateUI();
                        }

                        if (getFragmentManager().getFragments().get(3) != null) {
                            SectionMonthlyFragment sectionMonthlyFragment =
                                    (SectionMonthlyFragment) getFragmentManager().getFragments().get(3);
                            sectionMonthlyFragment.updateUI();
                        }

                        if (MyApp.goalFrequency <= 1) {
                            setGoalsTextView.setText("I want to master " + MyApp.goalFrequency + " word per " + MyApp.goalPeriod);
                        } else {
                            setGoalsTextView.setText("I want to master " + MyApp.goalFrequency + " words per " + MyApp.goalPeriod);
                        }

                    });
                }
            }
            return rootView;
        }

        public void showProgressBar() {
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.VISIBLE);
        }

        public void hideProgressBar() {
            // Uses INVISIBLE rather than GONE, so the bar keeps its space and the layout does not
            // shift when it hides.
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.INVISIBLE);
        }

        //update UI
        public void updateGoalCount(int goalCount, String dueDate) {
            // Sets the bar's maximum to the current goal frequency and its progress to the count,
            // with matching text: goal 5 and count 3 give a bar at 3 of 5 and "3/5". It reads
            // views from rootView, so it must only be called after onCreateView. Callers pass "Not
            // set" as the due date when there is no data.
            Log.d(TAG, "updateUI updateGoalCount: " + goalCount);
            ProgressBar progressBarGoals = rootView.findViewById(R.id.progressBarGoals);
            progressBarGoals.setMax(MyApp.goalFrequency);
            progressBarGoals.setProgress(goalCount);
            progressBarGoals.invalidate();
            TextView tvGoalProgressCount = rootView.findViewById(R.id.tvGoalProgressCount);
            tvGoalProgressCount.setText(goalCount + "/" + MyApp.goalFrequency);
            tvGoalProgressCount.invalidate();
            TextView tvGoalDueDate = rootView.findViewById(R.id.tvGoalDueDate);
            tvGoalDueDate.setText("Due: " + dueDate);
            tvGoalDueDate.invalidate();
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.d(TAG, "Stats onResume: ");
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Log.d(TAG, "Stats onAttach: ");
            if (context instanceof StatsActivity) {
                statsActivity = (StatsActivity) context;
            }
        }

    }

    /**
     * Second tab: one row for each day between the first and last data rows, empty days included,
     * listed newest first. Its chart shows running totals for up to MAX_DAYS_DAILY_GRAPH of the
     * most recent days.
     */
    public static class SectionDailyFragment extends Fragment {
        View mRootView;
        StatsViewModel mStatsViewModel;
        private StatsRecyclerViewAdapter recyclerViewAdapter;
        private StatsActivity statsActivity;

        public static SectionDailyFragment newInstance() {
            Bundle args = new Bundle();
            SectionDailyFragment fragment = new SectionDailyFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.d(TAG, "Stats SectionDailyFragment onCreateView: ");
            mStatsViewModel = ViewModelProviders.of(this).get(StatsViewModel.class);
            mRootView = inflater.inflate(R.layout.fragment_stats_daily, container, false);
            updateUI();
            return mRootView;
        }

        /**
         * Each call builds a new adapter for the list and registers another observer on
         * totalCountByDay; SectionTotalsFragment calls it again after a goal is saved. Nothing is
         * built unless the fragment is attached to StatsActivity and onCreateView has created the
         * view model.
         */
        public void updateUI() {
            Log.d(TAG, "Stats SectionDailyFragment updateUI ");
            if (statsActivity != null) {
                if (mStatsViewModel != null) {
                    // Set the Layout Manager.
                    RecyclerView mRecyclerView = mRootView.findViewById(R.id.rv_stats);
                    recyclerViewAdapter = new StatsRecyclerViewAdapter(new ArrayList<>(), "day");
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(statsActivity));
                    mRecyclerView.setAdapter(recyclerViewAdapter);
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

                    // Takes the first and last rows as the start and end of the range, so rows
                    // must arrive in ascending date order. Dates are parsed as yyyy-MM-dd; a row
                    // that fails to parse keeps the current time instead.
                    mStatsViewModel.totalCountByDay.observe(SectionDailyFragment.this, list -> {
                        if (list != null && list.size() > 0) {
                            Log.d(TAG, "Stats updateUI:  list size " + list.size());
                            List<DateCountEntity> dataList = new ArrayList<>();
                            List<DateCountEntity> dataListForChart = new ArrayList<>();
                            String dateStart = list.get(0).yearMonth;
                            String dateEnd = list.get(list.size() - 1).yearMonth;
                            Date dtStart = new Date();
                            Date dtEnd = new Date();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            try {
                                dtStart = format.parse(dateStart);
                            } catch (ParseException e) {
                            }
                            try {
                                dtEnd = format.parse(dateEnd);
                            } catch (ParseException e) {
                            }

                            // Util.getDaysBetweenDates supplies the day list that the loop walks
                            // in step with the rows. A row matches a day only when Date.compareTo
                            // returns 0, so both must carry the same time of day.
                            List<Date> daysBetween = Util.getDaysBetweenDates(dtStart, dtEnd);
                            // Cursor into daysBetween. Every emitted table row advances it by one
                            // and it never moves back, so each listed day is emitted at most once.
                            int daysTotal = 0;
                            // Running sums over all rows so far; the chart plots these cumulative
                            // values while the table shows each day's own counts.
                            int totalCountCreatedForChart = 0;
                            int totalCountLearningForChart = 0;
                            int totalCountAdvancedForChart = 0;
                            int totalCountMasteredForChart = 0;

                            // For each row, the while loop first emits every listed day before the
                            // row's date, then the if emits the row itself. A row whose date is
                            // not reached before the day list runs out is dropped.
                            for (DateCountEntity dateEntity : list) {
                                // A row whose date fails to parse, or parses to null, is compared
                                // as the current time.
                                Date dtProcessed = new Date();
                                try {
                                    dtProcessed = format.parse(dateEntity.yearMonth);
                                    if (dtProcessed == null) {
                                        dtProcessed = new Date();
                                    }
                                } catch (ParseException e) {
                                }
                                // Labels use the device's short date format, so the table and
                                // chart show localized strings rather than the yyyy-MM-dd keys.
                                java.text.DateFormat df1 = android.text.format.DateFormat.getDateFormat(mRootView.getContext());

                                // fill the days without entries
                                while (daysTotal < daysBetween.size()
                                        && dtProcessed.compareTo(daysBetween.get(daysTotal)) != 0) {

                                    // Gap days get zeros in the table, while the chart repeats the
                                    // running totals reached so far. With rows for day 1 (2 new)
                                    // and day 3 (1 new), the table holds 2, 0, 1 and the chart 2,
                                    // 2, 3.
                                    Date dateInner = daysBetween.get(daysTotal);
                                    dataList.add(new DateCountEntity(df1.format(dateInner), 0, 0, 0, 0));
                                    dataListForChart.add(new DateCountEntity(df1.format(dateInner),
                                            totalCountCreatedForChart, totalCountLearningForChart, totalCountAdvancedForChart, totalCountMasteredForChart));

                                    daysTotal++;
                                }

                                // Adds the row's counts to the running sums before its chart entry
                                // is built, so each day's chart point already includes that day.
                                if (daysTotal < daysBetween.size() && dtProcessed.compareTo(daysBetween.get(daysTotal)) == 0) {
                                    totalCountCreatedForChart += dateEntity.totalCountCreated;
                                    totalCountLearningForChart += dateEntity.totalCountLearning;
                                    totalCountAdvancedForChart += dateEntity.totalCountAdvanced;
                                    totalCountMasteredForChart += dateEntity.totalCountMastered;
                                    dataList.add(new DateCountEntity(df1.format(dtProcessed), dateEntity.totalCountCreated,
                                            dateEntity.totalCountLearning,
                                            dateEntity.totalCountAdvanced, dateEntity.totalCountMastered));
                                    dataListForChart.add(new DateCountEntity(df1.format(dtProcessed),
                                            totalCountCreatedForChart, totalCountLearningForChart, totalCountAdvancedForChart, totalCountMasteredForChart));
                                    daysTotal++;
                                }

                            }

                            // Puts the newest day first for the table. The chart list stays oldest
                            // first, which updateChart needs in order to take the latest days from
                            // its end.
                            Collections.reverse(dataList);
                            Log.d(TAG, "updateUI: day");
                            // Only the tab matching the goal period reports progress, so a weekly
                            // or monthly goal leaves the totals tab to those fragments.
                            if (MyApp.goalPeriod.equals("day")) {
                                // Position 0 of the fragment manager list is taken to be the
                                // totals tab; the cast throws ClassCastException if another
                                // fragment sits there.
                                if (getFragmentManager().getFragments().get(0) != null) {
                                    SectionTotalsFragment sectionTotalsFragment =
                                            (SectionTotalsFragment) getFragmentManager().getFragments().get(0);
                                    if (dataList.size() > 0) {
                                        String dueDate = Util.getToday(mRootView.getContext());
                                        // After the reverse, index 0 is the latest day in the
                                        // data; its mastered count is the daily goal progress
                                        // only when that day is today, which dueDate holds in
                                        // the rows' date format.
                                        sectionTotalsFragment.updateGoalCount(dueDate.equals(dataList.get(0).yearMonth) ? dataList.get(0).totalCountMastered : 0, dueDate);
                                    }
                                }
                            }
                            // The chart gets the cumulative oldest-first list, and the table is
                            // notified last with the reversed per-day list.
                            updateChart(dataListForChart);
                            recyclerViewAdapter.notifyChanges(dataList);
                        } else { // there are not words added. Null
                            Log.d(TAG, "Stats getTotalCountCreatedByDayIncludeEmptyDays:  NULL");
                            SectionTotalsFragment sectionTotalsFragment =
                                    (SectionTotalsFragment) getFragmentManager().getFragments().get(0);
                            sectionTotalsFragment.updateGoalCount(0, "Not set");
                        }
                    });
                }
            }
        }

        /**
         * Plots four lines (new, learning, advanced and mastered) from the cumulative list, using
         * only its last itemCount entries.
         */
        public void updateChart(List<DateCountEntity> list) {

            Log.d(TAG, "Stats updateChart: ");
            Log.d(TAG, "Stats updateChart: list size " + list.size());
            LineChart lineChart = mRootView.findViewById(R.id.chartDay);
            // With 250 entries, itemCount is 100 and the loops read entries 150 to 249; with 40
            // entries, itemCount is 40 and they read all of them.
            int itemCount = Math.min(list.size(), MAX_DAYS_DAILY_GRAPH);
            ArrayList<String> xAxisValues;
            xAxisValues = new ArrayList<>();
            // The loops start at list.size() - itemCount. The labels are stored from index 0, and
            // each entry's x is its place in its list, so it sits at its own date.
            for (int count = list.size() - itemCount; count < list.size(); count++) {
                xAxisValues.add(list.get(count).yearMonth);
                Log.d(TAG, "updateChart: " + list.get(count).yearMonth);
            }
            // Drawing xAxis
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setValueFormatter(new IndexAxisValueFormatter(xAxisValues));

            // Drawing 1st graph
            ArrayList<Entry> entries1 = new ArrayList<>();
            for (int count = list.size() - itemCount; count < list.size(); count++) {
                entries1.add(new Entry(entries1.size(), list.get(count).totalCountCreated));
            }
            LineDataSet lineDataSet1 = new LineDataSet(entries1, "New"); // "New" is the title for 1st line
            lineDataSet1.setDrawCircles(false);
            int colorGreen = ContextCompat.getColor(mRootView.getContext(), R.color.colorGreen);
            lineDataSet1.setColor(colorGreen);

            // Drawing 2nd graph
            ArrayList<Entry> entries2 = new ArrayList<>();
            for (int count = list.size() - itemCount; count < list.size(); count++) {
                entries2.add(new Entry(entries2.size(), list.get(count).totalCountLearning));
            }
            LineDataSet lineDataSet2 = new LineDataSet(entries2, "Learning");  // "Learning" is the title for 2nd line
            lineDataSet2.setDrawCircles(false);
            lineDataSet2.setColor(ContextCompat.getColor(mRootView.getContext(), R.color.colorYellow));

            // Drawing 3rd graph
            ArrayList<Entry> entries3 = new ArrayList<>();
            for (int count = list.size() - itemCount; count < list.size(); count++) {
                entries3.add(new Entry(entries3.size(), list.get(count).totalCountAdvanced));
            }
            LineDataSet lineDataSet3 = new LineDataSet(entries3, "Advanced");  // "Advanced" is the title for 3rd line
            lineDataSet3.setDrawCircles(false);
            lineDataSet3.setColor(ContextCompat.getColor(mRootView.getContext(), R.color.colorOrange));

            // Drawing 4th graph
            ArrayList<Entry> entries4 = new ArrayList<>();
            for (int count = list.size() - itemCount; count < list.size(); count++) {
                entries4.add(new Entry(entries4.size(), list.get(count).totalCountMastered));
            }
            LineDataSet lineDataSet4 = new LineDataSet(entries4, "Mastered");  // "Mastered" is the title for 4th line
            lineDataSet4.setDrawCircles(false);
            lineDataSet4.setColor(ContextCompat.getColor(mRootView.getContext(), R.color.colorBlue));

            // The right axis is disabled so only the left axis shows values. Touch and scaling
            // stay on, which allows zooming into dense ranges.
            LineData data = new LineData(lineDataSet1, lineDataSet2, lineDataSet3, lineDataSet4);
            lineChart.getAxisRight().setEnabled(false);
            lineChart.setData(data);
            lineChart.setTouchEnabled(true);
            lineChart.setScaleEnabled(true);
            // Prints the cap even when fewer days are plotted.
            lineChart.getDescription().setText("Last " + StatsActivity.MAX_DAYS_DAILY_GRAPH + " days");
            lineChart.getAxisLeft().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            lineChart.getXAxis().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            lineChart.getLegend().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            lineChart.getDescription().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            // disable tap to make the marker appear
            ((LineData) lineChart.getData()).setHighlightEnabled(false);

            // Redraws the chart; setData alone does not trigger a redraw.
            lineChart.invalidate();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof StatsActivity) {
                statsActivity = (StatsActivity) context;
            }
        }
    }

    /**
     * Third tab: groups the same daily rows into seven-day buckets and lists each bucket's counts
     * newest first. Its chart plots running totals at each bucket's end.
     */
    public static class SectionWeeklyFragment extends Fragment {
        private View mRootView;
        private StatsRecyclerViewAdapter recyclerViewAdapter;
        private StatsActivity statsActivity;
        StatsViewModel mStatsViewModel;

        public static SectionWeeklyFragment newInstance() {
            Bundle args = new Bundle();
            SectionWeeklyFragment fragment = new SectionWeeklyFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            mStatsViewModel = ViewModelProviders.of(this).get(StatsViewModel.class);
            mRootView = inflater.inflate(R.layout.fragment_stats_weekly, container, false);
            updateUI();
            return mRootView;
        }

        /**
         * Sets up the list as the daily tab does. The observer walks the padded day range,
         * counting days into a bucket and closing it after seven days or on the last listed day.
         */
        public void updateUI() {
            Log.d(TAG, "Stats SectionDailyFragment updateUI ");
            if (statsActivity != null) {
                if (mStatsViewModel != null) {
                    // Set the Layout Manager.
                    RecyclerView mRecyclerView = mRootView.findViewById(R.id.rv_stats);
                    recyclerViewAdapter = new StatsRecyclerViewAdapter(new ArrayList<>(), "week");
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(statsActivity));
                    mRecyclerView.setAdapter(recyclerViewAdapter);
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

                    mStatsViewModel.totalCountByDay.observe(SectionWeeklyFragment.this, list -> {
                        if (list != null && list.size() > 0) {
                            Log.d(TAG, "Stats updateUI:  list size " + list.size());
                            List<DateCountEntity> dataList = new ArrayList<>();
                            List<DateCountEntity> dataListWithNotNullDays = new ArrayList<>();
                            String dateStart = list.get(0).yearMonth;
                            String dateEnd = list.get(list.size() - 1).yearMonth;
                            Date dtStart = new Date();
                            Date dtEnd = new Date();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            try {
                                dtStart = format.parse(dateStart);
                            } catch (ParseException e) {
                            }
                            try {
                                dtEnd = format.parse(dateEnd);
                            } catch (ParseException e) {
                            }

                            List<Date> daysBetween = Util.getDaysBetweenDates(dtStart, dtEnd);
                            int daysTotal = 0;
                            // Number of days in the open bucket, gap days included; it resets to 0
                            // whenever a bucket is emitted.
                            int daysCount = 0;
                            // Per-bucket sums, reset after each emitted bucket so each table row
                            // holds only its own week.
                            int weekTotalWordsAdded = 0;
                            int weekTotalWordsAddedLearning = 0;
                            int weekTotalWordsAddedAdvanced = 0;
                            int weekTotalWordsAddedMastered = 0;
                            // accumulated over all weeks for the chart
                            int weekTotalWordsAddedForChart = 0;
                            int weekTotalWordsAddedLearningForChart = 0;
                            int weekTotalWordsAddedAdvancedForChart = 0;
                            int weekTotalWordsAddedMasteredForChart = 0;
                            // Label date of the first bucket emitted, the oldest one. It is set
                            // once and later buckets leave it unchanged, and it is what
                            // Util.getLastDayOfWeek receives for the due date.
                            Date dateStartWeek = null;
                            Date dateEndWeek;

                            for (DateCountEntity dateEntity : list) {
                                Date dtProcessed = new Date();
                                try {
                                    dtProcessed = format.parse(dateEntity.yearMonth);
                                    // Same fallback as the daily tab: an unparsable or null date
                                    // is compared as the current time.
                                    if (dtProcessed == null) {
                                        dtProcessed = new Date();
                                    }
                                } catch (ParseException e) {
                                }
                                Log.d(TAG, "updateUI: " + dtProcessed.toString());
                                java.text.DateFormat df1 = android.text.format.DateFormat.getDateFormat(mRootView.getContext());
                                // Gap days add nothing to the sums but still count toward the
                                // seven days of the open bucket.
                                while (daysTotal < daysBetween.size()
                                        && dtProcessed.compareTo(daysBetween.get(daysTotal)) != 0) {
                                    daysCount++;
                                    Log.d(TAG, "updateUI 1: " + daysCount);
                                    Date dateInner = daysBetween.get(daysTotal);
                                    // A bucket can close on a gap day; its label is then that gap
                                    // day's date and its sums hold only the rows seen since the
                                    // last bucket.
                                    if (daysCount == 7 || daysTotal == daysBetween.size() - 1) {
                                        if (daysTotal == daysBetween.size() - 1) {
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(dtProcessed);
                                            c.add(Calendar.DAY_OF_MONTH, 7 - daysCount);
                                            dtProcessed = c.getTime();
                                        }
                                        if (dateStartWeek == null)
                                            dateStartWeek = dateInner;
                                        dateEndWeek = dateInner;
                                        dataList.add(new DateCountEntity(df1.format(dateEndWeek),
                                                weekTotalWordsAdded, weekTotalWordsAddedLearning, weekTotalWordsAddedAdvanced, weekTotalWordsAddedMastered));
                                        dataListWithNotNullDays.add(new DateCountEntity(df1.format(dateEndWeek),
                                                weekTotalWordsAddedForChart, weekTotalWordsAddedLearningForChart,
                                                weekTotalWordsAddedAdvancedForChart, weekTotalWordsAddedMasteredForChart));
                                        Log.d(TAG, "updateUI 1: " + df1.format(dateEndWeek));
                                        weekTotalWordsAdded = 0;
                                        weekTotalWordsAddedLearning = 0;
                                        daysCount = 0;
                                        weekTotalWordsAddedAdvanced = 0;
                                        weekTotalWordsAddedMastered = 0;
                                    }
                                    daysTotal++;
                                }

                                // A row on its listed day adds its counts to both the bucket sums
                                // and the running chart totals, and counts as one day of the open
                                // bucket.
                                if (daysTotal < daysBetween.size() && dtProcessed.compareTo(daysBetween.get(daysTotal)) == 0) {
                                    daysCount++;
                                    Log.d(TAG, "updateUI 1: " + daysCount);
                                    weekTotalWordsAddedForChart += dateEntity.totalCountCreated;
                                    weekTotalWordsAddedLearningForChart += dateEntity.totalCountLearning;
                                    weekTotalWordsAddedAdvancedForChart += dateEntity.totalCountAdvanced;
                                    weekTotalWordsAddedMasteredForChart += dateEntity.totalCountMastered;
                                    weekTotalWordsAdded += dateEntity.totalCountCreated;
                                    weekTotalWordsAddedLearning += dateEntity.totalCountLearning;
                                    weekTotalWordsAddedAdvanced += dateEntity.totalCountAdvanced;
                                    weekTotalWordsAddedMastered += dateEntity.totalCountMastered;
                                    if (daysCount == 7 || daysTotal == daysBetween.size() - 1) {
                                        // On the last listed day, the partial bucket's label moves
                                        // forward by the days missing from a full week. Days 1 to
                                        // 10 with one new word each give a bucket labeled day 7 (7
                                        // new, chart total 7), then a three-day bucket labeled day
                                        // 14 (3 new, chart total 10).
                                        if (daysTotal == daysBetween.size() - 1) {
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(dtProcessed);
                                            c.add(Calendar.DAY_OF_MONTH, 7 - daysCount);
                                            dtProcessed = c.getTime();
                                        }
                                        if (dateStartWeek == null)
                                            dateStartWeek = dtProcessed;
                                        dateEndWeek = dtProcessed;
                                        dataList.add(new DateCountEntity(df1.format(dateEndWeek),
                                                weekTotalWordsAdded, weekTotalWordsAddedLearning, weekTotalWordsAddedAdvanced, weekTotalWordsAddedMastered));
                                        dataListWithNotNullDays.add(new DateCountEntity(df1.format(dateEndWeek),
                                                weekTotalWordsAddedForChart, weekTotalWordsAddedLearningForChart,
                                                weekTotalWordsAddedAdvancedForChart, weekTotalWordsAddedMasteredForChart));
                                        Log.d(TAG, "updateUI 2: " + df1.format(dateEndWeek));
                                        weekTotalWordsAdded = 0;
                                        weekTotalWordsAddedLearning = 0;
                                        weekTotalWordsAddedAdvanced = 0;
                                        weekTotalWordsAddedMastered = 0;
                                        daysCount = 0;

                                    }
                                }
                                // Moves the day cursor past the row just handled, whether or not
                                // it matched.
                                daysTotal++;
                            }

                            Collections.reverse(dataList);
                            Log.d(TAG, "updateUI: week");
                            // With a weekly goal, progress is the mastered sum of the newest
                            // bucket, which sits at index 0 after the reverse.
                            if (MyApp.goalPeriod.equals("week")) {
                                if (getFragmentManager().getFragments().get(0) != null) {
                                    SectionTotalsFragment sectionTotalsFragment =
                                            (SectionTotalsFragment) getFragmentManager().getFragments().get(0);
                                    if (dataList.size() > 0) {
                                        String dueDate = Util.getLastDayOfWeek(dateStartWeek, mRootView.getContext());
                                        sectionTotalsFragment.updateGoalCount(dataList.get(0).totalCountMastered, dueDate);
                                    }
                                }

                            }

                            // The chart receives the oldest-first cumulative list, and the table
                            // gets the reversed per-bucket list.
                            updateChart(dataListWithNotNullDays);
                            recyclerViewAdapter.notifyChanges(dataList);

                        } else { // there are not words added. Null
                            Log.d(TAG, "Stats getTotalCountCreatedByDayIncludeEmptyDays:  NULL");
                            SectionTotalsFragment sectionTotalsFragment =
                                    (SectionTotalsFragment) getFragmentManager().getFragments().get(0);
                            sectionTotalsFragment.updateGoalCount(0, "Not set");
                        }
                    });
                }
            }
        }

        /**
         * Plots every bucket with no cap. Each entry's x is its index, matching the label at that
         * index in xAxisValues.
         */
        public void updateChart(List<DateCountEntity> list) {

            Log.d(TAG, "Stats updateChart: ");
            Log.d(TAG, "Stats updateChart: list size " + list.size());
            LineChart lineChart = mRootView.findViewById(R.id.chartWeek);
            ArrayList<String> xAxisValues;
            xAxisValues = new ArrayList<>();
            for (int count = 0; count < list.size(); count++) {
                xAxisValues.add(list.get(count).yearMonth);
            }
            // Drawing xAxis
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setValueFormatter(new IndexAxisValueFormatter(xAxisValues));

            // Drawing 1st graph
            ArrayList<Entry> entries1 = new ArrayList<>();
            for (int count = 0; count < list.size(); count++) {
                entries1.add(new Entry(count, list.get(count).totalCountCreated));
            }
            LineDataSet lineDataSet1 = new LineDataSet(entries1, "New"); // "New" is the title for 1st line
            lineDataSet1.setDrawCircles(false);
            int colorGreen = ContextCompat.getColor(mRootView.getContext(), R.color.colorGreen);
            lineDataSet1.setColor(colorGreen);

            // Drawing 2nd graph
            ArrayList<Entry> entries2 = new ArrayList<>();
            for (int count = 0; count < list.size(); count++) {
                entries2.add(new Entry(count, list.get(count).totalCountLearning));
            }
            LineDataSet lineDataSet2 = new LineDataSet(entries2, "Learning");  // "Learning" is the title for 2nd line
            lineDataSet2.setDrawCircles(false);
            lineDataSet2.setColor(ContextCompat.getColor(mRootView.getContext(), R.color.colorYellow));

            // Drawing 3rd graph
            ArrayList<Entry> entries3 = new ArrayList<>();
            for (int count = 0; count < list.size(); count++) {
                entries3.add(new Entry(count, list.get(count).totalCountAdvanced));
            }
            LineDataSet lineDataSet3 = new LineDataSet(entries3, "Advanced");  // "Advanced" is the title for 3rd line
            lineDataSet3.setDrawCircles(false);
            lineDataSet3.setColor(ContextCompat.getColor(mRootView.getContext(), R.color.colorOrange));

            // Drawing 4th graph
            ArrayList<Entry> entries4 = new ArrayList<>();
            for (int count = 0; count < list.size(); count++) {
                entries4.add(new Entry(count, list.get(count).totalCountMastered));
            }
            LineDataSet lineDataSet4 = new LineDataSet(entries4, "Mastered");  // "Mastered" is the title for 4th line
            lineDataSet4.setDrawCircles(false);
            lineDataSet4.setColor(ContextCompat.getColor(mRootView.getContext(), R.color.colorBlue));

            LineData data = new LineData(lineDataSet1, lineDataSet2, lineDataSet3, lineDataSet4);

            lineChart.getAxisRight().setEnabled(false);
            lineChart.setData(data);
            lineChart.setTouchEnabled(true);
            lineChart.setScaleEnabled(true);
            lineChart.getDescription().setText("Accumulated words per week");
            lineChart.getAxisLeft().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            lineChart.getXAxis().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            lineChart.getLegend().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            lineChart.getDescription().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            // disable tap to make the marker appear
            ((LineData) lineChart.getData()).setHighlightEnabled(false);

            lineChart.invalidate();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof StatsActivity) {
                statsActivity = (StatsActivity) context;
            }
        }
    }

    /**
     * Fourth tab: one row for each month between the first and last monthly rows, empty months
     * included, listed newest first. Its chart shows running totals per month.
     */
    public static class SectionMonthlyFragment extends Fragment {
        private View mRootView;
        private StatsRecyclerViewAdapter recyclerViewAdapter;
        private StatsActivity statsActivity;
        StatsViewModel mStatsViewModel;

        public static SectionMonthlyFragment newInstance() {
            Bundle args = new Bundle();
            SectionMonthlyFragment fragment = new SectionMonthlyFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mStatsViewModel = ViewModelProviders.of(this).get(StatsViewModel.class);
            mRootView = inflater.inflate(R.layout.fragment_stats_monthly, container, false);
            updateUI();
            return mRootView;
        }

        public void updateUI() {
            Log.d(TAG, "Stats SectionDailyFragment updateUI ");
            if (statsActivity != null) {
                if (mStatsViewModel != null) {
                    // Set the Layout Manager.
                    RecyclerView mRecyclerView = mRootView.findViewById(R.id.rv_stats);
                    recyclerViewAdapter = new StatsRecyclerViewAdapter(new ArrayList<>(), "month");
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(statsActivity));
                    mRecyclerView.setAdapter(recyclerViewAdapter);
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

                    // Observes the monthly rows rather than the daily ones used by the other two
                    // tabs.
                    mStatsViewModel.totalCountByMonth.observe(SectionMonthlyFragment.this, list -> {
                        if (list != null && list.size() > 0) {
                            Log.d(TAG, "Stats updateUI:  list size " + list.size());
                            List<DateCountEntity> dataList = new ArrayList<>();
                            List<DateCountEntity> dataListWithAccomulatedCount = new ArrayList<>();
                            String dateStart = list.get(0).yearMonth;
                            String dateEnd = list.get(list.size() - 1).yearMonth;
                            // Month keys are matched as plain strings against this list, so the
                            // row keys and the list must use the same text format. Table labels
                            // come from formatMonthYear with false and chart labels with true.
                            List<String> monthsBetween = Util.getMonthsBetweenDates(dateStart, dateEnd);
                            int monthsTotal = 0;
                            int totalCountCreatedForChart = 0;
                            int totalCountLearningForChart = 0;
                            int totalCountAdvancedForChart = 0;
                            int totalCountMasteredForChart = 0;
                            for (DateCountEntity dateEntity : list) {
                                String yearMonthDate = dateEntity.yearMonth;
                                // fill the months without entries
                                while (monthsTotal < monthsBetween.size() && !yearMonthDate.equals(monthsBetween.get(monthsTotal))) {
                                    String yearMonthDateDummy = monthsBetween.get(monthsTotal);
                                    dataList.add(new DateCountEntity(Util.formatMonthYear(yearMonthDateDummy, false), 0, 0, 0, 0));
                                    dataListWithAccomulatedCount.add(new DateCountEntity(Util.formatMonthYear(yearMonthDateDummy, true),
                                            totalCountCreatedForChart, totalCountLearningForChart, totalCountAdvancedForChart, totalCountMasteredForChart));
                                    monthsTotal++;
                                }
                                // Moves the month cursor past the matched month, then emits the
                                // month's own counts and the updated running totals.
                                if (monthsTotal < monthsBetween.size() && yearMonthDate.equals(monthsBetween.get(monthsTotal))) {
                                    monthsTotal++;
                                    totalCountCreatedForChart += dateEntity.totalCountCreated;
                                    totalCountLearningForChart += dateEntity.totalCountLearning;
                                    totalCountAdvancedForChart += dateEntity.totalCountAdvanced;
                                    totalCountMasteredForChart += dateEntity.totalCountMastered;
                                    dataList.add(new DateCountEntity(Util.formatMonthYear(yearMonthDate, false),
                                            dateEntity.totalCountCreated,
                                            dateEntity.totalCountLearning,
                                            dateEntity.totalCountAdvanced, dateEntity.totalCountMastered));
                                    dataListWithAccomulatedCount.add(new DateCountEntity(Util.formatMonthYear(yearMonthDate, true),
                                            totalCountCreatedForChart, totalCountLearningForChart, totalCountAdvancedForChart, totalCountMasteredForChart));
                                }
                            }

                            // Charted before the table list is reversed. The chart uses its own
                            // oldest-first list, so swapping these two calls would not change
                            // either result.
                            updateChart(dataListWithAccomulatedCount);
                            Collections.reverse(dataList);
                            Log.d(TAG, "updateUI: month");
                            // With a monthly goal, progress is the newest month's mastered count.
                            // The due date comes from Util.getLastDayOfMonth, which receives only
                            // the context.
                            if (MyApp.goalPeriod.equals("month")) {
                                if (getFragmentManager().getFragments().get(0) != null) {
                                    SectionTotalsFragment sectionTotalsFragment =
                                            (SectionTotalsFragment) getFragmentManager().getFragments().get(0);
                                    if (dataList.size() > 0) {
                                        String dueDate = Util.getLastDayOfMonth(mRootView.getContext());
                                        sectionTotalsFragment.updateGoalCount(dataList.get(0).totalCountMastered, dueDate);
                                    }
                                }
                            }

                            recyclerViewAdapter.notifyChanges(dataList);

                        } else { // there are not words added. Null
                            Log.d(TAG, "Stats :  NULL");
                            SectionTotalsFragment sectionTotalsFragment =
                                    (SectionTotalsFragment) getFragmentManager().getFragments().get(0);
                            sectionTotalsFragment.updateGoalCount(0, "Not set");
                        }
                    });
                }
            }
        }

        /**
         * Draws the same four-line chart as the weekly tab over every month, labeled with the
         * chart form of the month text.
         */
        public void updateChart(List<DateCountEntity> list) {

            Log.d(TAG, "Stats updateChart: ");
            Log.d(TAG, "Stats updateChart: list size " + list.size());
            LineChart lineChart = mRootView.findViewById(R.id.chartMonth);
            ArrayList<String> xAxisValues;
            xAxisValues = new ArrayList<>();
            for (int count = 0; count < list.size(); count++) {
                xAxisValues.add(list.get(count).yearMonth);
            }
            // Drawing xAxis
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setValueFormatter(new IndexAxisValueFormatter(xAxisValues));

            // Drawing 1st graph
            ArrayList<Entry> entries1 = new ArrayList<>();
            for (int count = 0; count < list.size(); count++) {
                entries1.add(new Entry(count, list.get(count).totalCountCreated));
            }
            LineDataSet lineDataSet1 = new LineDataSet(entries1, "New"); // "New" is the title for 1st line
            lineDataSet1.setDrawCircles(false);
            int colorGreen = ContextCompat.getColor(mRootView.getContext(), R.color.colorGreen);
            lineDataSet1.setColor(colorGreen);

            // Drawing 2nd graph
            ArrayList<Entry> entries2 = new ArrayList<>();
            for (int count = 0; count < list.size(); count++) {
                entries2.add(new Entry(count, list.get(count).totalCountLearning));
            }
            LineDataSet lineDataSet2 = new LineDataSet(entries2, "Learning");  // "Learning" is the title for 2nd line
            lineDataSet2.setDrawCircles(false);
            lineDataSet2.setColor(ContextCompat.getColor(mRootView.getContext(), R.color.colorYellow));

            // Drawing 3rd graph
            ArrayList<Entry> entries3 = new ArrayList<>();
            for (int count = 0; count < list.size(); count++) {
                entries3.add(new Entry(count, list.get(count).totalCountAdvanced));
            }
            LineDataSet lineDataSet3 = new LineDataSet(entries3, "Advanced");  // "Advanced" is the title for 3rd line
            lineDataSet3.setDrawCircles(false);
            lineDataSet3.setColor(ContextCompat.getColor(mRootView.getContext(), R.color.colorOrange));

            // Drawing 4th graph
            ArrayList<Entry> entries4 = new ArrayList<>();
            for (int count = 0; count < list.size(); count++) {
                entries4.add(new Entry(count, list.get(count).totalCountMastered));
            }
            LineDataSet lineDataSet4 = new LineDataSet(entries4, "Mastered");  // "Mastered" is the title for 4th line
            lineDataSet4.setDrawCircles(false);
            lineDataSet4.setColor(ContextCompat.getColor(mRootView.getContext(), R.color.colorBlue));

            LineData data = new LineData(lineDataSet1, lineDataSet2, lineDataSet3, lineDataSet4);

            lineChart.getAxisRight().setEnabled(false);
            lineChart.setData(data);
            lineChart.setTouchEnabled(true);
            lineChart.setScaleEnabled(true);
            lineChart.getDescription().setText("Accumulated words per month");
            lineChart.getAxisLeft().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            lineChart.getXAxis().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            lineChart.getLegend().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            lineChart.getDescription().setTextColor(MyApp.DEFAULT_TEXT_COLOR);
            // disable tap to make the marker appear
            ((LineData) lineChart.getData()).setHighlightEnabled(false);

            lineChart.invalidate();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof StatsActivity) {
                statsActivity = (StatsActivity) context;
            }
        }
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible tab reach RESUMED; the others
     * stop at STARTED. STARTED is still enough for their LiveData observers to receive updates.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                return SectionTotalsFragment.newInstance();
            } else if (position == 1) {
                return SectionDailyFragment.newInstance();
            } else if (position == 2) {
                return SectionWeeklyFragment.newInstance();
            } else if (position == 3) {
                return SectionMonthlyFragment.newInstance();
            }
            return SectionTotalsFragment.newInstance();
        }

        @Override
        public int getCount() {
            return MAX_TABS;
        }
    }

}

/*
 * Robolectric tests for the statistics screen. Each test resets the app's singletons, installs the
 * data files and adds six words with fixed creation and change days. It then opens StatsActivity
 * and polls with waitFor until background loading has filled the totals, the period tables and the
 * charts. The helpers read a table tab's rows as space-separated text, and a row counts as met
 * when its background is the green colour. Two tests change static state
 * (StatsActivity.MAX_DAYS_DAILY_GRAPH, and the goal frequency in MyApp and the preferences).
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.activities.StatsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    /**
     * Moves the current calendar date back by whole days and keeps the clock time, so 3 gives the
     * same time three days earlier.
     */
    static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    /**
     * The change date is null when changedDaysAgo is null, and only a mastered word also gets it
     * in the later constructor slot. The insert runs through TestStore.off, on a worker thread.
     */
    static void addWord(String name, int createdDaysAgo, int status, Integer changedDaysAgo) throws Exception {
        Date changed = changedDaysAgo == null ? null : daysAgo(changedDaysAgo);
        off(() -> MyApp.getInstance().getRepository().addWord(new WordEntity(name, null, daysAgo(createdDaysAgo),
                changed, null, status == Util.WORD_STATUS_MASTERED ? changed : null, 0, null, 0, status)));
    }

    @Before
    public void setUp() throws Exception {
        // The singletons are closed and cleared before the data files are installed, so that the
        // words below go into this test's own database.
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        // The fixture is cat and dog, new and created today; run, new and created yesterday; go,
        // learning, and eat, mastered, both created three days ago and changed today; and book,
        // mastered, created three days ago and changed yesterday.
        addWord("cat", 0, Util.WORD_STATUS_NEW, null);
        addWord("dog", 0, Util.WORD_STATUS_NEW, null);
        addWord("run", 1, Util.WORD_STATUS_NEW, null);
        addWord("go", 3, Util.WORD_STATUS_LEARNING, 0);
        addWord("eat", 3, Util.WORD_STATUS_MASTERED, 0);
        addWord("book", 3, Util.WORD_STATUS_MASTERED, 1);
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(StatsActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    // The rows of a period tab's table: period, created, learning, advanced, mastered.
    private static String rows(View tab) throws InterruptedException {
        // The rows are read only after the adapter has items. Laying the list out at 2000 px tall
        // makes it create child views, and only laid-out children are read.
        RecyclerView table = tab.findViewById(R.id.rv_stats);
        waitFor(() -> table.getAdapter() != null && table.getAdapter().getItemCount() > 0);
        TestStore.layOut(table, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            rows.append(text(row, R.id.tv_year_month)).append(' ').append(text(row, R.id.tv_total_count_created)).append(' ')
                    .append(text(row, R.id.tv_total_count_learning)).append(' ').append(text(row, R.id.tv_total_count_advanced)).append(' ')
                    .append(text(row, R.id.tv_total_count_mastered))
                    .append(met(row.findViewById(R.id.layoutStatsRowContainer)) ? " met" : "").append('\n');
        }
        return rows.toString();
    }

    // A row whose goal was met is green.
    private static boolean met(View row) {
        // A background that is not a ColorDrawable counts as not met.
        return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor()
                == ContextCompat.getColor(row.getContext(), R.color.md_green_400);
    }

    private static String day(int daysAgo) {
        // Uses the default locale's short date style, the form the daily rows are compared in.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(daysAgo(daysAgo));
    }

    private static View tab(StatsActivity activity, int chartId) {
        // Two parents up from the chart is the view that also holds that period's table, so this
        // depends on the layout's nesting.
        return (View) activity.findViewById(chartId).getParent().getParent();
    }

    @Test
    public void totalsCountTheWordsByLevelAndDay() throws Exception {
        // Waiting for the total of 6 makes sure the counts have loaded before the other totals are
        // compared.
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.tv_total_words).equals("6"));
        // The totals are new 3 (cat, dog, run), learning 1 (go), advanced 0 and mastered 2 (eat,
        // book).
        assertEquals("3 1 0 2", text(activity, R.id.tv_total_words_new) + " " + text(activity, R.id.tv_total_words_learning) + " "
                + text(activity, R.id.tv_total_words_advanced) + " " + text(activity, R.id.tv_total_words_mastered));
        // Today's counts are 2 new (cat, dog), 1 learning (go) and 1 mastered (eat). Yesterday's
        // are run created and book mastered.
        assertEquals("2 1 0 1", text(activity, R.id.tv_total_words_new_today) + " " + text(activity, R.id.tv_total_words_learning_today) + " "
                + text(activity, R.id.tv_total_words_advanced_today) + " " + text(activity, R.id.tv_total_words_mastered_today));
        assertEquals("1 0 0 1", text(activity, R.id.tv_total_words_new_yesterday) + " " + text(activity, R.id.tv_total_words_learning_yesterday) + " "
                + text(activity, R.id.tv_total_words_advanced_yesterday) + " " + text(activity, R.id.tv_total_words_mastered_yesterday));
    }

    @Test
    public void periodTabsShowTheirRowsAndCharts() throws Exception {
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        String daily = rows(tab(activity, R.id.chartDay));
        // Two days ago has no words, but it still has a row of zeros. Three days ago has the three
        // words created then and no mastered word, so it is not met.
        assertEquals(day(0) + " 2 1 0 1 met\n" + day(1) + " 1 0 0 1 met\n" + day(2) + " 0 0 0 0\n" + day(3) + " 3 0 0 0\n", daily);
        // The month table is expected to have a single row, labelled with the current month in US
        // English, that counts all six words.
        assertEquals(new SimpleDateFormat("MMM-yyyy", Locale.US).format(new Date()) + " 6 1 0 2\n", rows(tab(activity, R.id.chartMonth)));
        int weeklyCreated = 0;
        // The week boundaries vary with the day the test runs, so only the sum of the created
        // column across weeks is checked.
        for (String week : rows(tab(activity, R.id.chartWeek)).split("\n")) weeklyCreated += Integer.parseInt(week.split(" ")[1]);
        assertEquals(6, weeklyCreated);

        LineChart chart = activity.findViewById(R.id.chartDay);
        waitFor(() -> chart.getData() != null);
        // There are four data sets, the first labelled New, each with one entry per day from three
        // days ago to today.
        assertEquals(4, chart.getData().getDataSets().size());
        assertEquals("New", chart.getData().getDataSets().get(0).getLabel());
        assertEquals(4, chart.getData().getDataSets().get(0).getEntries().size());

        // The table button hides the daily chart and shows the graph button, and the graph button
        // brings the charts back.
        activity.findViewById(R.id.imageButtonTableView).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutChartDay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonGraphView).getVisibility());
        activity.findViewById(R.id.imageButtonGraphView).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutChartMonth).getVisibility());

        // With fewer chart days than data days, each plotted day sits at its own date.
        StatsActivity.MAX_DAYS_DAILY_GRAPH = 2;
        // MAX_DAYS_DAILY_GRAPH is static, so the finally block sets it back to 100 and later tests
        // don't inherit the narrow value.
        try {
            StatsActivity narrow = Robolectric.buildActivity(StatsActivity.class).setup().get();
            LineChart narrowChart = narrow.findViewById(R.id.chartDay);
            waitFor(() -> narrowChart.getData() != null);
            Entry first = narrowChart.getData().getDataSets().get(0).getEntries().get(0);
            // With two chart days, the first plotted entry is yesterday, and its x value formats
            // back to yesterday's date.
            assertEquals(day(1), narrowChart.getXAxis().getValueFormatter().getFormattedValue(first.getX()));
        } finally {
            StatsActivity.MAX_DAYS_DAILY_GRAPH = 100;
        }
    }

    @Test
    public void changedGoalIsSavedAndShowsInTheDailyRows() throws Exception {
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        // Before the change, the goal progress counter reads 1/1.
        waitFor(() -> text(activity, R.id.tvGoalProgressCount).equals("1/1"));
        activity.findViewById(R.id.btnChangeGoals).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSetGoals).getVisibility());
        ((Spinner) activity.findViewById(R.id.spinnerGoalsFrequency)).setSelection(1);
        activity.findViewById(R.id.btnSaveGoal).performClick();
        assertEquals(2, MyApp.goalFrequency);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("goalFrequency", 0));
        // With a goal of 2, today's single count shows 1/2, and no daily row stays green. The rows
        // are re-read on each poll because the table reloads, and InterruptedException is wrapped
        // because a BooleanSupplier cannot throw it.
        waitFor(() -> text(activity, R.id.tvGoalProgressCount).equals("1/2"));
        waitFor(() -> {
            try {
                return !rows(tab(activity, R.id.chartDay)).contains("met");
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

        // With nothing done today, the progress is 0, whatever the latest day mastered.
        DataRepository repository = MyApp.getInstance().getRepository();
        // Deleting every word touched today leaves only run and book, both from yesterday.
        for (String name : new String[]{"cat", "dog", "go", "eat"}) off(() -> repository.deleteWord(repository.getWordByName(name)));
        StatsActivity later = Robolectric.buildActivity(StatsActivity.class).setup().get();
        // A new page gets the goal of 2 from the earlier save and shows 0/2, even though book was
        // mastered yesterday.
        waitFor(() -> text(later, R.id.tvGoalProgressCount).equals("0/2"));
    }
}

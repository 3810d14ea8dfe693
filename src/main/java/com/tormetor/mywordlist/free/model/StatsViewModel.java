/*
 * Exposes word-count statistics as LiveData for a stats screen. The constructor asks the app's
 * repository once for each figure and keeps the returned LiveData objects in final public fields.
 * Observers then receive whatever values those repository streams emit. The view model holds no
 * other state and performs no work after construction.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.DateCountEntity;

import java.util.List;

public class StatsViewModel extends AndroidViewModel
{
    //stats
     public final LiveData<Integer> totalWords;
    public final LiveData<Integer> totalNew;
    public final LiveData<Integer> totalLearning;
    public final LiveData<Integer> totalAdvanced;
    public final LiveData<Integer> totalMastered;
    public final LiveData<Integer> totalNewToday;
    public final LiveData<Integer> totalLearningToday;
    public final LiveData<Integer> totalAdvancedToday;
    public final LiveData<Integer> totalMasteredToday;
    public final LiveData<Integer> totalNewYesterday;
    public final LiveData<Integer> totalLearningYesterday;
    public final LiveData<Integer> totalAdvancedYesterday;
    public final LiveData<Integer> totalMasteredYesterday;
    public final LiveData<List<DateCountEntity>> totalCountByMonth;
    public final LiveData<List<DateCountEntity>> totalCountByWeek;
    public final LiveData<List<DateCountEntity>> totalCountByDay;


    public StatsViewModel(Application application)
    {
        // Must run before the fields are assigned. AndroidViewModel keeps the application
        // reference from this call.
        super(application);

        //initialize repository
        DataRepository mRepository = ((MyApp) application.getApplicationContext()).getRepository();

        //get stats
        totalWords = mRepository.getTotalCount();
        // Statuses are passed as the literals 1 to 4 (new, learning, advanced, mastered by field
        // name). They must match the status numbers the repository stores.
        totalNew = mRepository.getTotalCountByStatus(1);
        totalLearning = mRepository.getTotalCountByStatus(2);
        totalAdvanced = mRepository.getTotalCountByStatus(3);
        totalMastered = mRepository.getTotalCountByStatus(4);
        // "New" today and yesterday come from creation-date queries rather than a status-update
        // query, unlike learning and advanced.
        totalNewToday = mRepository.getTotalCountCreatedToday();
        totalNewYesterday = mRepository.getTotalCountCreatedYesterday();
        // Learning and advanced daily counts use the status-update queries with statuses 2 and 3.
        totalLearningToday = mRepository.getTotalCountByStatusUpdatedToday(2);
        totalLearningYesterday = mRepository.getTotalCountByStatusUpdatedYesterday(2);
        totalAdvancedToday = mRepository.getTotalCountByStatusUpdatedToday(3);
        totalAdvancedYesterday = mRepository.getTotalCountByStatusUpdatedYesterday(3);
        // Mastered daily counts have their own repository methods rather than the status-update
        // query with status 4.
        totalMasteredToday = mRepository.getTotalCountMasteredToday();
        totalMasteredYesterday = mRepository.getTotalCountMasteredYesterday();
        // Each list holds DateCountEntity rows grouped by month, week or day of creation, for
        // charting.
        totalCountByMonth = mRepository.getTotalCountCreatedByMonth();
        totalCountByWeek = mRepository.getTotalCountCreatedByWeek();
        totalCountByDay = mRepository.getTotalCountCreatedByDay();

    }




}

/*
 * Publishes, as LiveData, the repository matches for a list of words, looked up once by a
 * background task that the constructor starts. Words are queried in batches of
 * MyApp.MAX_BATCH_SIZE_VARIABLES_SQL, leaving out the word states the user has switched off in
 * MyApp, and the combined results are set on the main thread.
 */
package com.tormetor.mywordlist.free;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.StringValuePairEntity;

import java.util.ArrayList;
import java.util.List;

public class InflectionLiveData extends LiveData<List<StringValuePairEntity>>  {

	public InflectionLiveData(Context context, List<String> inFile) {
		// The context itself must be the MyApp application, because it is cast directly without
		// getApplicationContext.
		loadData(((MyApp)context).getRepository(), inFile);
	}

	public void loadData(DataRepository mRepository, List<String> inFile) {
		new InflectionLiveData.MyTask().execute(mRepository, inFile);
	}

	/**
	 * Non-static so that onPostExecute can call setValue on the enclosing LiveData.
	 */
	private class MyTask extends AsyncTask<Object, Void, List<StringValuePairEntity>> {

		@Override
		protected List<StringValuePairEntity> doInBackground(Object...params)
		{
			DataRepository mRepository = (DataRepository)params[0];
			List<String> inFile = (List<String>)params[1];

			int count = 0;
			List<String> batch = new ArrayList<>();

			List<StringValuePairEntity> accum = new ArrayList<>();

			// word states (1 to 4) that the user chose to leave out
			List<Integer> excludedStatusIds = new ArrayList<>();

			if (MyApp.excludeNewWords) {
				excludedStatusIds.add(Util.WORD_STATUS_NEW);
			}

			if (MyApp.excludeLearningWords) {
				excludedStatusIds.add(Util.WORD_STATUS_LEARNING);
			}

			if (MyApp.excludeAdvancedWords) {
				excludedStatusIds.add(Util.WORD_STATUS_ADVANCED);
			}

			if (MyApp.excludeMasteredWords) {
				excludedStatusIds.add(Util.WORD_STATUS_MASTERED);
			}

			// With a batch size of N and 2N + 3 words, three queries run, with N, N and 3 words;
			// an empty list runs no query and publishes an empty list.
			for (String word : inFile) {
				batch.add(word);
				count++;

				if (count % MyApp.MAX_BATCH_SIZE_VARIABLES_SQL == 0 && count != 0){
					accum.addAll(mRepository.findWordsInList(batch, excludedStatusIds));
					// Clearing after each full batch keeps every query within the batch size.
					batch.clear();
				}
			}

			if (count % MyApp.MAX_BATCH_SIZE_VARIABLES_SQL != 0) {
				accum.addAll(mRepository.findWordsInList(batch, excludedStatusIds));
			}

			return accum;
		}

		@Override
		protected void onPostExecute(List<StringValuePairEntity> result)
		{
			setValue(result);
		}
	}

}

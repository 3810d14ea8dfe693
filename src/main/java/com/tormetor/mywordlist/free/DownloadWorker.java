/*
 * Runs two jobs off the main thread through an AsyncTask. One downloads a URL to a local file,
 * with retries. The other loads "word|number" lines from a file into a temporary dictionary table,
 * then moves them into the dictionary through DataRepository. Each public call starts a new
 * DownloadWorkerAsyncTask, which gets this worker as both its completion listener and its progress
 * listener. The task reports progress and its final TaskStatus on the main thread, and the worker
 * passes them, tagged with the task name, to the registered listeners; when no listener is set,
 * the callback is dropped.
 */
package com.tormetor.mywordlist.free;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.TempDictWordEntity;
import com.tormetor.mywordlist.free.model.TaskStatus;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;
import com.tormetor.mywordlist.free.ui.OnTaskProgressUpdated;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWorker implements OnTaskCompleted, OnTaskProgressUpdated {

    private OnTaskCompletedListener mTaskCompletedListener;
    private OnTaskProgressUpdatedListener mTaskProgressUpdated;

    /**
     * Set only by the Context constructor; the no-argument constructor leaves it null, so
     * insertDictWordRecordsFromFile needs an instance built with a Context.
     */
    private DataRepository mRepository;

    public void setOnTaskProgressUpdatedListener(OnTaskProgressUpdatedListener listener) {
        mTaskProgressUpdated = listener;
    }

    public void setOnTaskCompletedListener(OnTaskCompletedListener listener) {
        mTaskCompletedListener = listener;
    }

    public DownloadWorker(){
    }

    /**
     * The application object must be a MyApp or the cast fails; the repository is fetched once
     * here and handed to each insert task.
     */
    public DownloadWorker(Context context){
        this.mRepository = ((MyApp)context.getApplicationContext()).getRepository();
    }

    /**
     * The task name string selects the branch in doInBackground and is echoed back in every
     * callback; downloadType comes back as resultId only when the download succeeds.
     */
    public void downloadFile(String sourceUrl, String destinationFile, int downloadType) {
        new DownloadWorker.DownloadWorkerAsyncTask(this, this).execute("downloadFile", sourceUrl, destinationFile, downloadType);
    }

    /**
     * Progress for this job counts the records added so far.
     */
    public void insertDictWordRecordsFromFile(String filePath){
        new DownloadWorker.DownloadWorkerAsyncTask(this, this).execute("insertDictWordRecordsFromFile", filePath, this.mRepository);
    }

    /*
     * Send task result back to the registered listener
     * implements onTaskCompleted.onTaskCompleted()
     */
    @Override
    public void onTaskCompleted(String task, TaskStatus taskResult) {
        if (mTaskCompletedListener != null) {
            mTaskCompletedListener.onTaskCompleted(task, taskResult);
        }
    }

    /**
     * Called on the main thread by the task's onProgressUpdate; for downloads the value is the
     * running byte total, for inserts the running record count.
     */
    @Override
    public void OnTaskProgressUpdated(String task, Integer progress) {
        if (mTaskProgressUpdated != null) {
            mTaskProgressUpdated.OnTaskProgressUpdated(task, progress);
        }
    }

    /*
     * AsyncTask calls onTaskCompleted when it is completed
     */
    public static class DownloadWorkerAsyncTask extends AsyncTask<Object, Integer, TaskStatus> {

        /**
         * Set at the start of doInBackground and read afterwards by onPostExecute and
         * onProgressUpdate to tag their callbacks.
         */
        String task;

        private final static String TAG = "MWL";

        private OnTaskCompleted listener;

        private OnTaskProgressUpdated onTaskProgressUpdatedListener;

        DownloadWorkerAsyncTask(OnTaskCompleted listener, OnTaskProgressUpdated onTaskProgressUpdatedListener) {
            this.listener = listener;
            this.onTaskProgressUpdatedListener = onTaskProgressUpdatedListener;
        }

        //perform background data access and/or computations
        protected TaskStatus doInBackground(Object... params) {
            task = (String) params[0];
            TaskStatus result = new TaskStatus();

            // Parameters for this branch are [1] the source URL, [2] the destination path and [3]
            // an Integer download type.
            if (task.equals("downloadFile")) {
                boolean downloaded = false;
                // Only a thrown exception leads to another try; a non-200 reply, a cancel or a
                // success returns at once, so at most five connections are made.
                int attempts = 0;

                //keep trying until you get a result or you reach the max attempts
                while (!downloaded && attempts < 5) {
                    attempts++;

                    int count;
                    HttpURLConnection c = null;
                    long total = 0;
                    String sourceUrl = (String) params[1];
                    String destinationFile = (String) params[2];
                    URL url;
                    File file = new File(destinationFile);

                    int downloadType = (int) params[3];

                    // Stored before connecting so that every returned status, failed or not,
                    // carries the destination path.
                    result.result = destinationFile;

                    InputStream in = null;
                    OutputStream out = null;

                    try {

                        url = new URL(sourceUrl);
                        c = (HttpURLConnection) url.openConnection();

                        c.connect();

                        // Any status other than 200 ends the job without a retry, with the code
                        // and message in errorMessage.
                        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            result.success = false;
                            result.errorMessage = "Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage();
                            return result;
                        } else {

                            in = c.getInputStream();
                            out = new FileOutputStream(file);

                            byte[] data = new byte[4096];

                            // Reads up to 4096 bytes at a time until the stream returns -1 at its
                            // end.
                            while ((count = in.read(data)) != -1) {
                                // allow canceling
                                if (isCancelled()) {
                                    in.close();
                                    result.success = false;
                                    result.errorMessage = "Download canceled";
                                    return result;
                                }
                                total += count;

                                // Progress is the cumulative byte count, not a percentage: reads
                                // of 4096, 4096 and 1000 bytes publish 4096, 8192 and 9192.
                                publishProgress((int) total);
                                out.write(data, 0, count);
                            }

                            result.success = true;
                            result.resultId = downloadType;

                            Log.d(TAG, "completed file download");

                            return result;
                        }

                    } catch (Exception e) {
                        // A failure while connecting, reading or writing lands here; the 5 second
                        // pause comes before the next attempt, and also after the fifth attempt
                        // before the loop ends.
                        Log.d(TAG, "error, sleeping: " + e.getMessage());

                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }

                        // Each failed attempt overwrites the message, so only the last exception's
                        // text is reported.
                        result.success = false;
                        result.errorMessage = e.toString();

                    } finally {

                        // Runs on every exit from an attempt, including the early returns, so the
                        // file stream and the connection are released before the next try or the
                        // callback.
                        try {
                            if (out != null)
                                out.close();
                            if (in != null)
                                in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (c != null)
                            c.disconnect();
                    }
                }

                // Reached only after five attempts that all threw.
                return result;
            }

            if (task.equals("insertDictWordRecordsFromFile")) {

                // Parameters for this branch are [1] the source file path and [2] the
                // DataRepository passed by insertDictWordRecordsFromFile.
                String filePath = (String) params[1];
                DataRepository mRepository = (DataRepository)params[2];

                try (BufferedReader br = new BufferedReader(new FileReader(new File(filePath)));) {
                    int progressCount = 0;

                    String line;
                    while ((line = br.readLine()) != null) {
                        // The -1 limit keeps trailing empty fields: "cat|7" splits into two parts
                        // and is stored, "cat|7|x" splits into three and is skipped, and a line
                        // with no bar gives one part and is skipped.
                        String[] elements = line.split("\\|", -1);

                        if (elements.length == 2) {
                            String word = elements[0];
                            String sortOrder = elements[1];

                            // A sort order that is not a whole number, such as the empty second
                            // field of "cat|", throws NumberFormatException, which ends the loop
                            // and fails the whole job.
                            TempDictWordEntity dwEntity = new TempDictWordEntity(word, Integer.valueOf(sortOrder));
                            mRepository.addTempWordToDictionary(dwEntity);

                            progressCount++;
                            publishProgress(progressCount);
                        }

                    } // end while
                    // Runs once, after the whole file has been read, and is not reached if any
                    // line threw.
                    mRepository.addWordsToDictionaryFromTempTable();

                } catch (Exception e) {
                    // Any failure here, whether opening the file, parsing a line or a repository
                    // call, is reported with the same fixed message and without the original
                    // cause.
                    try {
                        throw new Exception("An error occurred inserting records in DictWords table.");
                    } catch (Exception ex) {
                        result.success = false;
                        result.errorMessage = "An error occurred inserting records in DictWords table";
                    }
                }
            }

            // Also returned unchanged for a task name that matches neither branch.
            return result;
        }

        protected void onPostExecute(TaskStatus result) {
            listener.onTaskCompleted(task, result);
        }

        /*
         * Runs on the UI thread after AsyncTask.publishProgress
         * and forwards the progress to DownloadWorker.OnTaskProgressUpdated()
         */
        protected void onProgressUpdate(Integer... progress) {
            onTaskProgressUpdatedListener.OnTaskProgressUpdated(task, progress[0]);
        }
    }

    public interface OnTaskCompletedListener {
        void onTaskCompleted(String task, TaskStatus taskResult);
    }

    /**
     * Progress values are raw counts, so a caller that wants a percentage must know the expected
     * total itself.
     */
    public interface OnTaskProgressUpdatedListener {
        void OnTaskProgressUpdated(String task, Integer progress);
    }
}

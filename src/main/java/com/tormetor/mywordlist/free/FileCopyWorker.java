/*
 * Unpacks a zip archive from obbDir into that same folder, then moves its contents into place: the
 * database file and five data files named by MyApp constants. After that the folder is emptied.
 * copyFiles starts a FileCopyWorkerAsyncTask with this worker as its completion and progress
 * listener. The task runs deleteOldAssets, unZip, copyDatabaseAsset, each copyAsset call and
 * deleteFilesInObbFolder in that order, and any failure becomes one exception whose message ends
 * up in the TaskStatus. Progress comes from the task's progressCount, a running total raised by a
 * fixed step before each step, and the worker forwards it and the final status to registered
 * listeners on the main thread.
 */
package com.tormetor.mywordlist.free;

import android.os.AsyncTask;

import com.tormetor.mywordlist.free.model.TaskStatus;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;
import com.tormetor.mywordlist.free.ui.OnTaskProgressSetMax;
import com.tormetor.mywordlist.free.ui.OnTaskProgressUpdated;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileCopyWorker implements OnTaskCompleted, OnTaskProgressUpdated, OnTaskProgressSetMax {
    private OnTaskCompletedListener mTaskCompletedListener;

    private OnTaskProgressUpdatedListener mTaskProgressUpdated;
    /**
     * Read only by OnTaskProgressSetMax, which does nothing while the field is null.
     */
    private OnTaskProgressSetMaxListener mTaskProgressSetMax;

    public void setOnTaskProgressUpdatedListener(OnTaskProgressUpdatedListener listener) {
        this.mTaskProgressUpdated = listener;
    }

    public void setOnTaskCompletedListener(OnTaskCompletedListener listener) {
        this.mTaskCompletedListener = listener;
    }

    /**
     * The argument order matches the params indexes 1 to 9 read in doInBackground, so the two must
     * change together.
     */
    public void copyFiles(File obbDir, String obbFileName, File defFile, File defXFile, File wordXFile, File wordFile, File extFileDir, File dbFile, File sentFile) {
        new FileCopyWorker.FileCopyWorkerAsyncTask(this, this).execute("copyFiles", obbDir, obbFileName, defFile, defXFile, wordXFile, wordFile, extFileDir, dbFile, sentFile);
    }

    /*
     * Send task result back to the registered listener
     * implements onTaskCompleted.onTaskCompleted()
     */
    public void onTaskCompleted(String task, TaskStatus result) {
        if(mTaskCompletedListener != null) {
            mTaskCompletedListener.onTaskCompleted(task, result);
        }
    }

    /**
     * Called on the main thread from the task's onProgressUpdate.
     */
    public void OnTaskProgressUpdated(String task, Integer progress) {
        if(mTaskProgressUpdated != null) {
            mTaskProgressUpdated.OnTaskProgressUpdated(task, progress);
        }
    }

    public void OnTaskProgressSetMax(String task, Integer progress) {
        if (mTaskProgressSetMax != null) {
            mTaskProgressSetMax.OnTaskProgressSetMax(task, progress);
        }
    }

    /*
     * AsyncTask calls onTaskCompleted when it is completed
     */
    public static class FileCopyWorkerAsyncTask extends AsyncTask<Object, Integer, TaskStatus> {
        File obbDir;
        String obbFileName;
        File defFile;
        File defXFile;
        File wordXFile;
        File wordFile;
        File extFileDir;
        File dbFile;
        File sentFile;

        String task;
        /**
         * Shared by unZip and copyFiles, so the value published after unpacking depends on how
         * many entries the archive holds.
         */
        int progressCount = 0;

        private OnTaskCompleted listener;
        private OnTaskProgressUpdated onTaskProgressUpdatedListener;


        FileCopyWorkerAsyncTask(OnTaskCompleted listener, OnTaskProgressUpdated onTaskProgressUpdatedListener) {
            this.listener = listener;
            this.onTaskProgressUpdatedListener = onTaskProgressUpdatedListener;
        }

        //perform background data access and/or computations
        protected TaskStatus doInBackground(Object... params) {
             // On the "copyFiles" path success keeps the value the TaskStatus constructor gave it;
             // only failures write to it here.
             TaskStatus result = new TaskStatus();

            task = (String)params[0];
            obbDir = (File)params[1];
            obbFileName = (String)params[2];
            defFile = (File)params[3];
            defXFile = (File)params[4];
            wordXFile = (File)params[5];
            wordFile = (File)params[6];
            extFileDir = (File)params[7];
            dbFile = (File)params[8];
            sentFile = (File)params[9];

            try {
                // A task name other than "copyFiles" runs no work and falls through to the failure
                // return with no message.
                if (task.equals("copyFiles")) {
                    copyFiles();
                    return result;
                }
            } catch (Exception e) {
                result.success = false;
                result.errorMessage = e.getMessage();
                return result;
            }

            result.success = false;
            return result;
        }


        private void copyFiles() throws Exception {
            try {
               deleteOldAssets();
               // Entries are unpacked into obbDir itself, the folder that the later copy steps
               // read from.
               int unzipResult = unZip(obbDir.getAbsolutePath(), obbFileName);

                    // Each publish comes before its step, so the value reached shows which step is
                    // running; with a six-entry archive unZip ends at 60 and the steps then
                    // publish 70, 80, 85, 90, 95, 105 and 115.
                    if(unzipResult == 1) {
                        publishProgress(progressCount += 10);
                        copyDatabaseAsset();

                        publishProgress(progressCount += 10);
                        copyAsset(MyApp.DEF_FILE_NAME);

                        publishProgress(progressCount += 5);
                        copyAsset(MyApp.DEF_X_FILE_NAME);

                        publishProgress(progressCount += 5);
                        copyAsset(MyApp.WORD_FILE_NAME);

                        publishProgress(progressCount += 5);
                        copyAsset(MyApp.WORD_X_FILE_NAME);

                        publishProgress(progressCount += 10);
                        copyAsset(MyApp.SENT_FILE_NAME);

                        publishProgress(progressCount += 10);
                        deleteFilesInObbFolder();

                    } else if (unzipResult == 2) {
                        throw new Exception("OBB expansion file is invalid or corrupt. Make sure you have 200MB of storage space available. Try uninstalling and reinstalling the app. ");
                    } else if (unzipResult == 3) {
                        throw new Exception("An unknown error occurred. Make sure you have 200MB of storage space available. Try uninstalling and reinstalling the app. ");
                    } else if (unzipResult == 4) {
                        throw new Exception("The OBB expansion file was not found. Make sure you have 200MB of storage space available. Try uninstalling and reinstalling the app. ");
                    } else if (unzipResult == 0) {
                        // unZip returns code 0 for any IOException other than EOFException and
                        // FileNotFoundException.
                        throw new Exception("There is not enough storage space to proceed with the update. Please free up 200 MB of storage space and open the app again. ");
                    }

           } catch (Exception e) {
                // Every message, including those from copyAsset and copyDatabaseAsset, gets this
                // prefix, so a missing archive reads "There was an error updating the data files:
                // The OBB expansion file was not found. ...".
                throw new Exception("There was an error updating the data files: " + e.getMessage());
           }
        }


        private void deleteOldAssets() {
            // listFiles returns null when extFileDir is missing or not a folder; the loop then
            // throws, and copyFiles reports that as a failure.
            File extFiles[] = extFileDir.listFiles();

            for (File file : extFiles) {
                // The old ".dat" files must go first because copyAsset leaves any existing
                // destination untouched, so only removed files get fresh copies.
                if(file.getName().endsWith(".dat")) {
                    file.delete();
                }
            }
        }

        private void deleteFilesInObbFolder() {

            // Deletes the archive and any unpacked files still here; File.delete does not remove a
            // folder that still holds files, and a null listing throws as in deleteOldAssets.
            File[] files = obbDir.listFiles();

            for (File file : files) {
                file.delete();
            }
        }


        private void copyAsset(String filename) throws Exception {
            try{
                File outFile = new File(extFileDir,filename);

                // When the destination already exists, nothing is copied and the source stays in
                // obbDir until deleteFilesInObbFolder removes it.
                if (!outFile.exists()) {
                    InputStream in = null;
                    OutputStream out = null;

                    File inFile = new File(obbDir, filename);
                    in = new FileInputStream(inFile);

                    out = new FileOutputStream(outFile);
                    // Both streams are closed even when the copy fails, before the exception is
                    // wrapped below.
                    try {
                        copyFile(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                    // The source is deleted only after a complete copy; a failed copy leaves it in
                    // obbDir.
                    inFile.delete();
                }

            } catch(Exception e) {

                throw new Exception("Cannot copy asset file. " + filename + " " + e.getMessage());
            }
        }


        private void copyDatabaseAsset() throws Exception {
            try {

                // An existing database is never replaced, so isNewDB is set only when a copy
                // actually happens.
                if (!dbFile.exists()) {
                    File dbFolder = new File(dbFile.getParent());
                    if (!dbFolder.exists()) {
                        boolean result = dbFolder.mkdirs();
                        if (!result) {
                            throw new Exception("Cannot create databases file folder. ");
                        }
                    }

                    InputStream in = null;
                    OutputStream out = null;
                    // The database is read from the fixed name "dataenc.db" in obbDir, not from a
                    // MyApp constant.
                    File inFile = new File(obbDir, "dataenc.db");

                    in = new FileInputStream(inFile);
                    out = new FileOutputStream(dbFile);
                    try {
                        copyFile(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }

                    // Set after the copy finishes and before the source is deleted, so a failed
                    // copy never raises the flag.
                    MyApp.isNewDB = true;
                    inFile.delete();
                }

            } catch(Exception e) {
                // Only a copy that was started can fail here, so a partly written database is
                // deleted and the next run copies it again.
                dbFile.delete();
                throw new Exception("Cannot copy database file. " + e.getMessage());
            }
        }


        /**
         * Leaves both streams open; each caller closes them in its own finally block.
         */
        private void copyFile(InputStream in, OutputStream out) throws IOException {
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
        }


        /**
         * Returns 1 on success, 2 when the stream ends early (EOFException), 4 when a file cannot
         * be opened (FileNotFoundException), 0 for other I/O errors, and 3 for anything else,
         * including an entry refused by entryFile.
         */
        private int unZip(String path, String zipname) {
            InputStream is = null;
            ZipInputStream zis = null;

            try {
                    String filename;
                    is = new FileInputStream(new File(path, zipname).toString());

                    zis = new ZipInputStream(new BufferedInputStream(is));
                    ZipEntry ze;
                    byte[] buffer = new byte[1024];
                    int count;

                    while ((ze = zis.getNextEntry()) != null)
                    {
                        // Every entry, folders included, adds 10 to the progress total.
                        publishProgress(progressCount += 10);

                        // write to file
                        filename = ze.getName();

                        // Need to create directories if not exists, or
                        // it will generate an Exception...
                        if (ze.isDirectory()) {
                            // Folder entries are created along with any missing parents, so later
                            // file entries inside them can be opened.
                            File fmd = entryFile(path, filename);
                            fmd.mkdirs();
                            continue;
                        }

                        // A file entry whose folder was not created by an earlier folder entry
                        // makes this throw FileNotFoundException, which also gives 4.
                        FileOutputStream fout = new FileOutputStream(entryFile(path, filename).toString());

                        // read the zip entry and write it out
                        try {
                            // zis.read returns -1 at the end of the current entry, not at the end
                            // of the archive.
                            while ((count = zis.read(buffer)) != -1)
                            {
                                fout.write(buffer, 0, count);
                            }
                        } finally {
                            fout.close();
                        }
                        zis.closeEntry();
                    }

                    zis.close();
            }
            catch (EOFException e) {
                // EOFException and FileNotFoundException both extend IOException, so their
                // handlers must come before the general one to be reached.
                return 2;
            }
            catch (FileNotFoundException e) {
                return 4;
            }
            catch(IOException e)
            {
                return 0;
            } catch (Exception e) {
                return 3;
            } finally {
                try {
                    // Closing the ZipInputStream also closes the buffered and file streams it
                    // wraps; is is closed directly only when the zip stream was never created.
                    if (zis != null) zis.close();
                    else if (is != null) is.close();
                } catch (IOException e) {
                    // Nothing more can be done with a stream that does not close.
                }
            }

            return 1;
        }

        private File entryFile(String path, String filename) throws IOException {
            File target = new File(path, filename);
            // The separator is appended so that a sibling folder sharing the prefix fails the
            // check: with base "/x/obb", the entry "../obb2/a" resolves to "/x/obb2/a", which
            // starts with "/x/obb" but not with "/x/obb/".
            String basePath = new File(path).getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(basePath)) {
                // An entry such as "../a" that resolves outside path is refused here, and unZip
                // turns that into result 3.
                throw new IllegalStateException("Zip entry is outside the target folder: " + filename);
            }
            return target;
        }

        //Called when the background task is complete. Result is from doInBackground
        protected void onPostExecute(TaskStatus result)
        {
            // Runs on the main thread with the status doInBackground returned.
            listener.onTaskCompleted(task, result);
        }

        /*
         * Runs on the UI thread after AsyncTask.publishProgress
         * and forwards the progress to FileCopyWorker.OnTaskProgressUpdated()
         */
        protected void onProgressUpdate(Integer... progress)
        {
            onTaskProgressUpdatedListener.OnTaskProgressUpdated(task, progress[0]);
        }
    }

    public interface OnTaskCompletedListener {
        void onTaskCompleted(String task, TaskStatus taskResult);
    }

    public interface OnTaskProgressUpdatedListener {
        void OnTaskProgressUpdated(String task, Integer progress);
    }

    /**
     * Receives a maximum progress value through OnTaskProgressSetMax.
     */
    public interface OnTaskProgressSetMaxListener {
        void OnTaskProgressSetMax(String task, Integer max);
    }

}

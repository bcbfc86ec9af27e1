/*
 * Building a DownloadTask starts a background HTTP GET of the given URL right away and writes the
 * response body to a fixed file in the app's cache directory. The inner AsyncTask does the network
 * and file work, calls the listener's onDownloadCompleted on the background thread, and on failure
 * clears its file reference. onPostExecute checks that reference on the main thread to show an
 * error toast. The outer fields are read by the inner task, so the constructor assigns them before
 * calling execute.
 */
package com.zalvozo.apg.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalvozo.apg.R;
import com.zalvozo.api.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

    private static final String TAG = DownloadTask.class.getSimpleName();
    private Context mContext;
    private String downloadURL = "";
    private String downloadFileName = "";
    private DownloadingTask mDownloadingTask;
    private DownloadHelperListener mDownloadHelperListener;

    public interface DownloadHelperListener{
        void onDownloadCompleted();
    }

    /**
     * The context is held for the whole download: the background step uses it for the cache
     * directory and the post step uses it to show the toast.
     */
    public DownloadTask(Context context, String url, DownloadHelperListener mDownloadHelperListener) {
        mContext = context;
        downloadURL=url;
        this.mDownloadHelperListener = mDownloadHelperListener;
        downloadFileName = "Subtitle.str";

        LogUtil.e(TAG,downloadFileName);

        if(mDownloadingTask!=null){
            mDownloadingTask.cancel(true);
            mDownloadingTask=null;
        }
        mDownloadingTask = new DownloadingTask();
        mDownloadingTask.execute();
    }

    /**
     * A null outputFile after doInBackground is the only failure signal passed to onPostExecute.
     */
    private class DownloadingTask extends AsyncTask<Void, Void, Void> {
        File outputFile = null;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(downloadURL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                // A non-200 status is only logged and the download goes on; if getInputStream
                // throws for an error response, the catch block handles it as a failure.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LogUtil.e(TAG, "Server returned HTTP " + urlConnection.getResponseCode()
                            + " " + urlConnection.getResponseMessage());
                }

                // Every download goes to the same cache file name, so each run replaces the
                // previous file's content.
                outputFile = new File(mContext.getCacheDir(),downloadFileName);

                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    LogUtil.e(TAG, "File Created");
                }

                // truncate any previous content
                PrintWriter pw = new PrintWriter(outputFile);
                pw.print("");
                pw.close();

                FileOutputStream mFileOutputStream = new FileOutputStream(outputFile);
                InputStream mInputStream = urlConnection.getInputStream();

                // Copies in 1024-byte chunks; read returns -1 only at end of stream, and each
                // write uses bytesRead so a short last chunk writes no stale buffer bytes.
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                //read and write until the end of the stream
                while ((bytesRead = mInputStream.read(buffer)) != -1) {
                    mFileOutputStream.write(buffer, 0, bytesRead);
                }
                mFileOutputStream.close();
                mInputStream.close();
                // Runs on the AsyncTask worker thread, before onPostExecute, so listener code that
                // touches views must post to the main thread.
                if(mDownloadHelperListener!=null){
                    mDownloadHelperListener.onDownloadCompleted();
                }

            } catch (Exception mException) {
                // Clearing the reference here makes onPostExecute show the error toast; on success
                // it stays non-null and no toast appears.
                outputFile = null;
                LogUtil.e(TAG, "Download Error Exception " + mException.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // the download failed; toasts must be shown on the main thread
            if (outputFile == null) {
                Toast.makeText(mContext,mContext.getResources().getString(R.string.error_unsupported_audio), Toast.LENGTH_SHORT).show();
            }
          }
    }


}

/*
 * Runs a page's background callback off the UI thread, then its post-execute callback on the UI
 * thread, passing the task itself so callbacks can read the page, the data type and the priority.
 * The priority is only stored until syncThreadPriority applies it to whichever thread calls it.
 */
package com.home.kite.launcher;

import android.os.AsyncTask;

/**
 * Simple async task helper.
 */
class AppsCustomizeAsyncTask extends AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {
    int threadPriority;
    PagedViewGridLayout page;
    AsyncTaskPageData.Type dataType;
    AppsCustomizeAsyncTask(PagedViewGridLayout p, AsyncTaskPageData.Type type) {
        page = p;
        threadPriority = android.os.Process.THREAD_PRIORITY_DEFAULT;
        dataType = type;
    }

    @Override
    protected AsyncTaskPageData doInBackground(AsyncTaskPageData... params) {
        // Exactly one page data is expected; otherwise no callback runs and the result is null.
        if (params.length != 1)
            return null;
        // Run the page's background work
        params[0].doInBackgroundCallback.run(this, params[0]);
        return params[0];
    }

    @Override
    protected void onPostExecute(AsyncTaskPageData result) {
        // Hand the finished data back on the UI thread
        result.postExecuteCallback.run(this, result);
    }

    void setThreadPriority(int p) {
        threadPriority = p;
    }
    void syncThreadPriority() {
        android.os.Process.setThreadPriority(threadPriority);
    }
}

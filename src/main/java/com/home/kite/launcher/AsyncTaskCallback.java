package com.home.kite.launcher;

/**
 * Callback run by AppsCustomizeAsyncTask with its page data.
 */
interface AsyncTaskCallback {
    /**
     * The callback gets the task, so it can adjust its thread priority.
     */
    void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
}

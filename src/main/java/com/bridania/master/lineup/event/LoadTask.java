/*
 * A minimal AsyncTask whose background step does no work with the ids and returns null.
 */
package com.bridania.master.lineup.event;

import android.os.AsyncTask;

/**
 * Runs the callback on the main thread once the task has had its turn on the background executor.
 */
public class LoadTask extends AsyncTask<Long, Void, Void> {

    public interface Callback {
        void run();
    }

    private final Callback callback;

    public LoadTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Long... ids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs even when no ids were passed. callback must be non-null.
        callback.run();
    }
}

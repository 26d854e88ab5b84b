/*
 * Wraps AsyncTask so that each background run first renames its worker thread after the concrete
 * subclass, which makes it identifiable in thread dumps, and then hands the parameters to
 * runInBackground for the actual work.
 */
package com.bridania.master.util;

import android.os.AsyncTask;

public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{

    @Override
    protected final Result doInBackground(Params... params) {
        Thread.currentThread().setName(this.getClass().getSimpleName() + " AsyncTask");
        return runInBackground(params);
    }

    public abstract Result runInBackground(Params... params);

}

/*
 * Closes the given activity when run; BaseActivity posts it to the UI thread.
 */
package com.calvarex.cache;

class FinishRunnable
        implements Runnable {

    final BaseActivity activity;

    FinishRunnable(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}

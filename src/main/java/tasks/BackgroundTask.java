/*
 * Runs runInBackground on a new thread each time execute is called, then queues handleResult on
 * the activity's UI thread. If runInBackground throws, handleResult is never queued.
 */
package tasks;

import android.app.Activity;

/** Runs runInBackground off the main thread, then handleResult on it. */
public abstract class BackgroundTask {
    private final Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public abstract void runInBackground();

    public abstract void handleResult();

    public void execute() {
        new Thread(() -> {
            runInBackground();
            activity.runOnUiThread(this::handleResult);
        }).start();
    }
}

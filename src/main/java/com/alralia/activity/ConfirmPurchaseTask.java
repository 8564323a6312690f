/*
 * Sends the purchase for the listener's bono through buildPurchaseRequest in runInBackground,
 * keeps the reply in result, and passes it to handlePurchaseResponse in handleResult.
 */
package com.alralia.activity;

import tasks.BackgroundTask;

import android.app.Activity;

class ConfirmPurchaseTask extends BackgroundTask {
    final ConfirmPurchaseListener listener;
    String result;
    ConfirmPurchaseTask(ConfirmPurchaseListener listener, Activity activity) {
        super(activity);
        this.listener = listener;
    }
    @Override
    public void runInBackground() {
        result = listener.activity.buildPurchaseRequest(listener.bono);
    }
    @Override
    public void handleResult() {
        listener.activity.handlePurchaseResponse(result);
    }
}

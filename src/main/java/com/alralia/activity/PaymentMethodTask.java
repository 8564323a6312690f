/*
 * Counterpart of ConfirmPurchaseTask for paid bonos: buildPurchaseRequest sends the purchase with
 * the tipoPago the listener chose, and handlePurchaseResponse handles the reply.
 */
package com.alralia.activity;

import tasks.BackgroundTask;

import android.app.Activity;

class PaymentMethodTask extends BackgroundTask {
    final PaymentMethodListener listener;
    String result;
    PaymentMethodTask(PaymentMethodListener listener, Activity activity) {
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

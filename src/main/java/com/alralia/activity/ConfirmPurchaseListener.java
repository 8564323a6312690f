/*
 * Positive button of the free-bono confirmation: it marks the purchase as tipoPago 5, starts
 * ConfirmPurchaseTask for the bono and dismisses the dialog.
 */
package com.alralia.activity;

import android.content.DialogInterface;

import model.BonoComprable;

class ConfirmPurchaseListener implements DialogInterface.OnClickListener {
    final BonosActivity activity;
    final BonoComprable bono;
    ConfirmPurchaseListener(BonosActivity activity, BonoComprable bono) {
        this.activity = activity;
        this.bono = bono;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.tipoPago = 5;
        new ConfirmPurchaseTask(this, activity).execute();
        dialog.dismiss();
    }
}

/*
 * Turns the tapped row of the payment-method dialog into a tipoPago code and starts
 * PaymentMethodTask to send the purchase for the bono.
 */
package com.alralia.activity;

import android.content.DialogInterface;
import android.view.View;

import com.psapp_wellsportclub.R;

import model.BonoComprable;

class PaymentMethodListener implements DialogInterface.OnClickListener {
    final BonosActivity activity;
    final BonoComprable bono;
    final String[] methods;
    PaymentMethodListener(BonosActivity activity, String[] methods, BonoComprable bono) {
        this.activity = activity;
        this.methods = methods;
        this.bono = bono;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.paymentProgressBar.setVisibility(View.INVISIBLE);
        // which indexes the same array the dialog's adapter was built from, so it gives the tapped
        // label.
        String chosen = methods[which];
        // -1 remains if no label matches. The checks use contains and run in sequence, so when a
        // label holds several method strings the last match wins; a label holding both card and
        // PayPal text ends as 1.
        activity.tipoPago = -1;
        if (chosen.contains(activity.getString(R.string.PagarTarjeta))) activity.tipoPago = 0;
        if (chosen.contains(activity.getString(R.string.PagarPaypal))) activity.tipoPago = 1;
        if (chosen.contains(activity.getString(R.string.PagarCredito))) activity.tipoPago = 2;
        if (chosen.contains(activity.getString(R.string.PagarRecepcion))) activity.tipoPago = 4;
        if (chosen.contains(activity.getString(R.string.PagarBonos))) activity.tipoPago = 3;
        new PaymentMethodTask(this, activity).execute();
        dialog.dismiss();
    }
}

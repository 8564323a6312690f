/*
 * Opens the start screen on the shared family toolbar layout and calls refresh() once the layout
 * is set. The nested generic screen inherits this onCreate unchanged.
 */
package com.alralia.activity;

import android.os.Bundle;

import com.psapp_wellsportclub.R;

import app.family.FamilyManagementActivity;

/** The start screen. */
public class InicialActivity extends FamilyManagementActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_toolbar);
        refresh();
    }

    /** The generic start screen; it shows no family list. */
    public static class ProvisportGenericaActivity extends InicialActivity {
    }
}

/*
 * Shows the settings screen on the shared toolbar layout, calling refreshWithFlag(true) where the
 * other screens call refresh().
 */
package com.alralia.activity;

import android.os.Bundle;

import com.psapp_wellsportclub.R;

import app.family.FamilyManagementActivity;

/** The settings screen: the toolbar without the options menu. */
public class SettingsActivity extends FamilyManagementActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_toolbar);
        refreshWithFlag(true);
    }
}

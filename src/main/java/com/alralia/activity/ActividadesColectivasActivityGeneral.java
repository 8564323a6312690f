/*
 * Opens the group activities screen on the shared family toolbar layout, and calls refresh() only
 * after setContentView has put that layout in place.
 */
package com.alralia.activity;

import android.os.Bundle;

import com.psapp_wellsportclub.R;

import app.family.FamilyManagementActivity;

/** The group activities screen; it shows no family list. */
public class ActividadesColectivasActivityGeneral extends FamilyManagementActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_toolbar);
        refresh();
    }
}

/*
 * Shows the centre's menu on the shared toolbar. It overrides onFamilySelected so that a family
 * choice made here is applied through selectFamily, and abrirBonos opens the bonos screen.
 */
package com.alralia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.psapp_wellsportclub.R;

import app.family.FamilyManagementActivity;

import model.FamilyMember;

/** The centre's menu, the one screen where the family member can be switched. */
public class MenuCenterActivity extends FamilyManagementActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        refresh();
    }

    @Override
    public void onFamilySelected(FamilyMember familyMember) {
        selectFamily(familyMember);
    }

    public void abrirBonos(View view) {
        startActivity(new Intent(this, BonosActivity.class));
    }
}

package com.torrinor.pdm;

import android.content.Intent;
import android.view.Window;

import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.fragment.app.Fragment;

import java.util.UUID;

import debts.DebtFragment;

/** A new debt, started for result by the lists with the list's side, contact and currency. */
public class NewDebtActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        Intent intent = getIntent();
        return DebtFragment.newInstance(null,
                (UUID) intent.getSerializableExtra("com.torrinor.android.PDM.contactID"),
                intent.getStringExtra("com.torrinor.android.PDM.currency"),
                intent.getBooleanExtra("com.torrinor.android.PDM.debtor", false));
    }

    /** Back leaves as the debt screen's Up and Cancel do, with the payments changed on the way. */
    @Override
    public void onBackPressed() {
        onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new ActionMenuItem(this, 0, android.R.id.home, 0, 0, null));
    }
}

package com.torrinor.pdm;

import android.content.Intent;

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
}

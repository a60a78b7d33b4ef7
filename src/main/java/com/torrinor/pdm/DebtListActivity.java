package com.torrinor.pdm;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.UUID;

import debts.DebtListFragment2;

/** The debts of one contact in one currency, opened from the contacts tab. */
public class DebtListActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("com.torrinor.android.PDM.contactName"));
        return DebtListFragment2.newInstance(
                (UUID) intent.getSerializableExtra("com.torrinor.android.PDM.contactID"),
                intent.getStringExtra("com.torrinor.android.PDM.currency"),
                intent.getIntExtra("com.torrinor.android.PDM.debt_state", 2),
                intent.getIntExtra("com.torrinor.android.PDM.paid_state", 0));
    }
}

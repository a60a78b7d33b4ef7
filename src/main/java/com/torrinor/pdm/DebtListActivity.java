/*
 * Shows one DebtListFragment2 for the contact, currency, debt state and paid state carried by the
 * intent, and titles the screen with the contact's name.
 */
package com.torrinor.pdm;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.UUID;

import debts.DebtListFragment2;

/** The debts of one contact in one currency, opened from the contacts tab. */
public class DebtListActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("com.torrinor.android.PDM.contactName"));
    }

    @Override
    public Fragment createFragment() {
        Intent intent = getIntent();
        // A missing contact ID or currency gives null. A missing debt state defaults to 2, and a
        // missing paid state to 0.
        return DebtListFragment2.newInstance(
                (UUID) intent.getSerializableExtra("com.torrinor.android.PDM.contactID"),
                intent.getStringExtra("com.torrinor.android.PDM.currency"),
                intent.getIntExtra("com.torrinor.android.PDM.debt_state", 2),
                intent.getIntExtra("com.torrinor.android.PDM.paid_state", 0));
    }
}

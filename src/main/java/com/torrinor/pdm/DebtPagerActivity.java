/*
 * Loads the matching debts once in onCreate, then gives each one a DebtFragment page. The intent's
 * contact, currency, debt state, paid state and sort order pick and order the debts. The pager
 * opens on the debt whose ID the intent carries.
 */
package com.torrinor.pdm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.UUID;

import app.core.DebtDatabase;
import debts.Debt;
import debts.DebtFragment;

/**
 * Pages through the same debts, filtered and sorted as the list that opened it, starting at the
 * tapped one. Each page's DebtFragment sets this activity's result for the list.
 */
public class DebtPagerActivity extends AppCompatActivity {

    /**
     * The adapter reads its count and pages from this list, so the list must not change while the
     * pager shows it unless the adapter is told.
     */
    public List<Debt> debts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debt_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // The paid state defaults to 2 here, while DebtListActivity defaults it to 0.
        debts = DebtDatabase.getInstance(this).getDebts(
                (UUID) intent.getSerializableExtra("com.torrinor.android.PDM.contactID"),
                intent.getStringExtra("com.torrinor.android.PDM.currency"),
                intent.getIntExtra("com.torrinor.android.PDM.debt_state", 2),
                intent.getIntExtra("com.torrinor.android.PDM.paid_state", 2),
                intent.getIntExtra("com.torrinor.android.PDM.sort_by", 0),
                intent.getBooleanExtra("com.torrinor.android.PDM.sort_ascending", true));
        ViewPager pager = findViewById(R.id.debt_pager);
        // Pages out of view keep only their saved state, and only the current page is resumed.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Debt debt = debts.get(position);
                return DebtFragment.newInstance(debt.uuid, debt.contactUuid, debt.currency, debt.debtor);
            }

            @Override
            public int getCount() {
                return debts.size();
            }
        });
        // If the ID is missing or matches no debt, the pager stays on the first page. A match
        // jumps there without a scroll animation.
        UUID debtId = (UUID) intent.getSerializableExtra("com.torrinor.PDM.debt_id");
        for (int i = 0; i < debts.size(); i++) {
            if (debts.get(i).uuid.equals(debtId)) pager.setCurrentItem(i, false);
        }
    }

    /** Back leaves as the debt screen's Up and Cancel do, with the payments changed on the way. */
    @Override
    public void onBackPressed() {
        // Back sends a made-up home item through onMenuItemSelected, so it follows the same path
        // as the Up button.
        onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new ActionMenuItem(this, 0, android.R.id.home, 0, 0, null));
    }
}

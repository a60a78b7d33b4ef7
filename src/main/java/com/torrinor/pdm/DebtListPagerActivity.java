package com.torrinor.pdm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torrinor.pdm.util.CustomTabLayout;

import debts.DebtListFragment;
import debts.DebtListFragment2;

/**
 * The three lists of the main screen's buttons: open debts owed to me, open debts I owe, and the
 * contacts' balances; it opens on the tab asked for.
 */
public class DebtListPagerActivity extends AppCompatActivity {

    public static final int[] TAB_TITLES = {R.string.debtor_tab, R.string.creditor_tab, R.string.reporting_tab};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debt_list_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewPager pager = findViewById(R.id.debt_list_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // debtor 1: owed to me, 0: owed by me; paid 0: open debts only
                return position == 2 ? new DebtListFragment() : DebtListFragment2.newInstance(null, null, 1 - position, 0);
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        CustomTabLayout tabs = findViewById(R.id.debt_list_tabs);
        tabs.setupWithViewPager(pager);
        if (savedInstanceState == null) {
            pager.setCurrentItem(getIntent().getIntExtra("com.torrinor.PDM.tab_position", 0));
        }
    }
}

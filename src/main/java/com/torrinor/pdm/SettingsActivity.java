package com.torrinor.pdm;

import androidx.fragment.app.Fragment;

import debts.SettingsFragment;

/** The settings screen, started for result by the main screen. */
public class SettingsActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new SettingsFragment();
    }
}

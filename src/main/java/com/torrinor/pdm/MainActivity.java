/*
 * Shows the main fragment as the app's top screen.
 */
package com.torrinor.pdm;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import debts.MainFragment;

/** The launcher: the main screen. */
public class MainActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the Up arrow that SingleFragmentActivity's onCreate has just enabled, since
        // this screen has no parent to go up to.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public Fragment createFragment() {
        return new MainFragment();
    }
}

package com.torrinor.pdm;

import android.widget.Toast;

import lock.AppLockActivity;

/** The app's PIN screen: sets, changes or disables the PIN ("type" 0, 2, 1) and unlocks the app. */
public class CustomPinActivity extends AppLockActivity {

    @Override
    public void onPinFailure(int attempts) {
        Toast.makeText(this, R.string.pin_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPinSuccess(int attempts) {
    }
}

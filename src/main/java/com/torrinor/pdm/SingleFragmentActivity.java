package com.torrinor.pdm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/** An activity that shows one fragment, made by createFragment when the activity first starts. */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    public abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, createFragment()).commit();
        }
    }

    /** Up that neither the fragment nor a parent activity takes leaves as Back does. */
    @Override
    public boolean onSupportNavigateUp() {
        if (!super.onSupportNavigateUp()) onBackPressed();
        return true;
    }
}

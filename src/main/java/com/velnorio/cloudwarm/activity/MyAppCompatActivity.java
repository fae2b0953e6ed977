/*
 * Base for the app's activities: it caches the MainApplication and lets a subclass install the
 * layout's Toolbar as the action bar.
 */
package com.velnorio.cloudwarm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.comfort.me.R;
import com.velnorio.cloudwarm.MainApplication;

/**
 * The app's screens: each has the app at hand, and its layout's Toolbar as action bar.
 */
public class MyAppCompatActivity extends AppCompatActivity {
    protected MainApplication app;

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so subclasses may use app only after calling super.onCreate.
        app = (MainApplication) getApplication();
    }

    protected void setupToolbar() {
        // Call after setContentView, as the toolbar is looked up in the current layout.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    protected void setToolbarTitle(String title) {
        // Needs an action bar, as installed by setupToolbar.
        getSupportActionBar().setTitle(title);
    }
}

/*
 * Base for screens with a drawer: a subclass supplies the layout through getLayoutId, and onCreate
 * inflates it, installs its toolbar and wires the drawer's menu. The layout must contain views
 * with the ids toolbar, drawerLayout and navigationView.
 */
package com.velnorio.cloudwarm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;

import com.comfort.me.R;

/**
 * A screen with a navigation drawer at the right, whose menu leads to the other screens.
 */
public abstract class MyNavigationActivity extends MyAppCompatActivity {
    protected DrawerLayout drawerLayout;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupToolbar();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Only the About item opens a screen; any other item just closes the drawer.
                if (item.getItemId() == R.id.menuAbout) {
                    startActivity(new Intent(MyNavigationActivity.this, AppInfoActivity.class));
                }
                // The drawer sits at the right edge, so it is closed with Gravity.RIGHT.
                drawerLayout.closeDrawer(Gravity.RIGHT);
                // Returning true marks the item as the selected one.
                return true;
            }
        });
    }
}

/*
 * Shows the about screen: a toolbar whose up arrow closes it, two links that open dialogs with a
 * WebView showing a bundled HTML page, and a button that either opens the new-version download or
 * reports that the app is current. onCreate sets the layout, then the toolbar, then the views.
 * onClick handles every tap on the three controls by view id. The new-version flags it reads are
 * the ones LoginPresenter.login fills from the portal's update check.
 */
package com.velnorio.cloudwarm.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.comfort.me.R;

/**
 * Registers itself as the single click listener for all three controls, so onClick must recognise
 * each of their ids.
 */
public class AppInfoActivity extends MyAppCompatActivity implements View.OnClickListener {
    /**
     * Anchor view for the "already latest" Snackbar.
     */
    private ViewGroup bottomLayout;

    private TextView privacyPolicyView;
    private TextView creditsView;
    private Button checkUpdateButton;

    private void initViews() {
        privacyPolicyView = (TextView) findViewById(R.id.tvPrivacyPolicy);
        creditsView = (TextView) findViewById(R.id.tvCredits);
        checkUpdateButton = (Button) findViewById(R.id.btCheckUpdate);
        bottomLayout = (ViewGroup) findViewById(R.id.rlBottom);


        // The button's text and colour are set only here, from the version info as it stands when
        // the screen opens.
        if (app.getVersionInfo().isExistNewVersion()) {
            checkUpdateButton.setText(R.string.update_download_newversion);
            checkUpdateButton.setBackgroundColor(ContextCompat.getColor(this, R.color.cloudwarm_orange));
        }

        checkUpdateButton.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        creditsView.setOnClickListener(this);

        setToolbarTitle(getString(R.string.menu_about));
    }

    @Override
    protected void setupToolbar() {
        // getSupportActionBar and the toolbar field are used only after the base setup has run.
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up navigation just finishes this activity and returns to whatever lies below it.
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Used only by the credits branch, where a value such as "en" would load credits/en.html.
        String appLanguage = getString(R.string.app_language);
        switch (view.getId()) {
            case R.id.tvPrivacyPolicy:
                View layoutPP = LayoutInflater.from(this).inflate(
                        R.layout.dialog_privacy_policy, null);
                // The confirm listener is empty because AlertDialog closes the dialog after any
                // button click, so the button only dismisses it.
                new AlertDialog.Builder(this, R.style.mAlertDialog).setView(layoutPP).
                        setPositiveButton(R.string.public_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                        .show();
                // The WebView is part of the layout already handed to the dialog, so loading after
                // show() fills the open dialog.
                WebView wv = (WebView) layoutPP.findViewById(R.id.wvPrivacyPolicy);
                // This page path is fixed and does not depend on appLanguage.
                wv.loadUrl("file:///android_asset/privacy-policy/it.html");
                break;
            case R.id.tvCredits:
                View layout = LayoutInflater.from(this).inflate(
                        R.layout.dialog_credits, null);
                new AlertDialog.Builder(this, R.style.mAlertDialog).setView(layout).
                        setPositiveButton(R.string.public_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                        .show();
                WebView webView = (WebView) layout.findViewById(R.id.wvCredits);
                webView.loadUrl("file:///android_asset/credits/" + appLanguage + ".html");
                break;
            case R.id.btCheckUpdate:
                /*如果有新版*/
                if (app.getVersionInfo().isExistNewVersion()) {
                    // A mainland build opens the stored download address through any app that
                    // handles ACTION_VIEW for it.
                    if (app.getVersionInfo().isMainlandVersion()) {
                        Uri uri = Uri.parse(app.getVersionInfo().getDownloadURL());

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        try {
                            // Other builds ask for the store app's launch intent; null means the
                            // package is missing or has no launch activity.
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                            // no store app installed: fall back to the web page
                            if (intent == null) {
                                throw new ActivityNotFoundException();
                            }
                            // The launch intent is pointed at the store's URL handler activity, so
                            // the market URI opens this app's detail page directly.
                            ComponentName cn = new ComponentName("com.android.vending",
                                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                            intent.setComponent(cn);
                            intent.setData(Uri.parse("market://details?id=com.velnorio.cloudwarm"));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.velnorio.cloudwarm"));
                            startActivity(i);
                        }
                    }
                } else {
                    // No newer version is known, so only a short Snackbar is shown and no request
                    // is made.
                    Snackbar.make(bottomLayout, R.string.dialog_this_version_is_already_latest, Snackbar.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupToolbar and initViews, since both look views up by id
        // and findViewById returns null without it.
        setContentView(R.layout.activity_app_info);

        setupToolbar();
        initViews();
    }
}

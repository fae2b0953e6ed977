/*
 * Checks the about screen. Its two links open dialogs whose web views load pages from the app's
 * assets. Its update button answers with a snackbar when no newer version is known. After a
 * sign-in against a portal that offers a newer version, the same button offers the download and
 * opens a view intent for the store page.
 */
package com.velnorio.cloudwarm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.comfort.me.R;
import com.velnorio.cloudwarm.TestPortal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    /**
     * Clicks the link and takes the latest dialog that Robolectric recorded. It then reads the URL
     * that dialog's web view last loaded.
     */
    private static void assertDialogShows(AppInfoActivity about, int linkId, int webViewId, String page) throws Exception {
        about.findViewById(linkId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String url = shadowOf((WebView) dialog.findViewById(webViewId)).getLastLoadedUrl();
        assertEquals("file:///android_asset/" + page, url);
        // Opening the asset proves the page is really in the assets; open throws IOException
        // otherwise, which fails the test.
        about.getAssets().open(page).close();
    }

    @Test
    public void showsThePrivacyPolicyAndTheCredits() throws Exception {
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals(about.getString(R.string.menu_about), about.getSupportActionBar().getTitle());
        assertDialogShows(about, R.id.tvPrivacyPolicy, R.id.wvPrivacyPolicy, "privacy-policy/it.html");
        assertDialogShows(about, R.id.tvCredits, R.id.wvCredits, "credits/en.html");
    }

    @Test
    public void saysSoWhenThisVersionIsTheLatest() {
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        // No portal is started here and only the main looper is idled, so the answer must come
        // without any network reply.
        about.findViewById(R.id.btCheckUpdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar's text view has the design support library's id and is found through the
        // activity's view tree.
        TextView snackbar = (TextView) about.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(about.getString(R.string.dialog_this_version_is_already_latest), snackbar.getText().toString());
    }

    @Test
    public void offersTheNewVersionAfterSignIn() throws Exception {
        // current_code goes from 1 to 2, so the stub's update check reports a newer version than
        // the installed one.
        PortalStub portal = TestPortal.start("\"current_code\": 1", "\"current_code\": 2");
        try {
            // The sign-in matters only for the version info it leaves in the application. The stub
            // is stopped before the about screen opens, so the button label comes from that stored
            // state, not from a new request.
            TestPortal.signIn("mario", "caldaia");
        } finally {
            portal.stop();
        }
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        Button button = (Button) about.findViewById(R.id.btCheckUpdate);
        assertEquals(about.getString(R.string.update_download_newversion), button.getText().toString());
        button.performClick();
        // With a newer version known, the click starts a view intent instead of showing a
        // snackbar.
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.velnorio.cloudwarm", store.getDataString());
    }
}

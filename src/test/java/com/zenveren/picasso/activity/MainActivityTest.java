/*
 * Exercises what MainActivity does on startup, on the back key and on its quit button, for
 * signed-in users and guests. start builds a fresh MainActivity and returns once the feed list has
 * a tag, which marks the first page as loaded. versionDialog waits for the latest alert and checks
 * that its title is the new-version one. The version offer depends on what the shared preferences
 * hold under "versionCode" when MainActivity starts, so the two version tests set or read that key
 * around their starts.
 */
package com.zenveren.picasso.activity;

import static com.zenveren.picasso.AppTestSupport.next;
import static com.zenveren.picasso.AppTestSupport.signIn;
import static com.zenveren.picasso.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.zenveren.picasso.AppTestSupport;
import com.zenveren.picasso.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the list's tag keeps later checks from racing the first page of the feed.
        waitFor("the feed", () -> main.findViewById(R.id.arts_list).getTag() != null);
        return main;
    }

    private static AlertDialog versionDialog() {
        waitFor("the version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title "发现新版本" tells the version dialog apart from other alerts.
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void aNewVersionIsOfferedOncePerVersion() throws Exception {
        start();
        AlertDialog dialog = versionDialog();
        assertEquals("下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Offering the dialog stores the offered code, "2" here, and that stored value is what
        // keeps a second start from offering it again.
        assertEquals("2", ActivityGlobal.getSpString("versionCode", null));

        // The shown-dialog count is taken before a second start, and the sleep gives that start's
        // version answer time to come back, so an unchanged count proves no new offer.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        Thread.sleep(300);
        waitFor("the version answer", () -> true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aForcedVersionOffersOnlyTheDownload() {
        // With the installed versionCode at 0 and "2" already stored, the dialog must still
        // appear, this time with the cancel button gone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zenveren.picasso").versionCode = 0;
        ActivityGlobal.setSpString("versionCode", "2");
        start();
        AlertDialog dialog = versionDialog();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = start();
        // Back is consumed: onKeyDown returns false and shows a confirmation instead of finishing.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses, so the activity must keep running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
    }

    @Test
    public void quitSignsOutOnTheServerAndGoesToSignIn() {
        // With a signed-in user, quit waits on the server, which is why finishing is awaited
        // rather than checked at once.
        signIn();
        MainActivity main = start();
        main.getActionBar().getCustomView().findViewById(R.id.quit).performClick();
        waitFor("the quit", main::isFinishing);
        // Both the in-memory user and the stored "user_id" must be cleared; a leftover id would be
        // read back in by the application's onCreate on the next start.
        assertNull(ActivityGlobal.getCurrentUser());
        assertNull(ActivityGlobal.getSpString("user_id", null));
        next(main, LogActivity.class);
    }

    @Test
    public void aGuestsQuitJustGoesBack() {
        // Without a signed-in user, quit finishes during the click itself and opens no other
        // activity.
        MainActivity main = start();
        main.getActionBar().getCustomView().findViewById(R.id.quit).performClick();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

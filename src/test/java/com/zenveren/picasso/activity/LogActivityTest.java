/*
 * Drives the sign-in screen under Robolectric against the test server that starts before each
 * test. It covers a guest who skips signing in, a sign-in through each of three services, a
 * restart that keeps the user, and the receiver declared for the refresh broadcast. The shared
 * helper signInWith clears the current user and presses one service's button. It then checks that
 * the resulting user is stored under "user_id" and that the third feed spinner is visible, which
 * stays gone for guests.
 */
package com.zenveren.picasso.activity;

import static com.zenveren.picasso.AppTestSupport.next;
import static com.zenveren.picasso.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenveren.picasso.AppTestSupport;
import com.zenveren.picasso.R;
import com.zenveren.picasso.model.User;
import com.zenveren.picasso.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @Test
    public void aGuestLooksAroundWithoutAnAccount() {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        log.findViewById(R.id.login).performClick();
        // The login button enters without an account: MainActivity opens on top of a sign-in
        // screen that is not finished.
        MainActivity main = next(log, MainActivity.class);
        assertFalse("the sign-in screen stays to come back to", log.isFinishing());
        assertNotNull(main.findViewById(R.id.arts_s1));
        assertNotNull(main.findViewById(R.id.arts_s2));
        // A guest never sees the third spinner; signInWith expects it visible once a user exists.
        assertEquals(View.GONE, main.findViewById(R.id.arts_s3).getVisibility());
        ListView list = (ListView) main.findViewById(R.id.arts_list);
        // The count is the ListView's own, so it includes any head or foot rows the list adds
        // around the arts, not only arts.
        waitFor("the feed", () -> list.getCount() > 2);
        waitFor("the spinners", () -> ((Spinner) main.findViewById(R.id.arts_s1)).getAdapter() != null);
    }

    /**
     * Signs in through one service button and returns the user; source is the value that user's
     * getLaiy must then report.
     */
    private User signInWith(int button, String source) {
        // The user must be cleared first: with a user already set, LogActivity finishes on
        // creation (see the restart test) and no button would take effect.
        ActivityGlobal.setUser(null);
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        log.findViewById(button).performClick();
        // Only the Weixin button is expected to open WXEntryActivity before the sign-in completes.
        if (button == R.id.bind_Weixin) {
            next(log, WXEntryActivity.class);
        }
        waitFor("the sign-in", log::isFinishing);
        MainActivity main = next(log, MainActivity.class);
        User user = ActivityGlobal.getCurrentUser();
        assertEquals(source, user.getLaiy());
        // The id kept under "user_id" is what the restart test relies on to restore the user.
        assertEquals(user.getId(), ActivityGlobal.getSpString("user_id", null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.arts_s3).getVisibility());
        return user;
    }

    @Test
    public void eachServiceSignsInItsOwnUser() {
        User weixin = signInWith(R.id.bind_Weixin, "weixin");
        User qq = signInWith(R.id.bind_qq, "qq");
        User weibo = signInWith(R.id.bind_weib, "weibo");
        // Different services must give different users; the check compares weixin with qq and qq
        // with weibo.
        assertFalse(weixin.getId().equals(qq.getId()) || qq.getId().equals(weibo.getId()));
        assertEquals("the same account finds the same user", qq.getId(), signInWith(R.id.bind_qq, "qq").getId());
    }

    @Test
    public void aRestartKeepsTheUserSignedIn() {
        String id = signInWith(R.id.bind_weib, "weibo").getId();
        // Clearing the user and running the application's onCreate again acts as a restart, so
        // onCreate has to read the stored id back into the current user.
        ActivityGlobal.setUser(null);
        ((ActivityGlobal) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(id, ActivityGlobal.getCurrentUser().getId());

        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        // With a user already restored, LogActivity finishes itself at once and forwards to
        // MainActivity.
        assertTrue(log.isFinishing());
        MainActivity main = next(log, MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.arts_s3).getVisibility());
        // The publish button sits in the action bar's custom view and is only expected to open
        // PublishActivity for a signed-in user.
        main.getActionBar().getCustomView().findViewById(R.id.publish).performClick();
        next(main, PublishActivity.class);
    }

    @Test
    public void appRegisterIsDeclaredForWeChatsRefresh() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // get(0) takes the first receiver that matches the action; if no receiver were declared
        // the list would be empty and the call would throw.
        assertEquals(AppRegister.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
    }
}

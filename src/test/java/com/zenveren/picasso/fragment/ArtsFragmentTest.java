/*
 * Drives the art feed inside MainActivity against the test server. It covers paging and
 * pull-to-refresh, answers that arrive after the screen is gone, filters remembered across starts,
 * the like, dislike, delete and forward actions on a row, zooming a picture, a failed load and a
 * guest's action. openFeed builds a fresh MainActivity and sets the main and list fields that
 * every row helper reads, so it has to run first. Rows are built through the unwrapped
 * ArtsAdapter, and onServer reads an art back through RestClient to check what the server
 * recorded. Tests that change RestClient.SERVER restore it in a finally block so that later tests
 * reach the real test server.
 */
package com.zenveren.picasso.fragment;

import static com.zenveren.picasso.AppTestSupport.call;
import static com.zenveren.picasso.AppTestSupport.next;
import static com.zenveren.picasso.AppTestSupport.printedBy;
import static com.zenveren.picasso.AppTestSupport.publishArt;
import static com.zenveren.picasso.AppTestSupport.scrollToFooter;
import static com.zenveren.picasso.AppTestSupport.sheetItems;
import static com.zenveren.picasso.AppTestSupport.signIn;
import static com.zenveren.picasso.AppTestSupport.tapSheetItem;
import static com.zenveren.picasso.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenveren.picasso.AppTestSupport;
import com.zenveren.picasso.R;
import com.zenveren.picasso.activity.ActivityGlobal;
import com.zenveren.picasso.activity.ImageViewZoomActivity;
import com.zenveren.picasso.activity.MainActivity;
import com.zenveren.picasso.adapter.ArtsAdapter;
import com.zenveren.picasso.model.Art;
import com.zenveren.picasso.model.ArtDetail;
import com.zenveren.picasso.model.User;
import com.zenveren.picasso.net.RestClient;
import com.zenveren.picasso.widget.PullToRefreshListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ArtsFragmentTest {
    /**
     * Set by openFeed, or directly by the late-answers test; every helper below reads it.
     */
    private MainActivity main;
    private PullToRefreshListView list;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    private void openFeed() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (PullToRefreshListView) main.findViewById(R.id.arts_list);
        // A tag on the list marks the first page as loaded, and the helpers are only used after
        // that.
        waitFor("the first page", () -> list.getTag() != null);
    }

    private ArtsAdapter arts() {
        // The list wraps the adapter together with its head and foot rows; unwrapping it gives
        // positions that count arts only.
        return (ArtsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private Art art(int position) {
        return (Art) arts().getItem(position);
    }

    private View item(int position) {
        // A null convertView makes the adapter build a fresh row for the position each time.
        return arts().getView(position, null, list);
    }

    private String footer() {
        return ((TextView) main.findViewById(R.id.listview_foot_more)).getText().toString();
    }

    private Art onServer(User user, String artID) {
        // Reads the art as the server now records it for this user, so a test can check flags
        // after the app's own request.
        return ((ArtDetail) call(d -> RestClient.art(user.getId(), artID, d))).getArt();
    }

    /** Pulls the list down past its head and lets go; the app must be in touch mode before it starts. */
    private void pull() {
        long t = SystemClock.uptimeMillis();
        // Going down at y 10 and moving to y 400 drags the list 390 pixels down, past its head.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        // The check sits between the move and the release, so a failure points at the drag rather
        // than at the refresh.
        assertEquals(main.getString(R.string.pull_to_refresh_release_label),
                ((TextView) list.findViewById(R.id.head_tipsTextView)).getText().toString());
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void theFeedPagesOnScrollingAndRefreshesOnPulling() throws Exception {
        // a finger on the screen puts it in touch mode
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        openFeed();
        // The first page holds ten arts, and a full page leaves the footer offering more.
        assertEquals(10, arts().getCount());
        assertEquals(main.getString(R.string.load_more), footer());

        TextView updated = (TextView) list.findViewById(R.id.head_lastUpdatedTextView);
        pull();
        // The last-updated line starting with the update prefix shows that the pulled refresh came
        // back; afterwards the count is still one page.
        waitFor("the refresh", () -> updated.getText().toString().startsWith(main.getString(R.string.pull_to_refresh_update)));
        assertEquals(10, arts().getCount());

        scrollToFooter(list);
        // Scrolling to the footer requests the next page.
        waitFor("the next page", () -> arts().getCount() > 10);
        // a short page means the end (other tests may have published arts)
        assertEquals(main.getString(arts().getCount() < 20 ? R.string.load_full : R.string.load_more), footer());
    }

    @Test
    public void answersAfterLeavingTheFeedDoNoHarm() throws Exception {
        // the server's answers wait at this gate until the feed is left
        String server = RestClient.SERVER;
        // The latch holds every request the gate receives until the feed has been destroyed.
        CountDownLatch left = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below to build the new
        // SERVER address.
        HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each held request its own thread; the default executor would run
        // every handler on the single dispatcher thread, so one blocked handler would stall the
        // rest.
        gate.setExecutor(Executors.newCachedThreadPool());
        gate.createContext("/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The request path is appended to the saved address without its leading slash, so a
            // path /a/b is fetched as server followed by "a/b".
            byte[] body = new URL(server + exchange.getRequestURI().toString().substring(1)).openStream().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gate.start();
        // From here on, the app's requests go through the gate.
        RestClient.SERVER = "http://127.0.0.1:" + gate.getAddress().getPort() + "/";
        try {
            ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
            ActivityController<MainActivity> feed = Robolectric.buildActivity(MainActivity.class).setup();
            main = feed.get();
            list = (PullToRefreshListView) main.findViewById(R.id.arts_list);
            Spinner levels = (Spinner) main.findViewById(R.id.arts_s2);
            TextView updated = (TextView) list.findViewById(R.id.head_lastUpdatedTextView);
            // The pull starts a refresh whose answer, like the spinner request, waits at the gate.
            pull();
            // The feed is destroyed while its requests are still held, and only then are they let
            // through.
            feed.pause().stop().destroy();
            left.countDown();
            // The answers still reach the destroyed feed's views, and the test passes as long as
            // that raises no exception.
            waitFor("the classes and the refresh", () -> levels.getAdapter() != null && updated.getText().length() > 0);
        } finally {
            // Restoring the address and stopping the gate with no delay keeps later tests on the
            // real server.
            RestClient.SERVER = server;
            gate.stop(0);
        }
    }

    @Test
    public void theMainFragmentShowsTheFeedOnItsStage() {
        openFeed();
        MainFragment menu = new MainFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, menu).commit();
        // Idling the main looper runs the committed transaction, so the fragment has a view to
        // inspect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.getView().findViewById(R.id.stage).findViewById(R.id.arts_list) instanceof PullToRefreshListView);
    }

    @Test
    public void aFilterReloadsTheFeedAndIsChosenAgainOnTheNextStart() {
        signIn();
        openFeed();
        Spinner classes = (Spinner) main.findViewById(R.id.arts_s1);
        Spinner levels = (Spinner) main.findViewById(R.id.arts_s2);
        // A signed-in user sees the third spinner.
        assertEquals(View.VISIBLE, main.findViewById(R.id.arts_s3).getVisibility());
        waitFor("the spinners", () -> levels.getAdapter() != null);
        // The levels spinner starts with "全部级别" and holds four entries in all.
        assertEquals("全部级别", levels.getAdapter().getItem(0));
        assertEquals(4, levels.getAdapter().getCount());

        // Choosing position 3 reloads the feed. The wait checks the first art's class because the
        // old page may still be showing for a moment.
        classes.setSelection(3);
        waitFor("the 油画 arts", () -> arts().getCount() > 0 && "油画".equals(art(0).getLeix()));
        for (int i = 0; i < arts().getCount(); i++) {
            assertEquals("油画", art(i).getLeix());
        }
        // The choice is stored as "03" under "defaultCls", which the next start reads.
        assertEquals("03", ActivityGlobal.getSpString("defaultCls", null));

        // A new MainActivity must select position 3 again, and its arts, down to the last, are
        // "油画".
        openFeed();
        Spinner again = (Spinner) main.findViewById(R.id.arts_s1);
        waitFor("the spinners", () -> again.getAdapter() != null);
        assertEquals(3, again.getSelectedItemPosition());
        assertEquals("油画", art(arts().getCount() - 1).getLeix());
    }

    @Test
    public void likeFlipsAtOnceAndDislikeDropsTheArt() {
        User user = signIn();
        openFeed();
        Art first = art(0);
        int likes = first.getDianzs();
        View view = item(0);
        // The like shows before the server answers: the count goes up by one and the active icon
        // appears.
        view.findViewById(R.id.like_btn).performClick();
        assertEquals(Integer.toString(likes + 1), ((TextView) view.findViewById(R.id.like)).getText().toString());
        assertEquals(R.drawable.like_active, shadowOf(((ImageView) view.findViewById(R.id.like_icon)).getDrawable()).getCreatedFromResId());
        // The server copy's isYidz flag is awaited to show that the request reached the server.
        waitFor("the like on the server", () -> onServer(user, first.getId()).isYidz());

        // A dislike drops the art from the list at once, so a different art is first; the server
        // later reports isYidc.
        view.findViewById(R.id.dislike_btn).performClick();
        assertNotEquals(first.getId(), art(0).getId());
        waitFor("the dislike on the server", () -> onServer(user, first.getId()).isYidc());
    }

    @Test
    public void aDislikedOwnArtStaysUnderTheOwnArtsFilter() throws Exception {
        User user = signIn();
        String artID = publishArt(user, "我的");
        // Filter "03" is stored before the feed opens, so the first load already uses it, and only
        // the one art just published is expected.
        ActivityGlobal.setSpString("defaultFilter", "03");
        openFeed();
        assertEquals(1, arts().getCount());
        item(0).findViewById(R.id.dislike_btn).performClick();
        // Under this filter the disliked art stays in the list, while the server still records the
        // dislike.
        assertEquals(1, arts().getCount());
        waitFor("the dislike on the server", () -> onServer(user, artID).isYidc());
    }

    @Test
    public void theDropMenuDeletesOnlyOwnArts() throws Exception {
        User user = signIn();
        String artID = publishArt(user, "要删除的");
        openFeed();
        // The newest art comes first, so this user's art is at position 0 and another user's art
        // is at 1.
        assertEquals(artID, art(0).getId());

        // Another user's art gets a menu without "删除", the delete entry; cancel closes the sheet.
        item(1).findViewById(R.id.art_list_drop_action).performClick();
        assertFalse(sheetItems().contains("删除"));
        tapSheetItem("取消");

        Art second = art(1);
        View row = item(0);
        row.findViewById(R.id.art_list_drop_action).performClick();
        // This user's own art adds delete just before cancel.
        assertEquals("[转发, 评论, 点赞, 不喜欢, 删除, 取消]", sheetItems().toString());
        tapSheetItem("删除");
        arts().getView(1, row, list); // scrolling rebinds the row before the answer
        // The row now shows position 1, so waiting on artID checks that the delete removed the art
        // it was started for, not the one the row was rebound to.
        waitFor("the delete", () -> !artID.equals(art(0).getId()));
        assertEquals(second.getId(), art(0).getId());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The server no longer finds the art and answers with the error message "作品不存在".
        assertEquals("作品不存在", call(d -> RestClient.art(user.getId(), artID, d)).getErrMsg());
    }

    @Test
    public void aPictureOpensFullAndZooms() {
        openFeed();
        ImageView picture = (ImageView) item(0).findViewById(R.id.art);
        // The picture view's tag becomes 1 once its image has loaded, and the zoom screen's view
        // uses the same marker.
        waitFor("the picture", () -> Integer.valueOf(1).equals(picture.getTag()));
        picture.performClick();
        ImageViewZoomActivity zoom = next(main, ImageViewZoomActivity.class);
        // The zoom screen gets the art's getZuop value under the "img" extra.
        assertEquals(art(0).getZuop(), zoom.getIntent().getStringExtra("img"));

        ImageView zoomView = (ImageView) zoom.findViewById(R.id.zoomView);
        waitFor("the full picture", () -> Integer.valueOf(1).equals(zoomView.getTag()));
        ViewGroup controls = (ViewGroup) zoom.findViewById(R.id.zoomCtrl);
        // The second control zooms in to a scale of 1.25, and the first zooms back out to 1.
        controls.getChildAt(1).performClick();
        assertEquals(1.25f, scale(zoomView), 0.001f);
        controls.getChildAt(0).performClick();
        assertEquals(1f, scale(zoomView), 0.001f);
    }

    /**
     * MSCALE_X of the image matrix is the horizontal scale the zoom has applied.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void aFailedLoadSaysSo() {
        String server = RestClient.SERVER;
        // Port 1 on the local host is expected to refuse the connection, so the first load fails
        // and the footer shows load_error.
        RestClient.SERVER = "http://127.0.0.1:1/";
        try {
            openFeed();
            assertEquals(main.getString(R.string.load_error), footer());
        } finally {
            RestClient.SERVER = server;
        }
    }

    @Test
    public void aGuestsActionGoesBackToSignIn() {
        openFeed();
        item(0).findViewById(R.id.like_btn).performClick();
        // A guest's like finishes MainActivity, which returns to the sign-in screen that was left
        // open underneath.
        assertTrue(main.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aForwardHandsTheTextToWeChatAndCountsIt() throws Exception {
        User user = signIn();
        String artID = publishArt(user, "转发我");
        openFeed();
        View view = item(0);
        ImageView picture = (ImageView) view.findViewById(R.id.art);
        // The picture has to load and the like has to be confirmed on the server before the
        // forward starts.
        waitFor("the picture", () -> Integer.valueOf(1).equals(picture.getTag()));
        view.findViewById(R.id.like_btn).performClick();
        waitFor("the like on the server", () -> onServer(user, artID).isYidz());

        // printedBy collects what the block prints, and the forward prints the target and title it
        // hands over.
        String printed = printedBy(() -> {
            view.findViewById(R.id.forward_btn).performClick();
            assertEquals("[微信好友, 微信朋友圈, QQ好友, QQ空间, 微博, 取消]", sheetItems().toString());
            tapSheetItem("微信好友");
            // The wait runs inside the block, so the output is collected until the row's forward
            // count reads 1.
            waitFor("the forward count", () -> "1".equals(((TextView) view.findViewById(R.id.forward)).getText().toString()));
        });
        assertTrue(printed, printed.contains("[WeChat] 微信好友 title=我在绘享点赞了一个作品"));
        // The server counts the one forward in getZhuanfs.
        assertEquals(1, onServer(user, artID).getZhuanfs());
    }
}

/*
 * Exercises ArtActivity against the local server started before each test. The tests cover opening
 * an art from the feed, liking and commenting, paging comments on scroll, a success answer that
 * lacks the art, a guest trying to comment, and forwarding. Tests that need counts make a fresh
 * user and art through signIn and publishArt, so another test's writes don't shift them. Every
 * check waits with waitFor, because RestClient answers on the main looper later. adapter() unwraps
 * the list's header adapter so that counts cover only the art row and its comments.
 */
package com.zenveren.picasso.activity;

import static com.zenveren.picasso.AppTestSupport.call;
import static com.zenveren.picasso.AppTestSupport.next;
import static com.zenveren.picasso.AppTestSupport.printedBy;
import static com.zenveren.picasso.AppTestSupport.publishArt;
import static com.zenveren.picasso.AppTestSupport.scrollToFooter;
import static com.zenveren.picasso.AppTestSupport.signIn;
import static com.zenveren.picasso.AppTestSupport.tapSheetItem;
import static com.zenveren.picasso.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenveren.picasso.AppTestSupport;
import com.zenveren.picasso.R;
import com.zenveren.picasso.model.Art;
import com.zenveren.picasso.model.ArtDetail;
import com.zenveren.picasso.model.Comment;
import com.zenveren.picasso.model.User;
import com.zenveren.picasso.net.RestClient;
import com.zenveren.picasso.widget.PullToRefreshListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ArtActivityTest {
    /**
     * Kept so a test can drive the activity through stop and restart, which triggers its reload on
     * return.
     */
    private ActivityController<ArtActivity> controller;
    private ArtActivity activity;
    private PullToRefreshListView list;

    @Before
    public void setUp() {
        // startServer also clears the current user, so each test begins as a guest.
        AppTestSupport.startServer();
    }

    /**
     * Builds ArtActivity for artID and waits until exactly items rows are present: the art itself
     * plus its comments.
     */
    private void open(String artID, int items) {
        controller = Robolectric.buildActivity(ArtActivity.class,
                new Intent().putExtra("artID", artID)).setup();
        activity = controller.get();
        list = (PullToRefreshListView) activity.findViewById(R.id.art_content);
        waitFor(items + " items", () -> adapter().getCount() == items);
    }

    private ListAdapter adapter() {
        // The outer HeaderViewListAdapter also counts the list's header and footer views; the
        // wrapped adapter holds only the art and its comments.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the art back from the server to check state that the screen may not show, such as the
     * like flag.
     */
    private Art onServer(User user, String artID) {
        return ((ArtDetail) call(d -> RestClient.art(user.getId(), artID, d))).getArt();
    }

    @Test
    public void anArtsCommentButtonOpensTheArtWithItsComments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter arts = ((HeaderViewListAdapter) ((PullToRefreshListView) main.findViewById(R.id.arts_list)).getAdapter()).getWrappedAdapter();
        waitFor("the feed", () -> arts.getCount() > 0);
        Art first = (Art) arts.getItem(0);
        // getView builds a fresh row, so the click runs the adapter's listener without the list
        // laying that row out.
        arts.getView(0, null, null).findViewById(R.id.comment_btn).performClick();
        activity = next(main, ArtActivity.class);
        assertEquals(first.getId(), activity.getIntent().getStringExtra("artID"));

        list = (PullToRefreshListView) activity.findViewById(R.id.art_content);
        waitFor("the art", () -> adapter().getCount() > 0);
        assertEquals(first.getId(), ((Art) adapter().getItem(0)).getId());
        // Row 0 is the art and a first page shows at most 10 comments, so an art with 3 comments
        // gives 4 rows and one with 25 gives 11.
        assertEquals(1 + Math.min(10, first.getPingls()), adapter().getCount());
        assertEquals(Integer.toString(first.getPingls()), text(R.id.comment));
        assertEquals(Integer.toString(first.getDianzs()), text(R.id.like));
    }

    @Test
    public void aCommentIsSentAndShownOnReturn() throws Exception {
        User user = signIn();
        String artID = publishArt(user, "请评论");
        open(artID, 1);
        // A new art has no comments, so the footer shows the empty text rather than load more.
        assertEquals(activity.getString(R.string.load_comment_empty), text(R.id.listview_foot_more));

        activity.findViewById(R.id.like_btn).performClick();
        // The count on screen changes at once; the server side is then checked by polling until
        // the like flag shows up.
        assertEquals("1", text(R.id.like));
        waitFor("the like on the server", () -> onServer(user, artID).isYidz());

        activity.findViewById(R.id.comment_btn).performClick();
        DiscussActivity discuss = next(activity, DiscussActivity.class);
        // Publishing empty text must only toast and keep DiscussActivity open; the server count
        // staying at 0 shows nothing was sent.
        discuss.getActionBar().getCustomView().findViewById(R.id.publish).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(discuss.isFinishing());
        assertEquals(0, onServer(user, artID).getPingls());

        ((EditText) discuss.findViewById(R.id.user_comment)).setText("很棒");
        discuss.getActionBar().getCustomView().findViewById(R.id.publish).performClick();
        waitFor("the comment", discuss::isFinishing);

        // Going through stop and restart acts as the return from DiscussActivity; the reload then
        // puts the new comment at row 1, after the art.
        controller.pause().stop().restart().start().resume();
        waitFor("the comment shown", () -> adapter().getCount() == 2);
        assertEquals("很棒", ((Comment) adapter().getItem(1)).getPinglnr());
        assertEquals("1", text(R.id.comment));
        // After the reload, needRefresh("Comments") must answer false.
        assertFalse(ActivityGlobal.needRefresh("Comments"));

        // with the rows on screen, a comment from someone else comes in while this one is written
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // This comment is posted directly through RestClient, so nothing on this screen knows of
        // it until the flag below is set.
        call(d -> RestClient.comment(user.getId(), artID, "再评", d));
        // Setting the flag by hand makes the next resume reload, even though this activity posted
        // nothing.
        ActivityGlobal.addRefresh("Comments");
        controller.pause().stop().restart().start().resume();
        waitFor("the next comment", () -> adapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Adapter position 2 is turned into a child index by subtracting the first visible
        // position, so the check reads the view on screen, not only the adapter.
        TextView row = (TextView) list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.user_comment);
        assertEquals("the list on screen too", "再评", row.getText().toString());
    }

    @Test
    public void moreCommentsComeOnScrolling() throws Exception {
        User user = signIn();
        String artID = publishArt(user, "很多评论");
        // Twelve comments fill a first page of 10 and leave 2 more, so open waits for 11 rows and
        // the footer offers more.
        for (int i = 0; i < 12; i++) {
            String text = "评论" + i;
            call(d -> RestClient.comment(user.getId(), artID, text, d));
        }
        open(artID, 11);
        assertEquals(activity.getString(R.string.load_more), text(R.id.listview_foot_more));
        // a comment posted meanwhile moves 评论2, shown already, onto the second page
        call(d -> RestClient.comment(user.getId(), artID, "评论12", d));
        scrollToFooter(list);
        // Newest first, page two now holds 评论2, 评论1 and 评论0; 评论2 is already shown, so only two
        // rows are added, 11 + 2 = 13, and the footer reports the list is full.
        waitFor("the second page", () -> activity.getString(R.string.load_full).equals(text(R.id.listview_foot_more)));
        assertEquals(13, adapter().getCount());
        assertEquals("评论1", ((Comment) adapter().getItem(11)).getPinglnr());
        assertEquals("评论0", ((Comment) adapter().getItem(12)).getPinglnr());
    }

    @Test
    public void aSuccessWithoutTheArtIsALoadError() throws Exception {
        // A server on a free port that answers every path with errCode 0 and a comment list but no
        // art.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"errCode\":0,\"comment\":[{\"id\":\"c1\",\"pinglnr\":\"无画之评\"}]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String real = RestClient.SERVER;
        // SERVER is swapped for this test only and restored in finally, because the other tests
        // read the same static field.
        RestClient.SERVER = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            activity = Robolectric.buildActivity(ArtActivity.class, new Intent().putExtra("artID", "gone")).setup().get();
            list = (PullToRefreshListView) activity.findViewById(R.id.art_content);
            waitFor("the answer", () -> activity.getString(R.string.load_error).equals(text(R.id.listview_foot_more)));
            // Such an answer shows the load error in the footer and adds no rows, not even the
            // comment it carried.
            assertEquals(0, adapter().getCount());
        } finally {
            RestClient.SERVER = real;
            server.stop(0);
        }
    }

    @Test
    public void aGuestsCommentGoesToSignIn() {
        // a12 must already exist on the server with two comments, since open waits for 3 rows; no
        // user is signed in.
        open("a12", 3);
        activity.findViewById(R.id.comment_btn).performClick();
        next(activity, LogActivity.class);
        // Commenting as a guest must start LogActivity and finish this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aForwardFromTheDetailSaysWhatTheUserCommented() throws Exception {
        User user = signIn();
        String artID = publishArt(user, "转发详情");
        call(d -> RestClient.comment(user.getId(), artID, "我画的", d));
        open(artID, 2);
        // The row built here is only used to wait until its picture carries tag 1 before
        // forwarding.
        ImageView picture = (ImageView) adapter().getView(0, null, list).findViewById(R.id.art);
        waitFor("the picture", () -> Integer.valueOf(1).equals(picture.getTag()));

        // printedBy captures System.out, where the Weibo share prints what it is handed; the
        // expected title quotes the user's own comment on this art.
        String printed = printedBy(() -> {
            activity.findViewById(R.id.forward_btn).performClick();
            tapSheetItem("微博");
            waitFor("the forward count", () -> "1".equals(text(R.id.forward)));
        });
        assertTrue(printed, printed.contains("[Weibo] 微博 title=我在绘享评论了一个作品：我画的"));
        // The server's forward count must match the 1 shown on screen.
        assertEquals(1, onServer(user, artID).getZhuanfs());
    }
}

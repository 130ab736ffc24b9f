/*
 * Robolectric tests that drive RestClient's calls against the server AppTestSupport starts before
 * each test, casting each answer to the model it should carry and checking its fields. The main
 * test is one ordered story whose steps lean on earlier ones: sign in, upload a bitmap, publish an
 * art, then like, comment, forward, like again, dislike and delete it, reading the art back after
 * the changes to see its counts and flags move. Two short tests check that deleting an art one
 * didn't publish is refused, and that an unreachable server yields the same code and message as
 * RestClient.failureResponse().
 */
package com.zenveren.picasso.net;

import static com.zenveren.picasso.AppTestSupport.call;
import static com.zenveren.picasso.AppTestSupport.publishArt;
import static com.zenveren.picasso.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenveren.picasso.AppTestSupport;
import com.zenveren.picasso.model.Art;
import com.zenveren.picasso.model.ArtDetail;
import com.zenveren.picasso.model.Forward;
import com.zenveren.picasso.model.MainArt;
import com.zenveren.picasso.model.Response;
import com.zenveren.picasso.model.TopCls;
import com.zenveren.picasso.model.Upld;
import com.zenveren.picasso.model.User;
import com.zenveren.picasso.model.Version;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives the Bitmap made below real pixels, so the upload has an actual image
 * to send.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestClientTest {
    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @Test
    public void eachCallAnswersItsModel() throws Exception {
        Version version = (Version) call(d -> RestClient.getVersion("1", d));
        // App version "1" is expected to be offered version number 2; asking from version "2" must
        // then find nothing newer and answer a non-success code.
        assertEquals(2, version.getBianh());
        assertNotEquals("no newer version", RestClient.SUCCESS_CODE, call(d -> RestClient.getVersion("2", d)).getErrCode());
        TopCls top = (TopCls) call(RestClient::topCLs);
        assertEquals("03", top.getFilters().get(2).getCode());

        User user = signIn();
        // Signing in again with the same source "qq" and the openid the first sign-in returned
        // must resolve to the same account.
        User again = (User) call(d -> RestClient.login("qq", user.getOpenid(), d));
        assertEquals("the same source and id find the same user", user.getId(), again.getId());

        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // A 40×20 bitmap sent with degree 90 should come back as 20 wide and 40 high, because the
        // degree turns it a quarter.
        Upld upld = (Upld) call(d -> RestClient.uploadFile(null, bitmap, 90, d));
        assertEquals("rotated by its degree", 20, upld.getWidth());
        assertEquals(40, upld.getHeight());

        String artID = publishArt(user, "新作品");
        MainArt first = (MainArt) call(d -> RestClient.arts(0, user.getId(), "", "", "", d));
        // Page 0 is expected to hold exactly ten arts, with the art just published at its head.
        assertEquals(10, first.getList().size());
        assertEquals("newest first", artID, first.getList().get(0).getId());
        // Filter code "03" must narrow the feed to one art, the one this user published above.
        MainArt own = (MainArt) call(d -> RestClient.arts(0, user.getId(), "", "", "03", d));
        assertEquals(1, own.getList().size());

        call(d -> RestClient.like(artID, user.getId(), d));
        call(d -> RestClient.comment(user.getId(), artID, "好看", d));
        ArtDetail detail = (ArtDetail) call(d -> RestClient.art(user.getId(), artID, d));
        Art art = detail.getArt();
        // One like and one comment so far, so both counts are 1 and the asker's like flag is set.
        assertTrue(art.isYidz());
        assertEquals(1, art.getDianzs());
        assertEquals(1, art.getPingls());
        assertEquals("好看", detail.getComment().get(0).getPinglnr());
        assertEquals(1, ((ArtDetail) call(d -> RestClient.comments(0, user.getId(), artID, d))).getComment().size());

        Forward forward = (Forward) call(d -> RestClient.forwardContent(user.getId(), artID, d));
        // The forward content reflects this user's earlier comment and like, and offers the
        // comment text as the forward text.
        assertTrue(forward.getYipl() && forward.getYidz());
        assertEquals("好看", forward.getZhuanfnr());
        call(d -> RestClient.artForward("01", artID, user.getId(), "", d));
        assertEquals(1, ((ArtDetail) call(d -> RestClient.art(user.getId(), artID, d))).getArt().getZhuanfs());

        // The like from the earlier step is still in place, so this second like removes it; the
        // dislike that follows sets isYidc and must drop the art from the head of the feed.
        call(d -> RestClient.like(artID, user.getId(), d));
        call(d -> RestClient.dislike(artID, user.getId(), d));
        art = ((ArtDetail) call(d -> RestClient.art(user.getId(), artID, d))).getArt();
        assertFalse("a second like takes the first back", art.isYidz());
        assertTrue(art.isYidc());
        assertNotEquals("a disliked art leaves the feed", artID,
                ((MainArt) call(d -> RestClient.arts(0, user.getId(), "", "", "", d))).getList().get(0).getId());

        // The art is deleted last because the steps above need it; fetching it afterwards must
        // fail with the message compared on the next line.
        assertEquals(RestClient.SUCCESS_CODE, call(d -> RestClient.deleteArt(user.getId(), artID, d)).getErrCode());
        assertEquals("作品不存在", call(d -> RestClient.art(user.getId(), artID, d)).getErrMsg());
        assertEquals(RestClient.SUCCESS_CODE, call(d -> RestClient.quit(user.getId(), d)).getErrCode());
    }

    @Test
    public void aDeleteBySomeoneElseIsRefused() {
        User user = signIn();
        // "a12" is taken to be an art this user did not publish, so the delete must fail with the
        // refusal message checked below.
        Response answer = call(d -> RestClient.deleteArt(user.getId(), "a12", d));
        assertNotEquals(RestClient.SUCCESS_CODE, answer.getErrCode());
        assertEquals("只能删除自己的作品", answer.getErrMsg());
    }

    @Test
    public void aFailedRequestAnswersFailureResponse() {
        String server = RestClient.SERVER;
        // Port 1 on the loopback address is meant to have nothing listening, so the request fails
        // and RestClient should answer its failureResponse instead.
        RestClient.SERVER = "http://127.0.0.1:1/";
        try {
            Response answer = call(RestClient::topCLs);
            assertEquals(RestClient.failureResponse().getErrCode(), answer.getErrCode());
            assertEquals(RestClient.failureResponse().getErrMsg(), answer.getErrMsg());
        } finally {
            // SERVER is a static field, so it is put back in finally, even when an assertion
            // fails, keeping later calls off the dead address.
            RestClient.SERVER = server;
        }
    }
}

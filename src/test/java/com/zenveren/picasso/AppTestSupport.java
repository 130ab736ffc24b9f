package com.zenveren.picasso;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.zenveren.picasso.activity.ActivityGlobal;
import com.zenveren.picasso.model.ArtPublish;
import com.zenveren.picasso.model.Response;
import com.zenveren.picasso.model.Upld;
import com.zenveren.picasso.model.User;
import com.zenveren.picasso.net.IJsonModelData;
import com.zenveren.picasso.net.RestClient;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import server.PicassoServer;

/** Starts the stand-in server once for the whole run and waits on the app's answers. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the server on picasso.port (0: a free port) unless one runs, and points the app at it. */
    public static void startServer() {
        // A server started earlier in the same JVM is reused. Setting -Dpicasso.server skips
        // starting one at all.
        if (System.getProperty("picasso.server") == null) {
            try {
                // The seed file path is relative to the working directory.
                int port = new PicassoServer(new File("stubs/server/seed.json"))
                        .start(Integer.parseInt(System.getProperty("picasso.port", "0")));
                // Must happen before RestClient is first loaded, since SERVER reads this property
                // once.
                System.setProperty("picasso.server", "http://127.0.0.1:" + port + "/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs on every call, so each test starts as a guest even when the server is reused.
        ActivityGlobal.setUser(null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is checked only after the condition fails, so a condition that holds at the
        // last moment still passes.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Runs main-looper work, such as the network callbacks and BitmapManager's posts,
                // before checking.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
                // Real time passes here so the HTTP client's and the picture pool's threads can
                // get on.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // assertTrue's AssertionError is an Error and passes through unchanged. Only
            // exceptions from the condition are wrapped.
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent must name its component. An implicit intent has a null getComponent().
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // Built with the intent, so the new activity sees its extras, such as artID.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Makes one RestClient call and answers what it hands its IJsonModelData. */
    public static Response call(Consumer<IJsonModelData> request) {
        final AtomicReference<Response> answer = new AtomicReference<Response>();
        // answer::set serves as the IJsonModelData, which requires that interface to have the
        // single method onReturn.
        request.accept(answer::set);
        // Waits until onReturn has been called with a non-null value.
        waitFor("the server's answer", () -> answer.get() != null);
        return answer.get();
    }

    /** Signs a new QQ user in on the server and in the app, as LogActivity does. */
    public static User signIn() {
        // A random openid makes the server create a new user each time, so tests share no likes or
        // comments.
        User user = (User) call(d -> RestClient.login("qq", "test-" + UUID.randomUUID(), d));
        ActivityGlobal.setUser(user);
        // Repeats LogActivity's steps after a successful login.
        ActivityGlobal.setSpString("user_id", user.getId());
        return user;
    }

    /** Publishes an art of the user's with a new copy of a seed picture, so that no cache holds it; answers its id. */
    public static String publishArt(User user, String miaos) throws Exception {
        // Posts the raw bytes with no form wrapping, the way RestClient.uploadFile sends them.
        HttpURLConnection upload = (HttpURLConnection) new URL(RestClient.SERVER + "upload").openConnection();
        // Writing a body turns the request into a POST.
        upload.setDoOutput(true);
        upload.getOutputStream().write(Files.readAllBytes(new File("stubs/server/img/sky.png").toPath()));
        // Reading the input stream sends the request and waits for the answer.
        Upld picture = new Gson().fromJson(new String(upload.getInputStream().readAllBytes(), "UTF-8"), Upld.class);
        ArtPublish art = new ArtPublish();
        // The id is chosen here, not by the server, and returned so the test can open the art.
        art.setId(UUID.randomUUID().toString());
        art.setKehID(user.getId());
        art.setZuop(picture.getPath());
        art.setWidth(120);
        art.setHeight(80);
        art.setMiaos(miaos);
        art.setLeix("01");
        art.setJib(user.getJieb());
        // Waits for the publish, so the art exists before the test opens it.
        call(d -> RestClient.art_publish(art, d));
        return art.getId();
    }

    /** The titles of the buttons of the ActionSheet shown last, its cancel button last. */
    public static List<String> sheetItems() {
        List<String> titles = new ArrayList<String>();
        for (Button b : buttons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<Button>())) {
            titles.add(b.getText().toString());
        }
        return titles;
    }

    /** Taps the button of the ActionSheet shown last that bears the title. */
    public static void tapSheetItem(String title) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (Button b : buttons(sheet.getWindow().getDecorView(), new ArrayList<Button>())) {
            if (title.equals(b.getText().toString())) {
                b.performClick();
                return;
            }
        }
        // Lists the titles that are present, to show what there was instead.
        throw new AssertionError("no " + title + " in " + sheetItems());
    }

    /**
     * Walks the views depth-first in child order and adds each Button to found.
     */
    private static List<Button> buttons(View view, List<Button> found) {
        if (view instanceof Button) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Shows the list's footer and tells the list's scroll listener that scrolling stopped there, as a fling would. */
    public static void scrollToFooter(ListView list) throws Exception {
        // The last position is the footer row.
        list.setSelection(list.getCount() - 1);
        // Lets the list lay out with the footer showing before the listener reads the visible
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The scroll listener is private to AbsListView and is reached by reflection. A renamed
        // field fails here with NoSuchFieldException.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Answers what the action printed, as the share stand-ins print what they are handed. */
    public static String printedBy(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action does not leave System.out captured.
            System.setOut(out);
        }
        return printed.toString();
    }
}

/*
 * Polls rather than sleeps: waitFor runs the main looper in short steps until the feed adapter
 * holds data. It then waits until every visible art ImageView carries tag 1, the mark
 * BitmapManager sets once a real picture replaces the placeholder. Only after both conditions hold
 * are the rows read and the window drawn, so the printout and the image show loaded content.
 */
package com.zenveren.picasso;

import static com.zenveren.picasso.AppTestSupport.next;
import static com.zenveren.picasso.AppTestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveren.picasso.activity.LogActivity;
import com.zenveren.picasso.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, not a test: starts the stand-in server, runs the app from its launcher in Robolectric,
 * steps into the feed as a guest, prints the arts the screen shows and writes target/picasso.png.
 * mvn -q test -Dtest=AppStart [-Dpicasso.port=8080]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // RestClient reads picasso.server when its class loads, so the server must be started and
        // the property set before anything touches RestClient.
        AppTestSupport.startServer();
        System.out.println("server: " + System.getProperty("picasso.server"));
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        // startServer cleared the current user, so LogActivity stays open instead of jumping
        // straight to the feed.
        log.findViewById(R.id.login).performClick();
        // next replays the intent that the guest button started, since Robolectric doesn't launch
        // activities by itself.
        MainActivity main = next(log, MainActivity.class);
        final ListView list = (ListView) main.findViewById(R.id.arts_list);
        // A count above 2 means at least one art, since the printed total below subtracts 2 from
        // the same count.
        waitFor("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        waitFor("the pictures", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View art = list.getChildAt(i).findViewById(R.id.art);
                // Rows without an art view are skipped; any visible picture still at tag 0 keeps
                // the wait going.
                if (art != null && !Integer.valueOf(1).equals(art.getTag())) {
                    return false;
                }
            }
            return true;
        });
        View window = main.getWindow().getDecorView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView name = (TextView) item.findViewById(R.id.user_name);
            // Only rows that have a user_name view are printed.
            if (name != null) {
                System.out.println(name.getText() + " [" + ((TextView) item.findViewById(R.id.user_level)).getText()
                        + "] 转发 " + ((TextView) item.findViewById(R.id.forward)).getText()
                        + " 评论 " + ((TextView) item.findViewById(R.id.comment)).getText()
                        + " 赞 " + ((TextView) item.findViewById(R.id.like)).getText());
            }
        }
        System.out.println("arts in the feed: " + (list.getAdapter().getCount() - 2));
        // The bitmap is drawn at the window's laid-out size; native graphics mode is what makes it
        // hold real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/picasso.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("wrote target/picasso.png");
    }
}

/*
 * Covers publishing a work: picking a picture through a chooser sheet, uploading it, the publish
 * button, and leaving with unsaved work. A signed-in user is set up before each test. Gallery is a
 * content provider that each picture test registers under the authority its content URI names. It
 * serves the single file held in the static field picture, so tests must set Gallery.picture
 * before the activity queries it. Native graphics mode makes Bitmap really encode the JPEG and PNG
 * files the tests write.
 */
package com.zenveren.picasso.activity;

import static com.zenveren.picasso.AppTestSupport.next;
import static com.zenveren.picasso.AppTestSupport.signIn;
import static com.zenveren.picasso.AppTestSupport.sheetItems;
import static com.zenveren.picasso.AppTestSupport.tapSheetItem;
import static com.zenveren.picasso.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.zenveren.picasso.AppTestSupport;
import com.zenveren.picasso.R;
import com.zenveren.picasso.model.Art;
import com.zenveren.picasso.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishActivityTest {
    /** The gallery's side: one picture, found by its path; under "documents" it has none. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider instance, and
         * every query and open reads the same file.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Under "documents" a query returns only a display name, so the upload gets no file
            // path to read.
            if ("documents".equals(uri.getAuthority())) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
                cursor.addRow(new Object[] {picture.getName()});
                return cursor;
            }
            // Any other authority, "gallery" in the first test, gets the file's absolute path in
            // MediaStore's DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picture.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI opens the same file read-only, whatever its path.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // The type is "image/jpeg" for every URI, including the PNG written by the second
            // test.
            return "image/jpeg";
        }

        /**
         * Writes are not served: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Publishing needs a signed-in user, so signIn runs after the server starts.
        signIn();
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedTurnedAndPublished() throws Exception {
        // An 80 by 60 bitmap in one opaque colour, saved as JPEG at quality 90, serves as the
        // gallery photo.
        Gallery.picture = File.createTempFile("gallery", ".jpg");
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(Gallery.picture);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The EXIF orientation says rotate 90, and the final assertions expect the upload to
        // honour it.
        ExifInterface exif = new ExifInterface(Gallery.picture.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        // The feed is kept as a controller so it can be cycled after publishing, which makes it
        // load again.
        ActivityController<MainActivity> feed = Robolectric.buildActivity(MainActivity.class).setup();
        feed.get().getActionBar().getCustomView().findViewById(R.id.publish).performClick();
        PublishActivity publish = next(feed.get(), PublishActivity.class);
        Spinner classes = (Spinner) publish.findViewById(R.id.cls);
        waitFor("the classes", () -> classes.getAdapter() != null);
        // Position 1 of the classes spinner is the class that the published art must later report,
        // "水彩".
        classes.setSelection(1);

        publish.findViewById(R.id.upld_area).performClick();
        // The upload area opens a sheet with camera, gallery and cancel entries; "相册" is the
        // gallery one.
        assertEquals("[拍照, 相册, 取消]", sheetItems().toString());
        tapSheetItem("相册");
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery's answer arrives as an activity result for the same intent, carrying a URI
        // under the "gallery" authority.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        waitFor("the upload", () -> publish.findViewById(R.id.art_pic).getVisibility() == View.VISIBLE);
        // After the upload, the picture view shows and art_add becomes invisible rather than gone.
        assertEquals(View.INVISIBLE, publish.findViewById(R.id.art_add).getVisibility());

        ((EditText) publish.findViewById(R.id.art_desc)).setText("我的新作");
        publish.getActionBar().getCustomView().findViewById(R.id.publish).performClick();
        waitFor("the publish", publish::isFinishing);

        // Pausing, stopping and restarting the feed makes it reload, so the new art should come
        // first.
        feed.pause().stop().restart().start().resume();
        ListAdapter arts = ((HeaderViewListAdapter) ((PullToRefreshListView) feed.get()
                .findViewById(R.id.arts_list)).getAdapter()).getWrappedAdapter();
        waitFor("the new art first", () -> "我的新作".equals(((Art) arts.getItem(0)).getMiaos()));
        Art art = (Art) arts.getItem(0);
        assertEquals("水彩", art.getLeix());
        // The source is 80 by 60. Halved it is 40 by 30, and the quarter turn from the EXIF tag
        // swaps the two sides, giving 30 and then 40.
        assertEquals("half the size, turned a quarter", 30, art.getKuand());
        assertEquals(40, art.getGaod());
    }

    @Test
    public void aPictureWithoutAPathIsUploadedToo() throws Exception {
        // This picture is a PNG and the provider is registered under "documents", so the query
        // offers only a name and the upload has no path column to use.
        Gallery.picture = File.createTempFile("document", ".png");
        FileOutputStream out = new FileOutputStream(Gallery.picture);
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Robolectric.setupContentProvider(Gallery.class, "documents");

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        publish.findViewById(R.id.upld_area).performClick();
        tapSheetItem("相册");
        // The activity's own pick intent is answered with a URI under "documents".
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://documents/images/1")));
        waitFor("the upload", () -> publish.findViewById(R.id.art_pic).getVisibility() == View.VISIBLE);
    }

    @Test
    public void publishingWithoutAPictureIsRefused() {
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        publish.getActionBar().getCustomView().findViewById(R.id.publish).performClick();
        // Without an uploaded picture, the publish button only shows the toast "文件为空" and the
        // activity stays open.
        assertEquals("文件为空", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void leavingWithUnsavedWorkAsksFirst() {
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.art_desc)).setText("还没写完");
        // With typed text not yet published, the return button asks first instead of finishing.
        publish.getActionBar().getCustomView().findViewById(R.id.return_btn).performClick();
        assertFalse(publish.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("作品尚未发布，返回将丢失作品信息，确定退出吗?", shadowOf(dialog).getMessage().toString());
        // Confirming with the positive button lets the activity finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("leaving", publish::isFinishing);
    }
}

/*
 * Checks screenshot reporting against a fake MediaStore provider that always answers with a single
 * newest image path. Each newImage call sets that path, sends a change notification under the
 * external images URI and drains the main looper, so the detector's query and any report finish
 * before the asserts. The test expects a "key_screenshot" message for the screenshot path, none
 * for the camera photo, none for the repeated path, and none after the activity is paused and
 * stopped. The provider is registered under the MediaStore authority before the game is launched.
 */
package com.jalsania.android.screenshot.detector;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalsania.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotDetectorTest {

    /** The image store, holding the newest image only. */
    public static class Images extends ContentProvider {
        /**
         * Read by every query; newImage sets it before each change notification, and query takes
         * its file name with substring.
         */
        static String newest;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Builds a single row from the full path and its file name, e.g.
            // "/sdcard/Pictures/Screenshots/Screenshot_2.png" gives "Screenshot_2.png".
            // MatrixCursor rejects a row whose length differs from the projection, so callers must
            // ask for exactly two columns.
            cursor.addRow(new Object[]{newest, newest.substring(newest.lastIndexOf('/') + 1)});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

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

    private static void newImage(String path) {
        Images.newest = path;
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Appending the path length only gives each notification a child URI under the images
        // collection, e.g. "/sdcard/DCIM/Camera/IMG_1.jpg" has 29 characters and yields a URI
        // ending in "/29".
        resolver.notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(path.length())), null);
        // Runs the observer work that the notification queued, so messages exist before the test
        // reads them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newScreenshotsAreReportedOnceWhileResumed() throws Exception {
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        ActivityController<?> game = Game.launch();

        newImage("/sdcard/DCIM/Camera/IMG_1.jpg");
        newImage("/sdcard/Pictures/Screenshots/Screenshot_2.png");
        // The same path is announced twice, yet the assert below still expects a single message.
        newImage("/sdcard/Pictures/Screenshots/Screenshot_2.png");
        assertEquals(1, Game.messages("key_screenshot").size());
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_2.png", Game.messages("key_screenshot").get(0).getString("path"));

        // Once paused and stopped, a new screenshot must leave the message count at one.
        game.pause().stop();
        newImage("/sdcard/Pictures/Screenshots/Screenshot_3.png");
        assertEquals(1, Game.messages("key_screenshot").size());
    }
}

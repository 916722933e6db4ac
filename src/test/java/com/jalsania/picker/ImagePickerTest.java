/*
 * Tests the picker's pick, capture and crop flows by calling the ImagePickerKt start functions and
 * then passing handlePickerResult what an outside app would return. setUp launches the game and
 * registers a fake app for the pick and capture intents. Results are read from three places: the
 * path the callback reports, the next intent started for result, and the activity's requested
 * orientation. Flow state lives in the picker between a start call and its result; restart carries
 * that state through a Bundle and a Parcel while a canceled result wipes the live copy, as a
 * process death would.
 */
package com.jalsania.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.jalsania.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    private Activity activity;
    /**
     * Starts as "unset" so that a reported null, as on cancel, differs from no report at all.
     */
    private final String[] picked = {"unset"};
    private final PickerCallback callback = new PickerCallback() {
        @Override
        public void onPickFinish(String imageFilePath) {
            picked[0] = imageFilePath;
        }

        @Override
        public void onException(Exception e) {
            // A reported failure fails the test; the unreadable-pick test passes its own callback
            // instead.
            throw new AssertionError(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        Game.forgetFileProviderRoots();
        activity = Game.launch().get();
        // Gives the pick and the capture intent a resolving activity, so the picker's starts find
        // an app to handle them.
        for (Intent intent : new Intent[]{
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "camera";
            app.activityInfo.name = "camera.Main";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
        }
    }

    private File jpeg(int width, int height, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap compressed to JPEG at quality 90; the tests use only its width and
            // height.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private Intent pickedImage() throws Exception {
        // A 40x20 file in the cache dir, returned as a file URI in the way a gallery result
        // carries its data.
        return new Intent().setData(Uri.fromFile(jpeg(40, 20, new File(activity.getCacheDir(), "photo.jpg"))));
    }

    private Intent nextStarted() {
        // Each call takes one started intent off the queue, so tests call it to skip starts they
        // do not inspect.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void capturedPhotoIsReportedFromItsOutputFile() {
        ImagePickerKt.captureImage(activity, false, false, new CropParam(0, 0, 0, 0));
        Uri output = nextStarted().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A capture result carries no data, so the picker has to report from the output URI it
        // handed to the camera: a file of the same name under the external cache "crop" folder.
        ImagePickerKt.handlePickerResult(ImagePickerKt.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null, activity, callback);
        assertEquals(new File(activity.getExternalCacheDir(), "crop/" + output.getLastPathSegment()).getPath(), picked[0]);
    }

    @Test
    public void pickedImageIsCopiedAndCancelGivesNull() throws Exception {
        ImagePickerKt.pickImage(activity, false, false, new CropParam(0, 0, 0, 0));
        assertEquals(Intent.ACTION_PICK, nextStarted().getAction());
        ImagePickerKt.handlePickerResult(ImagePickerKt.REQUEST_IMAGE_PICK, Activity.RESULT_OK, pickedImage(), activity, callback);
        // A width of 40 shows the reported file decodes as the 40x20 picked image.
        assertEquals(40, BitmapFactory.decodeFile(picked[0]).getWidth());

        ImagePickerKt.pickImage(activity, false, false, new CropParam(0, 0, 0, 0));
        ImagePickerKt.handlePickerResult(ImagePickerKt.REQUEST_IMAGE_PICK, Activity.RESULT_CANCELED, null, activity, callback);
        // Cancel reports null, replacing the path from the earlier pick.
        assertNull(picked[0]);
    }

    @Test
    public void cropFlowLocksPortraitAndReportsTheCroppedFile() throws Exception {
        // Asks for a crop at aspect 1:1 with output 100x100; the flow should hold portrait until
        // it ends.
        ImagePickerKt.pickImage(activity, true, false, new CropParam(1, 1, 100, 100));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Drops the pick intent so that the next call returns the crop intent.
        nextStarted();
        ImagePickerKt.handlePickerResult(ImagePickerKt.REQUEST_IMAGE_PICK, Activity.RESULT_OK, pickedImage(), activity, callback);
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(100, crop.getIntExtra("outputX", 0));

        // The crop result carries no data either, so the picker reports the path of the output URI
        // it put on the crop intent, then releases the orientation lock.
        ImagePickerKt.handlePickerResult(ImagePickerKt.REQUEST_IMAGE_CROP, Activity.RESULT_OK, null, activity, callback);
        assertEquals(((Uri) crop.getParcelableExtra("output")).getPath(), picked[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void pickedPhotoIsTurnedUprightByItsExif() throws Exception {
        Intent data = pickedImage();
        ExifInterface exif = new ExifInterface(data.getData().getPath());
        // Marks the 40x20 photo as rotated 90 degrees; with the third pickImage argument true, the
        // reported file should be 20 wide and 40 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ImagePickerKt.pickImage(activity, false, true, new CropParam(0, 0, 0, 0));

        ImagePickerKt.handlePickerResult(ImagePickerKt.REQUEST_IMAGE_PICK, Activity.RESULT_OK, data, activity, callback);
        Bitmap upright = BitmapFactory.decodeFile(picked[0]);
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }

    /** Saves the picker's state, lets the process die and restores the state, as Android does. */
    private void restart() {
        Bundle saved = new Bundle();
        ImagePickerKt.onImagePickerSaveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Rewinds the parcel so readBundle reads from the start; the round trip requires the saved
        // state to survive parceling, not just be held by reference.
        parcel.setDataPosition(0);
        // The process dies: its state goes with it.
        ImagePickerKt.handlePickerResult(ImagePickerKt.REQUEST_IMAGE_PICK, Activity.RESULT_CANCELED, null, activity, callback);
        // Restoring from the parcel is the only way the flow state can come back after the cancel
        // above.
        ImagePickerKt.onImagePickerRestoreInstanceState(parcel.readBundle(getClass().getClassLoader()));
    }

    @Test
    public void savedStateCarriesCropAndCaptureFlowsOverARestart() throws Exception {
        ImagePickerKt.pickImage(activity, true, false, new CropParam(2, 3, 200, 300));
        nextStarted();
        restart();
        ImagePickerKt.handlePickerResult(ImagePickerKt.REQUEST_IMAGE_PICK, Activity.RESULT_OK, pickedImage(), activity, callback);
        Intent crop = nextStarted();
        // The aspect 3 from CropParam(2, 3, 200, 300) came through the restart and still reaches
        // the crop intent.
        assertEquals(3, crop.getIntExtra("aspectY", 0));
        assertTrue(crop.hasExtra("output"));

        ImagePickerKt.captureImage(activity, false, false, new CropParam(0, 0, 0, 0));
        Uri output = nextStarted().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        restart();
        ImagePickerKt.handlePickerResult(ImagePickerKt.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null, activity, callback);
        // The capture's output file name also survives a restart.
        assertTrue(picked[0].endsWith(output.getLastPathSegment()));
    }

    @Test
    public void unreadablePickIsReportedAndEndsTheFlow() {
        Exception[] failure = {null};
        ImagePickerKt.pickImage(activity, true, false, new CropParam(0, 0, 0, 0));
        // A missing file must reach onException as an IOException, and the crop flow must still
        // end and release the portrait lock.
        ImagePickerKt.handlePickerResult(ImagePickerKt.REQUEST_IMAGE_PICK, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/no/such/photo.jpg"))), activity, new PickerCallback() {
                    @Override
                    public void onPickFinish(String imageFilePath) {
                    }

                    @Override
                    public void onException(Exception e) {
                        failure[0] = e;
                    }
                });
        assertTrue(failure[0] instanceof IOException);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }
}

/*
 * Tests QR code generation and scanning through the static calls the game makes. Generated codes
 * are checked by decoding them back with QRCodeScanner and by sampling pixels. The scan tests open
 * the capture page from the intent MainActivity starts for result, then drive the torch, a camera
 * result or an album pick, and check what reaches the game or the page's own result. Images are
 * passed by path, so the helpers write them as PNG files in the app's cache.
 */
package com.jalsania.android.qrcode.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.jalsania.Game;
import com.jalsania.android.qrcode.generator.QRCodeGeneratorWrap;
import com.jalsania.unity.MainActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    /**
     * PNG is lossless and ignores the quality, so pixel colours read back exactly.
     */
    private static File save(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A 40 by 40 bitmap of one colour, with no code in it.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Draws the icon at 48 by 48 and returns its middle pixel, enough to tell two icon states
     * apart.
     */
    private static int centre(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 48, 48);
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }

    /**
     * Exact ARGB match over every pixel, read row by row with the bitmap's width as stride.
     */
    private static boolean hasPixel(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (pixel == color) return true;
        }
        return false;
    }

    @Test
    public void base64CodeDecodesBackWithItsColours() throws Exception {
        Game.launch();
        // Eight-digit colours read as AARRGGBB: FF0000FF is opaque blue and FFFFFF00 opaque
        // yellow, which the asserts below check.
        String base64 = QRCodeGeneratorWrap.generateQRCode(
                "{\"width\":240,\"height\":240,\"content\":\"hello game\",\"foreground\":\"FF0000FF\",\"background\":\"FFFFFF00\"}");
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        Bitmap code = BitmapFactory.decodeByteArray(png, 0, png.length);

        // readQRCode takes a path, so the decoded bitmap is written to a file first.
        assertEquals("hello game", QRCodeScanner.readQRCode(save(code, "code.png").getPath()));
        assertEquals(240, code.getHeight());
        // The corner pixel is background, so it holds the yellow.
        assertEquals(Color.YELLOW, code.getPixel(0, 0));
        assertTrue(hasPixel(code, Color.BLUE));
    }

    @Test
    public void filePathCodeIsWrittenToQrCodePngWithOverlay() throws Exception {
        Game.launch();
        String overlay = save(solid(Color.GREEN), "overlay.png").getPath();
        // returnType 1 makes the call return a file path instead of Base64 text.
        String path = QRCodeGeneratorWrap.generateQRCode(
                "{\"width\":200,\"height\":200,\"content\":\"file code\",\"returnType\":1,\"overlay\":\"" + overlay + "\"}");

        // The file name is fixed, so each file-path code replaces the one before.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "qrCode.png").getPath(), path);
        assertEquals("file code", QRCodeScanner.readQRCode(path));
        // The centre of a 200 by 200 code holds the overlay's green, yet the code still decodes.
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(path).getPixel(100, 100));
    }

    @Test
    public void codeWithoutHeightIsRefused() {
        Game.launch();
        // Without a height the call ends in an AssertionError instead of using a default size.
        assertThrows(AssertionError.class, () -> QRCodeGeneratorWrap.generateQRCode("{\"width\":100,\"content\":\"x\"}"));
    }

    @Test
    public void sixDigitColourHasNoAlpha() {
        Game.launch();
        String base64 = QRCodeGeneratorWrap.generateQRCode("{\"width\":100,\"height\":100,\"content\":\"x\",\"background\":\"FFFFFF\"}");
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        // Six digits carry no alpha byte, so alpha is 0 and the white background is fully
        // transparent.
        assertEquals(0, Color.alpha(BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0)));
    }

    /** Starts a scan as the game does; returns the scan intent, for the page it opens. */
    private static Intent scan(MainActivity main) {
        // failText is what the capture page toasts when an album image holds no code, as the last
        // test checks.
        QRCodeScannerWrap.qrCodeScan("{\"failText\":\"no code here\"}");
        // The capture page is started for result, so its result comes back to MainActivity.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ExCaptureActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void scanOpensCapturePageAndItsResultReachesTheGame() throws Exception {
        MainActivity main = Game.launch().get();
        Intent scan = scan(main);
        ExCaptureActivity capture = Robolectric.buildActivity(ExCaptureActivity.class, scan).setup().get();
        assertNotNull(capture.findViewById(R.id.barcodeScannerView));
        Menu menu = ((Toolbar) capture.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.album));
        // The icon's middle pixel is read with the torch off, then compared after turning it on
        // and off again.
        int torchOff = centre(menu.findItem(R.id.flashlight).getIcon());
        DecoratedBarcodeView scanner = capture.findViewById(R.id.barcodeScannerView);
        scanner.setTorchOn();
        assertNotEquals(torchOff, centre(menu.findItem(R.id.flashlight).getIcon()));
        scanner.setTorchOff();
        assertEquals(torchOff, centre(menu.findItem(R.id.flashlight).getIcon()));

        // Delivers a camera result to MainActivity as the capture page would, under the extra
        // SCAN_RESULT; it reaches the game as a key_qrcode_scan message with the text in content.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hello game"));
        assertEquals("hello game", Game.messages("key_qrcode_scan").get(0).getString("content"));
    }

    /** Picks {@code image} from the album menu of a capture page, as a gallery app would. */
    private static ExCaptureActivity pickFromAlbum(File image) throws Exception {
        Game.forgetFileProviderRoots();
        ExCaptureActivity capture = Robolectric.buildActivity(ExCaptureActivity.class, scan(Game.launch().get())).setup().get();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        // A gallery app is registered for ACTION_PICK on the image store, so the album item's pick
        // intent resolves to an activity.
        shadowOf(capture.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        Menu menu = ((Toolbar) capture.findViewById(R.id.toolbar)).getMenu();
        capture.onOptionsItemSelected(menu.findItem(R.id.album));
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        // The picked image comes back as a file URI, as a gallery's result would.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return capture;
    }

    @Test
    public void albumImageIsDecodedIntoTheScanResult() throws Exception {
        Game.launch();
        // A file-path code gives the album a real image to pick.
        String code = QRCodeGeneratorWrap.generateQRCode("{\"width\":200,\"height\":200,\"content\":\"from album\",\"returnType\":1}");
        ExCaptureActivity capture = pickFromAlbum(new File(code));
        // await runs the main looper until the page finishes, for up to about ten seconds, as the
        // decoded result is handed back to it.
        Game.await(capture::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // An album result carries SCAN_RESULT, the same extra as a camera result.
        assertEquals("from album", shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void albumImageWithoutCodeShowsFailText() throws Exception {
        ExCaptureActivity capture = pickFromAlbum(save(solid(Color.WHITE), "blank.png"));
        Game.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("no code here", ShadowToast.getTextOfLatestToast());
        // The page stays open after the toast.
        assertFalse(capture.isFinishing());
    }
}

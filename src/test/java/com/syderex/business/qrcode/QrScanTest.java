/*
 * Robolectric tests, with native graphics so real bitmaps can be encoded and decoded, of the QR
 * entry on the home screen and the CaptureActivity scanner. qrPicture encodes text as a QR PNG in
 * a temp file, and CameraManager.FRAME_PROPERTY points the scanner's camera frames at such a file.
 * waitForResult advances the paused looper until the result card appears, and clearCamera removes
 * the property after each test. The tests cover the camera permission flow, the scanned-URL card
 * and its search button, and album decoding with copy to the clipboard.
 */
package com.syderex.business.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.business.qrcode.zxing.CaptureActivity;
import com.syderex.business.qrcode.zxing.camera.CameraManager;
import com.syderex.business.qrcode.zxing.codec.QrCodeHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {
    /**
     * A URL with a query string, so the check covers characters beyond a bare host.
     */
    private static final String URL = "https://www.example.com/qr?id=42";

    private File qrPicture(String text) throws Exception {
        // A 300 by 300 code with no extra options; PNG is lossless, so the decoder reads exactly
        // what was encoded.
        Bitmap bitmap = QrCodeHelper.encodeQrCode(text, 300, 300, null);
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private View waitForResult(Activity activity) throws Exception {
        View card = activity.findViewById(R.id.qr_result_view);
        // At most 150 rounds, each of 20 ms real sleep plus 50 ms of looper time: about 3 s real
        // and 7.5 s looper time. The sleep lets work off the main thread progress between looper
        // turns.
        for (int i = 0; i < 150 && card.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            // camera frames come every 100 ms of the (paused) clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.VISIBLE, card.getVisibility());
        return card;
    }

    @After
    public void clearCamera() {
        // Cleared so a later test, such as the album one that never sets it, does not get this
        // test's picture as camera frames.
        System.clearProperty(CameraManager.FRAME_PROPERTY);
    }

    @Test
    public void homeQrButtonAsksForCameraThenOpensScanner() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.search_box_btn_qrcode).performClick();
        // The home QR button first asks for the camera permission and starts nothing else yet.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted on the shadow application and the result is delivered by hand;
        // the scanner starts only after that.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interruptedCameraRequestOpensNothing() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.search_box_btn_qrcode).performClick();
        // an interrupted request answers with empty arrays
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        // Each getNextStartedActivity call takes the next recorded start. The first is the
        // permission-request intent, and there is none after it, so empty result arrays open no
        // scanner.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void scannedUrlShowsInCardAndOpensInBrowser() throws Exception {
        // The camera reads frames from this QR picture instead of a device camera.
        System.setProperty(CameraManager.FRAME_PROPERTY, qrPicture(URL).getPath());
        CaptureActivity activity = Robolectric.setupActivity(CaptureActivity.class);
        waitForResult(activity);
        assertEquals(URL, ((TextView) activity.findViewById(R.id.result_text)).getText().toString());

        activity.findViewById(R.id.btn_search).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // The search button hands the URL to BrowserActivity in this extra.
        assertEquals(URL, started.getStringExtra("com.syderex.browser.BrowserActivity.goto"));
    }

    @Test
    public void pictureFromAlbumIsDecodedAndTextCopied() throws Exception {
        File picture = qrPicture("二维码文字");
        CaptureActivity activity = Robolectric.setupActivity(CaptureActivity.class);
        activity.findViewById(R.id.capture_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the album pick with a file Uri of the picture, which the scanner then decodes.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForResult(activity);
        assertEquals("二维码文字", ((TextView) activity.findViewById(R.id.result_text)).getText().toString());

        // The copy button puts the decoded text on the clipboard as its first item.
        activity.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals("二维码文字", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}

/*
 * Runs the screenshot editor on a generated capture with native graphics, so bitmaps hold real
 * pixels that can be compared and written to disk. Each test starts from a CropEditActivity opened
 * on a cached patterned bitmap. The crop view, painter canvas and mosaic view then change that
 * picture in turn, and static stroke counters on the canvases track undoable strokes. Taps go
 * through click, which waits out the editor's tap guard and idles the looper, and saves are
 * awaited by polling the path text. The static saved flag is reset before each test because the
 * back-button question depends on it.
 */
package com.syderex.browser.cropedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.view.ToolbarMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.sprite2d.apps.pp.MosaicsCanvas;
import org.sprite2d.apps.pp.PainterCanvas;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotEditorTest {
    /**
     * Built fresh for each test in the setup method.
     */
    private CropEditActivity activity;

    @Before
    public void openEditorOnCapture() {
        // A 360×640 blue capture with white dots gives the crop, stroke and mosaic steps pixels
        // whose change sameAs can detect.
        Bitmap capture = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        capture.eraseColor(0xff2196f3);
        for (int y = 0; y < 640; y += 40) {
            // Dot rows alternate their start: for y = 0, x runs 0, 80, …, 320; for y = 40, y / 40
            // % 2 is 1, so x runs 40, 120, 200, 280.
            for (int x = (y / 40 % 2) * 40; x < 360; x += 80) {
                capture.setPixel(x, y, 0xffffffff);
            }
        }
        // The editor takes its picture from this cache, so the cache must be filled before the
        // activity is built.
        CropBitmapCache.setCachedBitmap(capture);
        // Makes sure the image directory exists so that saves have somewhere to write.
        new File(ForEverApp.getInstance().getImageDir()).mkdirs();
        // Static, so a save in an earlier test would otherwise skip the exit question here.
        CropEditActivity.saved = false;
        // visible() attaches the window, so views are laid out with real sizes that strokes can
        // use.
        ActivityController<CropEditActivity> controller = Robolectric.buildActivity(CropEditActivity.class).setup().visible();
        activity = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) throws InterruptedException {
        // 650 ms clears the 600 ms window with 50 ms to spare, and every click pays this wait.
        Thread.sleep(650); // the editor ignores taps closer than 600 ms
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * A three-event gesture, 10 ms apart: down at the start, one move at the midpoint, up at the
     * end. For example, from (10, 10) to (350, 630) the move lands at (180, 320).
     */
    private void stroke(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /**
     * The screenshot button must start the editor and fill the cache. The cache is cleared first,
     * so the non-null check shows the button filled it.
     */
    @Test
    public void pageToolsScreenshotOpensEditorOnPageCapture() {
        Intent page = new Intent().putExtra(BrowserActivity.EXTRA_GOTO, "http://a.example/");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().visible().get();
        idle();
        CropBitmapCache.clearCachedBitmap();
        ToolbarMenuView menu = browser.findViewById(R.id.toolbar_menu_view);
        menu.show();
        idle();
        menu.findViewById(R.id.btn_screen_shot).performClick();
        assertEquals(CropEditActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(CropBitmapCache.getCachedBitmap());
    }

    /**
     * The crop sets the canvas size. A stroke must change the bitmap and enable undo, and undo
     * must restore it exactly and disable undo again. A confirmed mosaic stroke must change the
     * picture but not its width. Sharing to a missing client only toasts, and saving writes a PNG
     * with the cropped size.
     */
    @Test
    public void cropDrawUndoMosaicAndSave() throws Exception {
        PainterCanvas canvas = activity.findViewById(R.id.canvas);
        click(R.id.btn_crop);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.crop_view).getVisibility());
        // Read before confirming, so its size can be compared with what the canvas then holds.
        Bitmap cropped = ((CropImageView) activity.findViewById(R.id.cropview)).getCroppedImage();
        click(R.id.iv_ok);
        Bitmap picture = canvas.getThread().getBitmap();
        assertEquals(cropped.getWidth(), picture.getWidth());
        assertEquals(cropped.getHeight(), picture.getHeight());
        assertEquals(View.VISIBLE, canvas.getVisibility());

        stroke(canvas, 10, 10, canvas.getWidth() - 10, canvas.getHeight() - 10);
        // One down, move, up gesture counts as one stroke.
        assertEquals(1, PainterCanvas.strokeCount);
        assertTrue(activity.findViewById(R.id.btn_revert).isEnabled());
        assertFalse(canvas.getThread().getBitmap().sameAs(picture));
        click(R.id.btn_revert);
        assertEquals(0, PainterCanvas.strokeCount);
        assertFalse(activity.findViewById(R.id.btn_revert).isEnabled());
        assertTrue(canvas.getThread().getBitmap().sameAs(picture));

        click(R.id.btn_mosaics);
        MosaicsView mosaics = activity.findViewById(R.id.mosaics_view);
        assertEquals(View.VISIBLE, mosaics.getVisibility());
        MosaicsCanvas mosaicsCanvas = activity.findViewById(R.id.mosaics_canvas);
        stroke(mosaicsCanvas, 5, mosaicsCanvas.getHeight() / 2f, mosaicsCanvas.getWidth() - 5, mosaicsCanvas.getHeight() / 2f);
        assertEquals(1, MosaicsCanvas.strokeCount);
        click(R.id.mosaics_ok);
        assertEquals(View.GONE, mosaics.getVisibility());
        Bitmap mosaicked = canvas.getThread().getBitmap();
        assertEquals(picture.getWidth(), mosaicked.getWidth());
        assertFalse(mosaicked.sameAs(picture));

        click(R.id.btn_share);
        click(R.id.btn_share_wechat);
        // The share target's client is absent in the test environment, so only the toast appears.
        assertEquals(activity.getString(R.string.wechat_client_not_installed), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_save);
        TextView savedPath = activity.findViewById(R.id.tv_save_des);
        // The save finishes later. The loop waits up to about 2 seconds (100 × 20 ms) for the path
        // text to appear.
        for (int i = 0; i < 100 && savedPath.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        // PNG header: width and height are the big-endian ints at bytes 16 and 20
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(new File(savedPath.getText().toString()).toPath()));
        // ByteBuffer reads big-endian by default. Offset 16 is the 8-byte signature plus the
        // 4-byte length and 4-byte type of the first chunk, whose first fields are width and then
        // height.
        assertEquals(cropped.getWidth(), header.getInt(16));
        assertEquals(cropped.getHeight(), header.getInt(20));
    }

    /**
     * Back on an unsaved picture must show a dialog and leave the activity running. The dialog's
     * left button then finishes it.
     */
    @Test
    public void leavingUnsavedAsksFirstThenExits() throws Exception {
        click(R.id.btn_back);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.common_btn_left).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sharing and backing out of the share panel does not count as saving, so back still asks.
     * Only after a finished save does back exit without a dialog, once the first back has closed
     * the share panel.
     */
    @Test
    public void onlyAFinishedSaveSkipsTheExitQuestion() throws Exception {
        PainterCanvas canvas = activity.findViewById(R.id.canvas);
        stroke(canvas, 10, 10, canvas.getWidth() - 10, canvas.getHeight() - 10);
        click(R.id.btn_share);
        click(R.id.btn_share_wechat);
        click(R.id.btn_share_back);
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.btn_share);
        click(R.id.btn_save);
        TextView savedPath = activity.findViewById(R.id.tv_save_des);
        for (int i = 0; i < 100 && savedPath.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        activity.onBackPressed(); // closes the share panel
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Hosts an image editor that takes a picture through crop, freehand brush and mosaic passes on a
 * PainterCanvas, then saves or shares it. Toolbar clicks go through onClick to handlers that hide
 * the toolbar and hand the canvas thread's current bitmap to CropView or MosaicsView. Their
 * listeners return the edited bitmap, which is cached in CropBitmapCache and loaded back onto the
 * canvas, and the stroke count and revert button are reset. layoutCanvas sizes the canvas, its
 * mask and the mosaic overlay together. The static saved flag is set by the share panel and
 * cleared by crop confirmations and reverts, and it decides whether leaving shows the exit dialog.
 */
package com.syderex.browser.cropedit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.base.BaseActivity;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.ClickUtils;
import com.syderex.browser.utils.DensityUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.SysUtils;
import com.syderex.browser.utils.ToastUtils;
import com.xuexiang.xui.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import org.sprite2d.apps.pp.EditorHost;
import org.sprite2d.apps.pp.PainterCanvas;
import org.sprite2d.apps.pp.RevertStateListener;

/**
 * Implements EditorHost by forwarding revert-button state to its own views, the saved flag to the
 * static field, and bitmap reads to CropBitmapCache or the canvas thread.
 */
public class CropEditActivity extends BaseActivity implements View.OnClickListener,
        RevertStateListener, EditorHost {
    private PainterCanvas paintCanvas;
    private View canvasContainer;
    private ColorBoxView colorBox;
    private View colorBoxArrow;
    private View colorBoxMask;
    private View canvasMask;
    private View cropButton;
    private ImageView paintButton;
    private View revertButton;
    private BrushPoit colorChooseButton;
    private CropView cropView;
    private View bottomToolbar;
    private View backButton;
    private View shareButton;
    private MosaicsView mosaicsView;
    private CropShareView cropShareView;
    private ImageView paint1Button;
    private ImageView paint2Button;
    private ImageView paint3Button;
    private View paintsLayout;
    private View paintsArrow;
    // Set once the image has been saved into the album, so leaving skips the exit dialog
    public static boolean saved = false;
    public static Bitmap sourceBitmap;

    /**
     * The crop result is shown on the canvas first and then cached. The cache is what
     * getCachedBitmap() returns.
     */
    private CropResultListener cropListener = new CropResultListener() {
        public void onResult(Bitmap croppedImage) {
            CropEditActivity.this.onCropped(croppedImage);
            CropBitmapCache.setCachedBitmap(croppedImage);
        }

        public void onCancel() {
            CropEditActivity.this.cancelCrop();
        }
    };
    /**
     * Unlike the crop listener, this one caches the mosaic result before applying it to the
     * canvas; cancelling only restores the toolbar and canvas visibility.
     */
    private MosaicsEditListener paintListener = new MosaicsEditListener() {
        public void onEditComplete(Bitmap bitmap) {
            CropBitmapCache.setCachedBitmap(bitmap);
            CropEditActivity.this.applyEditedBitmap(bitmap);
        }

        public void onEditCancel() {
            CropEditActivity.this.cancelMosaics();
        }
    };

    /**
     * Returns 0 in full-screen mode, where no status bar takes space. On API 18 and lower it reads
     * the top of the window's visible frame; newer versions ask StatusBarUtils. layoutCanvas
     * subtracts this from the screen height.
     */
    private int getStatusBarHeight() {
        if (ConfigManager.getInstance().isFullScreen()) {
            return 0;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            return frame.top;
        }

        return StatusBarUtils.getStatusBarHeight(this);
    }

    private void share() {
        // Showing the panel also starts a save of the canvas to the shared image file; see
        // CropShareView.show.
        cropShareView.show();
    }

    /**
     * Back closes the innermost open layer first, in this order: the mosaic editor if it consumes
     * the press, the share panel, the crop view, then the color box. Only when none of these is
     * open does it leave, directly if saved and through the exit dialog otherwise.
     */
    @Override
    public void onBackPressed() {
        if (mosaicsView.handleBackPressed()) {
            return;
        }
        if (cropShareView != null && cropShareView.isShown()) {
            cropShareView.reset();
            return;
        }
        if (cropView != null && cropView.isShown()) {
            cancelCrop();
            return;
        }
        if (colorBox != null && colorBox.isShown()) {
            colorBox.setVisibility(View.GONE);
            colorBoxMask.setVisibility(View.GONE);
            canvasMask.setVisibility(View.GONE);
            colorBoxArrow.setVisibility(View.GONE);
            return;
        }
        // Unlike the back button in onClick, this path leaves saved set when finishing.
        if (saved) {
            finish();
        } else {
            showExitDialog();
        }
    }

    /**
     * Shows or hides the color box together with its two masks and arrow, and logs the statistics
     * event only on opening. The brush list is left as it is.
     */
    private void toggleColorBox() {
        if (colorBox.isShown()) {
            colorBox.setVisibility(View.GONE);
            colorBoxMask.setVisibility(View.GONE);
            canvasMask.setVisibility(View.GONE);
            colorBoxArrow.setVisibility(View.GONE);
        } else {
            colorBox.setVisibility(View.VISIBLE);
            colorBoxMask.setVisibility(View.VISIBLE);
            canvasMask.setVisibility(View.VISIBLE);
            colorBoxArrow.setVisibility(View.VISIBLE);
            StatisticsHelper.onEvent("a8");
        }
    }

    /**
     * Hides both popups, the color box and the brush list, together with their shared masks; it
     * runs when the mask outside them is tapped.
     */
    private void hideColorBox() {
        colorBox.setVisibility(View.GONE);
        colorBoxMask.setVisibility(View.GONE);
        canvasMask.setVisibility(View.GONE);
        colorBoxArrow.setVisibility(View.GONE);
        paintsLayout.setVisibility(View.GONE);
        paintsArrow.setVisibility(View.GONE);
    }

    /**
     * The crop view starts from the bitmap held by the canvas thread. The back and share buttons
     * are hidden, so only the crop view's own ok and cancel act until onCropped or cancelCrop
     * restores them.
     */
    private void handleCrop() {
        Bitmap bitmap = paintCanvas.getThread().getBitmap();

        cropView.setVisibility(View.VISIBLE);
        bottomToolbar.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        showCropResult(bitmap);

        LogUtils.debug("handleCrop", "bitmap == " + bitmap);

        StatisticsHelper.onEvent("a7");
    }

    /**
     * Mirrors handleCrop for the mosaic editor. The toolbar and top buttons are hidden, the canvas
     * bitmap goes to setupMosaics, and the canvas itself is hidden in a task queued on the UI
     * thread rather than at once. cancelMosaics or applyEditedBitmap makes everything visible
     * again.
     */
    private void handleMosaics() {
        Bitmap bitmap = paintCanvas.getThread().getBitmap();

        bottomToolbar.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        setupMosaics(bitmap);

        ThreadManager.postToUiThread(new Runnable() {
            @Override
            public void run() {
                paintCanvas.setVisibility(View.GONE);
            }
        });

        StatisticsHelper.onEvent("a17");
    }

    /**
     * Routes crop and mosaic results back into this activity; it must run after initView has
     * looked up both views.
     */
    private void initData() {
        cropView.setCallback(cropListener);
        mosaicsView.setListener(paintListener);
    }

    /**
     * Looks up every view and routes all clickable controls to this activity's onClick, so each
     * new button needs an id case there. The final layoutCanvas(0, 0) gives the canvas its
     * screen-based default size before any bitmap exists.
     */
    private void initView() {
        paintCanvas = findViewById(R.id.canvas);
        cropView = findViewById(R.id.crop_view);
        cropShareView = findViewById(R.id.crop_share_view);
        colorBox = findViewById(R.id.color_box);
        colorBoxMask = findViewById(R.id.color_box_mask);
        canvasContainer = findViewById(R.id.rl_canvas);
        canvasMask = findViewById(R.id.canvas_mask);
        cropButton = findViewById(R.id.btn_crop);
        revertButton = findViewById(R.id.btn_revert);
        colorChooseButton = findViewById(R.id.btn_choose_color);
        bottomToolbar = findViewById(R.id.bottom_toolbar);
        colorBoxArrow = findViewById(R.id.color_box_arrow);
        backButton = findViewById(R.id.btn_back);
        shareButton = findViewById(R.id.btn_share);

        paintButton = findViewById(R.id.btn_paint);

        mosaicsView = findViewById(R.id.mosaics_view);

        paintsLayout = findViewById(R.id.rl_paints);
        paint1Button = findViewById(R.id.paint_1);
        paint2Button = findViewById(R.id.paint_2);
        paint3Button = findViewById(R.id.paint_3);
        paintsArrow = findViewById(R.id.paints_arrow);

        cropButton.setOnClickListener(this);
        revertButton.setOnClickListener(this);
        colorChooseButton.setOnClickListener(this);
        colorBoxMask.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        paint1Button.setOnClickListener(this);
        paint2Button.setOnClickListener(this);
        paint3Button.setOnClickListener(this);
        findViewById(R.id.btn_mosaics).setOnClickListener(this);

        initColorBox();

        layoutCanvas(0, 0);
    }

    /**
     * Opens the brush list with the same masks as the color box; tapping the mask closes it
     * through hideColorBox.
     */
    private void showPaints() {
        paintsLayout.setVisibility(View.VISIBLE);
        paintsArrow.setVisibility(View.VISIBLE);

        colorBoxMask.setVisibility(View.VISIBLE);
        canvasMask.setVisibility(View.VISIBLE);
        StatisticsHelper.onEvent("a15");
    }

    /**
     * Maps brush choices 1, 2 and 3 to canvas preset types 2, 3 and 4. It highlights the chosen
     * icon in the list, grays the others, and shows the chosen brush's gray icon on the main paint
     * button. Any other value changes nothing and logs no event, because type stays null.
     */
    private void selectBrush(int i) {
        String type = null;
        switch (i) {
            case 1:
                paintCanvas.setPresetType(2);
                paint1Button.setImageResource(R.drawable.icon_brush);
                paint2Button.setImageResource(R.drawable.icon_brush2_gray);
                paint3Button.setImageResource(R.drawable.icon_brush3_gray);
                paintButton.setImageResource(R.drawable.icon_brush_gray);
                type = "brush_type1";
                break;
            case 2:
                paintCanvas.setPresetType(3);
                paint1Button.setImageResource(R.drawable.icon_brush_gray);
                paint2Button.setImageResource(R.drawable.icon_brush2);
                paint3Button.setImageResource(R.drawable.icon_brush3_gray);
                paintButton.setImageResource(R.drawable.icon_brush2_gray);
                type = "brush_type2";
                break;
            case 3:
                paintCanvas.setPresetType(4);
                paint1Button.setImageResource(R.drawable.icon_brush_gray);
                paint2Button.setImageResource(R.drawable.icon_brush2_gray);
                paint3Button.setImageResource(R.drawable.icon_brush3);
                paintButton.setImageResource(R.drawable.icon_brush3_gray);
                type = "brush_type3";
                break;
        }

        if (type != null) {
            Map<String, String> properties = new HashMap<>();
            properties.put("brush_type", type);
            StatisticsHelper.onEventWithParams("a16", properties);
        }
    }

    private void revert() {
        // Acts only while PainterCanvas.strokeCount is positive, and disables the revert button
        // once it reaches zero. Any revert clears saved, so leaving asks again.
        if (PainterCanvas.strokeCount > 0) {
            // Only the shared counter, the button state and the saved flag change here; this
            // method does not touch the canvas.
            PainterCanvas.strokeCount--;
            if (PainterCanvas.strokeCount == 0) {
                setPaintRevertEnabled(false);
            }
            StatisticsHelper.onEvent("a9");
            saved = false;
        }
    }

    /**
     * This activity calls it after each stroke-count reset, and it is also exposed to the canvas
     * through EditorHost.
     */
    @Override
    public void setPaintRevertEnabled(boolean enabled) {
        revertButton.setEnabled(enabled);
    }

    @Override
    public void setMosaicsRevertEnabled(boolean enabled) {
        mosaicsView.setRevertEnabled(enabled);
    }

    /**
     * Applies a confirmed crop: it restores the editing controls, resets undo state, resizes the
     * canvas to the crop, and loads the crop into both the canvas thread and the view.
     */
    private void onCropped(Bitmap bitmap) {
        cropView.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.VISIBLE);
        paintCanvas.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);

        // Both onCropped and applyEditedBitmap call resetStrokeCount() and disable revert before
        // handing the new bitmap to the canvas thread and view.
        PainterCanvas.resetStrokeCount();
        setPaintRevertEnabled(false);

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // The resize runs in a posted task, and layoutCanvas posts again on the container, so the
        // new size is applied two queued UI-thread turns later rather than during this call.
        paintCanvas.post(new Runnable() {
            @Override
            public void run() {
                layoutCanvas(width, height);
            }
        });

        // A crop of 48 pixels or less on either side, for example 40 by 300, disables the crop
        // button; nothing in this class enables it again.
        if (width <= 48 || height <= 48) {
            cropButton.setEnabled(false);
        }

        // The canvas thread and the view both receive the cropped bitmap, in the same order that
        // applyEditedBitmap uses.
        paintCanvas.getThread().setPicture(bitmap, false);
        paintCanvas.setBitmap(bitmap);
    }

    /**
     * Sets the default brush color and size. The listener copies each color and size chosen in the
     * color box onto the chooser button and redraws it, so the button always shows the current
     * brush. The chooser is fixed at a 34 dp square, and revert starts disabled.
     */
    private void initColorBox() {
        colorBox.setCanvas(paintCanvas);
        colorBox.setIColorBoxChange(new BrushChangeListener() {
            @Override
            public void onTypeSelected(int bgColor) {
                colorChooseButton.setColor(bgColor);
                colorChooseButton.postInvalidate();
            }

            @Override
            public void onSizeChanged(float size) {
                colorChooseButton.setSize(size);
                colorChooseButton.postInvalidate();
            }
        });
        paintCanvas.setPresetColor(getResources().getColor(R.color.color_box_item_7));
        paintCanvas.setPresetSize(14.5f);
        ViewGroup.LayoutParams params = colorChooseButton.getLayoutParams();
        int size = DensityUtils.dip2px(ForEverApp.getInstance(), 34.0f);
        params.height = size;
        params.width = size;
        colorChooseButton.setLayoutParams(params);

        setPaintRevertEnabled(false);
    }


    /**
     * Restores the controls hidden by handleCrop and showCropResult without changing the canvas
     * bitmap or the stroke count.
     */
    protected void cancelCrop() {
        cropView.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        paintCanvas.setVisibility(View.VISIBLE);
    }

    /**
     * Restores everything handleMosaics hid and hides the mosaic editor; the canvas keeps its
     * current bitmap.
     */
    private void cancelMosaics() {
        mosaicsView.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        paintCanvas.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the canvas, its mask and the mosaic overlay the same width, height and top margin. A
     * zero bitmap width means there is no bitmap yet, so a box of four fifths of the screen is
     * fitted into the container. For example, a 1080 by 1920 screen with a 60 px status bar gives
     * an 864 by 1488 box; an 800 px container is narrower, so the box becomes 800 by 800*1488/864
     * = 1377. A bitmap as wide as the screen is shrunk to four fifths; any other bitmap keeps its
     * own size.
     */
    private void layoutCanvas(final int bitmapWidth, final int bitmapHeight) {
        canvasContainer.post(new Runnable() {
            @Override
            public void run() {
                int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                canvasContainer.measure(width, height);
                // The container is measured with unspecified specs, but the sizes used below come
                // from getWidth and getHeight, which report its last laid-out size.
                int containerWidth = canvasContainer.getWidth();
                int containerHeight = canvasContainer.getHeight();
                int screenWidth = AppConfig.screenWidth * 4 / 5;

                int screenHeight;

                // AppConfig.fullScreen is read here, while getStatusBarHeight checks
                // ConfigManager; when the latter reports full screen, the subtraction is zero.
                if (AppConfig.fullScreen) {
                    screenHeight = AppConfig.screenHeight * 4 / 5;
                } else {
                    screenHeight = (AppConfig.screenHeight - getStatusBarHeight()) * 4 / 5;
                }

                if (bitmapWidth == 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) paintCanvas.getLayoutParams();
                    // Fits by width first and keeps the screen box's aspect ratio; the height is
                    // checked only if the width already fits.
                    if (screenWidth > containerWidth) {
                        params.width = containerWidth;
                        params.height = containerWidth * screenHeight / screenWidth;
                    } else if (screenHeight > containerHeight) {
                        params.height = containerHeight;
                        params.width = containerHeight * screenWidth / screenHeight;
                    } else {
                        params.width = screenWidth;
                        params.height = screenHeight;
                    }

                    // The top margin clears the share button's height and then centers the canvas
                    // vertically in the container; a canvas taller than the container gives a
                    // negative half.
                    params.topMargin = shareButton.getHeight() + (containerHeight - params.height) / 2;
                    paintCanvas.setLayoutParams(params);
                    canvasMask.setLayoutParams(params);

                    mosaicsView.setCanvasLayout(params.width, params.height, params.topMargin);
                } else if (bitmapWidth == AppConfig.screenWidth) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) paintCanvas.getLayoutParams();
                    params.width = bitmapWidth * 4 / 5;
                    params.height = bitmapHeight * 4 / 5;
                    params.topMargin = shareButton.getHeight() + (containerHeight - params.height) / 2;
                    paintCanvas.setLayoutParams(params);
                    canvasMask.setLayoutParams(params);

                    mosaicsView.setCanvasLayout(params.width, params.height, params.topMargin);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) paintCanvas.getLayoutParams();
                    params.width = bitmapWidth;
                    params.height = bitmapHeight;
                    params.topMargin = shareButton.getHeight() + (containerHeight - params.height) / 2;
                    paintCanvas.setLayoutParams(params);
                    canvasMask.setLayoutParams(params);

                    mosaicsView.setCanvasLayout(params.width, params.height, params.topMargin);
                }
            }
        });
    }

    /**
     * Loads the bitmap into the crop view and hides the canvas, so only the crop view shows.
     */
    private void showCropResult(Bitmap bitmap) {
        cropView.setVisibility(View.VISIBLE);
        cropView.setImageBitmap(bitmap);
        bottomToolbar.setVisibility(View.GONE);
        paintCanvas.setVisibility(View.GONE);
    }

    /**
     * An empty or null path saves to share_shot.png in the image directory, the file that
     * CropShareView shares and later deletes; any other path is used as given. The save runs on a
     * background thread, and the catch here only logs and calls no listener, so the listener,
     * which may be null, hears nothing of a failure. Nothing happens if the canvas has not been
     * looked up.
     */
    public void saveImage(String path, final PainterCanvas.SaveListener listener) {
        if (paintCanvas != null) {
            final String savePath;
            if (TextUtils.isEmpty(path)) {
                savePath = ForEverApp.getInstance().getImageDir() + "share_shot.png";
            } else {
                savePath = path;
            }

            ThreadManager.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        paintCanvas.save(savePath, listener);
                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                }
            });
        }
    }

    /**
     * Replaces the canvas content with the mosaic result and resets the stroke count and revert
     * button as onCropped does, but keeps the current canvas size.
     */
    protected void applyEditedBitmap(Bitmap bitmap) {
        PainterCanvas.resetStrokeCount();
        setPaintRevertEnabled(false);
        bottomToolbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        paintCanvas.setVisibility(View.VISIBLE);
        paintCanvas.getThread().setPicture(bitmap, false);
        paintCanvas.setBitmap(bitmap);


        // Setting the same layout params again makes the canvas request a new layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) paintCanvas.getLayoutParams();
        paintCanvas.setLayoutParams(params);
    }

    /**
     * Aligns the mosaic overlay with the canvas's current size and margin, so the mosaic edit
     * covers the same area.
     */
    private void setupMosaics(Bitmap bitmap) {
        mosaicsView.show();
        mosaicsView.setBitmap(bitmap);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) paintCanvas.getLayoutParams();

        mosaicsView.setCanvasLayout(params.width, params.height, params.topMargin);
    }

    /**
     * Full-screen mode is applied right after the content view is set and before views are looked
     * up; initView must come before initData, which uses the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropedit);
        SysUtils.setFullScreen(this, ConfigManager.getInstance().isFullScreen());

        StatisticsHelper.onEvent("a13");

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cached edited bitmap so it does not outlive this editor.
        CropBitmapCache.clearCachedBitmap();
    }

    /**
     * Crop, color-mask, back, share and mosaic clicks are dropped when ClickUtils reports a fast
     * repeat; revert, color chooser and brush clicks have no such guard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                handleCrop();
                break;
            case R.id.btn_revert:
                revert();
                break;
            case R.id.btn_choose_color:
                toggleColorBox();
                break;
            case R.id.color_box_mask:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                hideColorBox();
                break;
            case R.id.btn_back:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // An already saved image lets the back button leave without asking, and the flag
                // is cleared so the next editor starts unsaved.
                if (saved) {
                    saved = false;
                    finish();
                } else {
                    showExitDialog();
                }
                break;
            case R.id.btn_paint:
                showPaints();
                break;
            case R.id.paint_1:
                selectBrush(1);
                break;
            case R.id.paint_2:
                selectBrush(2);
                break;
            case R.id.paint_3:
                selectBrush(3);
                break;
            case R.id.btn_share:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                share();
                break;
            case R.id.btn_mosaics:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                handleMosaics();
                break;
        }
    }

    /**
     * Offers three choices. Exit discards the edits, save writes a timestamped PNG to the image
     * directory and finishes only when the save listener reports completion, and cancel just
     * closes the dialog.
     */
    private void showExitDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.title_exit_edit_crop),
                getString(R.string.tip_exit_edit_crop));

        dialog.setNegativeButton(getString(R.string.exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setPositiveButton(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final String path = ForEverApp.getInstance().getImageDir() + System.currentTimeMillis() + ".png";
                saveImage(path, new PainterCanvas.SaveListener() {
                    @Override
                    public void complete() {
                        ToastUtils.getInstance().show(getString(R.string.save_success) + path, 3000);
                        StatisticsHelper.onEvent("a11");
                        finish();
                    }
                });
            }
        });
        dialog.setNeutralButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Runs the slide-out transition after super.finish and then releases the canvas. finish can be
     * reached from the exit dialog, the back button, onBackPressed or the save listener.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        paintCanvas.release();
    }

    /**
     * Writes the static flag, so every instance sees the value, as do CropShareView and CropView.
     */
    @Override
    public void setSaved(boolean isSaved) {
        saved = isSaved;
    }

    @Override
    public Bitmap getCachedBitmap() {
        // Returns the last crop or mosaic result stored by the listeners above.
        return CropBitmapCache.getCachedBitmap();
    }

    @Override
    public Bitmap getCanvasBitmap() {
        // Reads the canvas thread's current bitmap at call time, unlike getCachedBitmap.
        return paintCanvas.getThread().getBitmap();
    }

    /**
     * In night mode, the window brightness from SysUtils.getBrightness is applied again on each
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ConfigManager.getInstance().isNightMode()) {
            WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
            windowLayoutParams.screenBrightness = SysUtils.getBrightness(this);
            getWindow().setAttributes(windowLayoutParams);
        }
    }
}

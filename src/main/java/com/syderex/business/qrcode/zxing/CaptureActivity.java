/*
 * Runs the QR scanner screen. onResume opens the frame source and a fresh decode thread, then
 * starts a loop. Each frame is sent as a message to the decode handler and decoded with ZXing, and
 * a miss requests the next frame. A hit posts the text to the main thread, which stops the loop
 * and shows it in QrResultView. This activity serves as that card's TextInputListener, so the
 * open, copy and scan-again buttons come back here. A picture picked from the album pauses camera
 * scanning while QrCodeHelper decodes it on a background thread. The result goes through the same
 * handleDecode, or scanning restarts if nothing is found.
 */
package com.syderex.business.qrcode.zxing;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.callback.TextInputListener;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.search.SearchEngineManager;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.ToastUtils;
import com.syderex.browser.view.QrResultView;
import com.syderex.business.qrcode.zxing.camera.CameraManager;
import com.syderex.business.qrcode.zxing.codec.QrCodeHelper;
import com.syderex.business.qrcode.zxing.view.ViewfinderResultPointCallback;
import com.syderex.business.qrcode.zxing.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描: camera frames are decoded on a background thread until a code is found; the text is
 * shown in the result card, which opens it in the browser (a URL, or a search for plain text),
 * copies it, or returns to scanning. A picture from the album is decoded with QrCodeHelper.
 */
public class CaptureActivity extends Activity implements TextInputListener, View.OnClickListener {
    private static final String TAG = "CaptureActivity";
    /**
     * The message code passed to requestPreviewFrame. The decode handler only acts on messages
     * carrying it.
     */
    private static final int MSG_DECODE = 1;
    /**
     * Matched in onActivityResult to recognize the album picker's reply.
     */
    private static final int REQUEST_PICK_IMAGE = 1026;
    /**
     * The extra key under which onOpen passes the URL to BrowserActivity.
     */
    private static final String EXTRA_GOTO = "com.syderex.browser.BrowserActivity.goto";

    private ViewfinderView viewfinderView;
    private QrResultView resultView;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Written on the main thread and read on the decode thread. Clearing it ends the loop, because
     * queued messages are ignored and decode requests no further frame.
     */
    private volatile boolean scanning;
    /**
     * Set while an album picture is being decoded. onActivityResult runs before onResume, so this
     * flag keeps onResume from restarting camera scanning underneath the pending result.
     */
    private boolean decodingPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // This must run before onResume, which relies on CameraManager.getInstance() being set.
        CameraManager.init(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_view);
        resultView = findViewById(R.id.qr_result_view);
        resultView.setResultDelegate(this);
        findViewById(R.id.capture_back).setOnClickListener(this);
        findViewById(R.id.capture_album).setOnClickListener(this);

        // decodeWithState reuses these hints for every frame. The callback passes points found
        // during decoding to the viewfinder for drawing.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread is made on every resume because onPause quits the previous one.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE && scanning) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // The driver has to be opened before startScan, since startPreview only begins previewing
        // once a frame has been loaded.
        CameraManager.getInstance().openDriver();
        // Scanning does not restart while a result card is showing or an album picture is still
        // decoding.
        if (!decodingPicture && resultView.getVisibility() != View.VISIBLE) {
            startScan();
        }
    }

    @Override
    protected void onPause() {
        // scanning is cleared first, so a decode already in progress does not request another
        // frame from the closing driver.
        scanning = false;
        CameraManager.getInstance().closeDriver();
        decodeThread.quit();
        super.onPause();
    }

    /**
     * Only the first frame is requested here. Every later frame is requested by decode after a
     * miss, so the loop runs at the frame source's pace.
     */
    private void startScan() {
        scanning = true;
        viewfinderView.clearResultBitmap();
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(decodeHandler, MSG_DECODE);
    }

    /**
     * Decodes one preview frame; with no code in it the next frame is requested.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is used, with no crop and no mirroring. Only the first width ×
            // height bytes, the luminance plane, are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Resetting in finally clears the reader's state after both a hit and a miss.
            reader.reset();
        }
        if (result != null) {
            final String text = result.getText();
            // The result is handed to the main thread because handleDecode stops the preview and
            // updates views.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleDecode(text);
                }
            });
        } else if (scanning) {
            CameraManager.getInstance().requestPreviewFrame(decodeHandler, MSG_DECODE);
        }
    }

    private void handleDecode(String text) {
        scanning = false;
        CameraManager.getInstance().stopPreview();
        // fixEncoding is applied to text from both the camera and the album.
        resultView.showResult(QrCodeHelper.fixEncoding(text), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture_back:
                finish();
                break;
            case R.id.capture_album:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // If no app can pick an image, the exception is only logged and the scanner stays
                // as it is.
                try {
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request is ignored when it was cancelled, belongs to another request, or carries no
        // image URI.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Stops the camera loop so a frame hit cannot race the picture's result.
        scanning = false;
        decodingPicture = true;
        // The path is resolved on the main thread, and only the decode runs in the background.
        final String path = getImagePath(data.getData());
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Result result = QrCodeHelper.decodeFromPath(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared first, so a later onResume may scan again. A picture
                        // with no code shows a toast and returns to camera scanning.
                        decodingPicture = false;
                        if (result != null) {
                            handleDecode(result.getText());
                        } else {
                            ToastUtils.getInstance().show(getString(R.string.qr_not_found));
                            startScan();
                        }
                    }
                });
            }
        });
    }

    private String getImagePath(Uri uri) {
        // A file URI already holds the path. Any other URI is looked up in the MediaStore DATA
        // column, and the result is null when no row comes back or the query throws.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /** Card button "打开": a URL opens as it is, other text is searched. */
    @Override
    public void onOpen(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // isNetworkUrl accepts only http and https. Text like "hello world" or a bare host without
        // a scheme is turned into a search URL instead.
        String url = text.trim();
        if (!URLUtil.isNetworkUrl(url)) {
            try {
                url = SearchEngineManager.getInstance().buildSearchUrl(url);
            } catch (Exception e) {
                LogUtils.error(e);
                // If no search URL can be built, nothing is opened and the card stays visible.
                return;
            }
        }
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra(EXTRA_GOTO, url);
        startActivity(intent);
        // Finishing means that going back from the browser does not return to the scanner.
        finish();
    }

    /** Card button "复制". */
    @Override
    public void onCopy(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is "qrcode". The text itself is copied unchanged.
        clipboard.setPrimaryClip(ClipData.newPlainText("qrcode", text));
        ToastUtils.getInstance().show(getString(R.string.qr_copied));
    }

    /** Card button "继续扫描". */
    @Override
    public void onScanAgain() {
        resultView.hideResult();
        startScan();
    }

    @Override
    public void onBackPressed() {
        // Back while the result card is shown returns to scanning instead of leaving the screen.
        if (resultView.getVisibility() == View.VISIBLE) {
            onScanAgain();
        } else {
            super.onBackPressed();
        }
    }
}

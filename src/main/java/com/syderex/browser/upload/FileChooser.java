/*
 * Turns a page's file-upload request from a WebView into an Android activity launch and returns
 * the picked or captured file to the page. openFileChooser serves a callback taking one Uri, and
 * onShowFileChooser serves one taking a Uri array. Each stores its callback, picks a branch from
 * the first accept type and a capture mode, and launches an intent through startActivitySafely
 * under REQUEST_CODE. The result comes back through onActivityResult or onCancel into
 * handleResult, which finds the Uri, answers the waiting callback and clears it. Each entry method
 * ignores a new request while its own callback is still waiting.
 */
package com.syderex.browser.upload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Helper class which will open a FileChooser Activity and notify the WebView
 * when the file is received. The user will be provided with a choice of:
 * <ul>
 * <li>If capture is needed, a still camera, video recorder or sound recorder</li>
 * <li>The filesystem (the default)</li>
 * </ul>
 */
public class FileChooser extends ActivityCallback {
    /**
     * The host activity: it starts the chosen activity, supplies the external files dir and the
     * chooser title, and sends the media-scan broadcast.
     */
    private Activity activity;

    private ValueCallback<Uri> legacyCallback;
    /**
     * Set by openFileChooser and cleared only after handleResult answers it; while it is non-null,
     * further openFileChooser calls return at once.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Same role for onShowFileChooser, but handleResult clears it before delivering the result.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private String acceptType;
    /**
     * File the camera is asked to write to. Each request start nulls it, and each image capture
     * intent built afterwards replaces it; handleResult reads it only when an OK result carries no
     * data Uri.
     */
    private String cameraImagePath;
    private String captureMode;
    /**
     * True from a fallback launch until the next handleResult, which ends by clearing it.
     */
    private boolean pendingFallback;
    private WebChromeClient.FileChooserParams chooserParams;


    /**
     * Request code for every launch here; onActivityResult drops results under any other code.
     */
    public static final int REQUEST_CODE = 12;

    public FileChooser(Activity activity, ValueCallback<Uri> callback,
                       String acceptType, String capture) {
        this.activity = activity;
        this.acceptType = acceptType;
        this.captureMode = capture;
    }

    public FileChooser(Activity activity, ValueCallback<Uri[]> filePathCallback,
                       WebChromeClient.FileChooserParams chooserParams) {
        this.activity = activity;
        this.chooserParams = chooserParams;
    }

    private Intent createVideoCaptureIntent()  {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * Each call creates DCIM/browser-photos in the app's own external files (the shared DCIM is not
     * writable from API 29) and replaces cameraImagePath with a new
     * millisecond-named .jpg. The last image intent built decides which file handleResult checks.
     */
    private Intent createImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dcim = activity.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File photoDir = new File(dcim.getAbsolutePath() + File.separator +"browser-photos");
        // mkdirs also creates missing parents and leaves an existing directory as it is.
        photoDir.mkdirs();
        cameraImagePath = photoDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.toUri(new File(cameraImagePath)));
        return intent;
    }

    private Intent createAudioCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * Callers add the main EXTRA_INTENT themselves; the intents passed here are shown beside it as
     * extra choices under the upload title.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, activity.getResources().getString(R.string.choose_upload));
        return chooser;
    }

    /**
     * Offers any openable file of any type, with camera, video recorder and sound recorder beside
     * it; building it also replaces cameraImagePath through createImageCaptureIntent.
     */
    private Intent createFileChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooser = createChooserIntent(createImageCaptureIntent(), createVideoCaptureIntent(), createAudioCaptureIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        return chooser;
    }

    /**
     * CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
     */
    private Intent createGetContentIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    private void launchCamera(ResolveInfo info) {
        startActivitySafely(createImageCaptureIntent());
    }

    /**
     * Starts the intent under REQUEST_CODE. If no activity handles it, the general file chooser is
     * launched instead; if that also fails, the exception is swallowed, nothing starts and no
     * result reaches handleResult.
     */
    private void startActivitySafely(Intent intent) {
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            try {
                // Set before the fallback starts; the failed start brings no result, so a cancel of
                // the fallback is the user's and handleResult still answers the callback.
                pendingFallback = true;
                activity.startActivityForResult(createFileChooserIntent(), REQUEST_CODE);
            } catch (ActivityNotFoundException e1) {
            }
        }
    }

    private void launchResolvedActivity(ResolveInfo info) {
        ActivityInfo activityInfo = info.activityInfo;
        String packageName = activityInfo.packageName;
        String name = activityInfo.name;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, name));
        startActivitySafely(intent);
    }

    private void showAppChooser(Intent intent) {
        PackageManager packageManager = ForEverApp.getAppContext().getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (list == null || list.isEmpty()) return;

        boolean cameraAppAdded = false;
        List<ResolveInfo> cameraList = packageManager.queryIntentActivities(createImageCaptureIntent(), 0);
        if (cameraList != null && cameraList.size() > 0) {
            list.add(0, cameraList.get(0));
            cameraAppAdded = true;
        }
        final ChooserDialog chooser = new ChooserDialog(activity);
        String[] labels = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
            labels[i] = list.get(i).loadLabel(packageManager).toString();
        chooser.showItems(labels);
        final boolean cameraAppAdd = cameraAppAdded;
        chooser.setCanceledOnTouchOutside(false);
        chooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {
                // The camera application will be the first item in the list if added.
                if (position == 0 && cameraAppAdd) {
                    launchCamera(list.get(position));
                } else {
                    launchResolvedActivity(list.get(position));
                }
            }
        });
        chooser.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (chooser.getDismissedByUser()) {
                    FileUtils.clearTempFiles();
                    FileUtils.syncTempFiles();
                }
            }
        });
        chooser.show();
    }

    @Override
    public void onCancel() {
        // Goes through handleResult, so the waiting callback hears the cancel.
        handleResult(Activity.RESULT_CANCELED, null);
    }

    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (this.filePathCallback != null) return;
        this.filePathCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        String type = acceptTypes[0];
        String capture = "filesystem";
        if (fileChooserParams.isCaptureEnabled()) {
            for (String acceptType : acceptTypes) {
                String[] split = acceptType.split("=");
                if (split.length == 2) {
                    if ("capture".equals(split[0])) {
                        capture = split[1];
                    }
                }
            }
        }
        // Cleared so a photo path from an earlier request is never returned; only branches that
        // build an image capture intent, the general chooser included, set it again.
        cameraImagePath = null;
        // A matching capture mode opens that recorder directly; any other mode shows a chooser
        // whose main target is a picker for the type, with the matching recorder offered beside
        // it.
        if (type.equals("image/*")) {
            // if capture is specified, bring up camera
            // if no capture specified, the user gets a chooser
            if (capture.equals("camera")) {
                startActivitySafely(createImageCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createImageCaptureIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("image/*"));
                startActivitySafely(chooser);
            }
        } else if (type.equals("video/*")) {
            if (capture.equals("camcorder")) {
                startActivitySafely(createVideoCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createVideoCaptureIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("video/*"));
                startActivitySafely(chooser);
            }
        } else if (type.equals("audio/*")) {
            if (capture.equals("microphone")) {
                startActivitySafely(createAudioCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createAudioCaptureIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("audio/*"));
                startActivitySafely(chooser);
            }
        } else {
            startActivitySafely(createFileChooserIntent());
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        // If this is already showing, ignore this call.
        if (uploadCallback != null) return;
        uploadCallback = uploadMsg;
        String[] acceptableTypes = acceptType.split(";");
        String type = acceptableTypes[0];
        if (capture == null || capture.length() <= 0) {
            capture = "filesystem";
        }

        if (capture.equals("filesystem")) {
            for (String acceptableType : acceptableTypes) {
                String[] split = acceptableType.split("=");
                if (split.length == 2) {
                    if ("capture".equals(split[0])) {
                        capture = split[1];
                    }
                }
            }
        }
        cameraImagePath = null;
        if (type.equals("image/*")) {
            // if capture is specified, bring up camera
            // if no capture specified, the user gets a chooser
            if (capture.equals("camera")) {
                startActivitySafely(createImageCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createImageCaptureIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("image/*"));
                startActivitySafely(chooser);
            }
        } else if (type.equals("video/*")) {
            if (capture.equals("camcorder")) {
                startActivitySafely(createVideoCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createVideoCaptureIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("video/*"));
                startActivitySafely(chooser);
            }
        } else if (type.equals("audio/*")) {
            if (capture.equals("microphone")) {
                startActivitySafely(createAudioCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createAudioCaptureIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("audio/*"));
                startActivitySafely(chooser);
            }
        } else {
            startActivitySafely(createFileChooserIntent());
        }
    }

    /**
     * Results under any other request code are ignored; handleResult does the rest.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) handleResult(resultCode, data);
    }

    /**
     * Called with the raw result, and by onCancel with RESULT_CANCELED and no data. It answers at
     * most one callback, uploadCallback first, and ends with pendingFallback false.
     */
    public void handleResult(int resultCode, Intent data) {
        // A cancel that arrives after a fallback launch is the user's cancel of the fallback
        // chooser: it clears the flag and goes on to the callback like any other cancel.
        if (resultCode == Activity.RESULT_CANCELED && pendingFallback) {
            pendingFallback = false;
        }
        // A data Uri counts only with RESULT_OK; a cancel or error yields null.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null :
                data.getData();
        // A camera given EXTRA_OUTPUT may return OK with no data, so the photo is then taken from
        // cameraImagePath, but only if the file was really written; a data Uri from a picked file
        // always wins over it.
        if (result == null && resultCode == Activity.RESULT_OK && cameraImagePath != null) {
            File cameraFile = new File(cameraImagePath);
            if (cameraFile.exists()) {
                result = FileUtils.toUri(cameraFile);
                // Asks the media scanner to index the new photo so it shows up among the device's
                // media.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            }
        }
        // Kept in a local because the field is cleared next.
        ValueCallback<Uri[]> pathCallback = filePathCallback;
        // Released before delivery, so this chooser takes the next request from the page.
        filePathCallback = null;
        // uploadCallback gets the Uri as it is, null for a cancel; the array callback is answered
        // only when no uploadCallback is waiting.
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (pathCallback != null) {
            if (result != null) {
                // The Uri is resolved to a file path and rebuilt as a file Uri; a path FileUtils
                // cannot find is delivered as null, the same as a cancel.
                String path = FileUtils.getPath(activity, result);
                if (TextUtils.isEmpty(path)) {
                    pathCallback.onReceiveValue(null);
                } else {
                    Uri uri = FileUtils.toUri(new File(path));
                    pathCallback.onReceiveValue(new Uri[]{uri});
                }
            } else { // handle cancel
                pathCallback.onReceiveValue(null);
            }
        }
        // Cleared on every path, so the flag never outlives one result.
        pendingFallback = false;
    }
}

/*
 * Drives runtime permission prompts for camera, location and storage, and routes each system
 * result back by request code. A request method shows an indefinite CookieBar explaining the
 * prompt, then asks the system; handlePermissionResult dismisses that bar first and then acts on
 * the result. For a multi-permission result it records a denial flag in ConfigManager, keyed on
 * the first permission name. It then continues into the storage flow and starts background app
 * initialisation. Static counters and the shared bar reference persist for the whole process until
 * resetCounters or dismissPermissionBar clears them.
 */
package com.syderex.browser.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.activity.SplashActivity;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.business.qrcode.zxing.CaptureActivity;
import com.xuexiang.xui.widget.popupwindow.bar.CookieBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求结果处理工具类
 * 统一处理电话、存储、位置权限的授予/拒绝逻辑
 */
public class PermissionUtils {

    /**
     * Bumped each time requestStoragePermission has something to ask for; a request goes out only
     * while the new value is below 3, so the third and later attempts are dropped silently.
     */
    public static int storageRequestCount = 0;

    public static int phoneRequestCount = 0;

    public static int locationRequestCount = 0;

    /**
     * Set once storage permissions are added to a request; while it is 1 or more the storage list
     * stays empty, so no further storage prompt happens until resetCounters runs.
     */
    public static int storagePromptCount = 0;

    private static boolean permissionDialogShown = false;

    /**
     * Sent by requestPermissionsSafely, so every request made through it comes back through the
     * camera branch of handlePermissionResult.
     */
    public static final int REQUEST_CODE_CAMERA = 1025;
    public static final int REQUEST_CODE_LEGACY = 101;

    public static final int REQUEST_CODE_LOCATION = 102;
    /**
     * Used for the storage request; its result branch decides what was denied from the first
     * permission name alone.
     */
    public static final int REQUEST_CODE_MULTI = 1024;

    /**
     * The one bar currently on screen; each request overwrites it, and dismissPermissionBar clears
     * it so a later dismiss does nothing.
     */
    private static CookieBar permissionBar;

    /**
     * 解散
     */
    public static void dismissPermissionBar() {
        if (permissionBar != null) {
            permissionBar.dismiss();
            permissionBar = null;
        }
    }

    /**
     * On grant opens the QR capture screen with a slide-in animation; on any other result it only
     * shows a denial toast.
     */
    private static void handleCameraResult(Activity activity, int grantResult) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else {
            ToastUtils.getInstance().showToast(R.string.permission_denied_camera);
        }
    }

    /**
     * An empty result array counts as all granted, so an interrupted storage request still
     * continues the flow.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check permission
     */
    public static boolean hasPermission(Activity activity, String permission) {
        // Below Android M permissions are granted at install time, so the check short-circuits to
        // true without asking the system.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 根据 requestCode 分发处理权限结果
     */
    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Below Android M no result is handled and the bar is not dismissed.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs for every request code, so the explanatory bar never outlives the system
            // dialog.
            dismissPermissionBar();
            if (requestCode == REQUEST_CODE_MULTI) {
                boolean allGranted = allGranted(grantResults);

                if (allGranted) {
                    requestStoragePermission(activity);
                } else {
                    // Only the first permission decides the branch. For example, on Android 13 a
                    // storage request lists WRITE_EXTERNAL_STORAGE first, so denying only
                    // READ_MEDIA_AUDIO still sets the storage-denied flag. The following
                    // requestStoragePermission then returns early on that flag.
                    if (permissions.length > 0) {
                        if (permissions[0].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            ConfigManager.getInstance().setPhonePermissionDeny(true);
                            requestStoragePermission(activity);
                        } else if (permissions[0].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ConfigManager.getInstance().setStoragePermissionDeny(true);
                            requestStoragePermission(activity);
                        } else if (permissions[0].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            ConfigManager.getInstance().setLocationDenied(true);
                            requestStoragePermission(activity);
                        } else if (permissions[0].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                            //扫码权限返回
                            handleCameraResult(activity, grantResults[0]);
                            // Skips initInBackground for this path.
                            return;
                        }
                    }
                }
                // Reached after every multi-permission result except the camera branch.
                ForEverApp.getInstance().initInBackground();
            } else if (requestCode == REQUEST_CODE_LOCATION) {
                boolean allGranted = allGranted(grantResults);

                if (!allGranted) {
                    for (String permission : permissions) {
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAMERA && grantResults.length > 0) {
                // An interrupted request delivers empty results: it is a cancellation, nothing opens.
                handleCameraResult(activity, grantResults[0]);
                return;
            }
        }
    }

    /**
     * Request camera permission
     * returns true if a permission request dialog was shown
     */
    public static boolean requestCameraPermission(Activity activity) {
        // Returns false when the permission is already held, so the caller can go straight to
        // scanning.
        if (hasPermission(activity, Manifest.permission.CAMERA)) return false;
        String description = activity.getString(R.string.permission_cookie_bar_camera_description);
        // Duration -1 keeps the bar up until handlePermissionResult dismisses it.
        permissionBar = CookieBar.builder(activity)
                .setTitle(R.string.permission_cookie_bar_tile)
                .setMessage(description)
                .setDuration(-1L)
                .setBackgroundColor(R.color.colorPrimary)
                .show();

        requestPermissionsSafely(activity, new String[]{Manifest.permission.CAMERA});
        return true;
    }

    public static void requestPermissionsSafely(Activity activity, String[] permissions) {
        // A null array makes no request, and the bar stays up because no result will arrive.
        if (permissions != null) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * Request location permission
     */
    public static void requestLocationPermission(Activity activity) {
        // Below Android M nothing happens, so navigateNext is not called from here either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionsList = new ArrayList<>();

            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // With the permission already held, a splash screen moves on at once; otherwise the
            // answer arrives later under REQUEST_CODE_LOCATION.
            if (permissionsList.size() == 0) {
                // no location permissions required
                if (activity instanceof SplashActivity) {
                    ((SplashActivity) activity).navigateNext();
                }
            } else {
                String[] newPermissions = new String[permissionsList.size()];
                permissionsList.toArray(newPermissions);
                activity.requestPermissions(newPermissions, REQUEST_CODE_LOCATION);
            }
        }
    }

    /**
     * Request storage permission.
     */
    public static void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String description = "";
            ArrayList<String> permissionsList = new ArrayList<>();
            // Only the first prompt gathers permissions; later calls fall through with an empty
            // list and request nothing.
            if (storagePromptCount < 1) {
                // A denial recorded from an earlier result ends the storage flow, with no bar and
                // no request.
                if (ConfigManager.getInstance().isStoragePermissionDeny()) {
                    return;
                }
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // From Android 13 the media read permissions are asked alongside the write
                    // permission instead of READ_EXTERNAL_STORAGE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Android 13+ 使用细粒度媒体权限
                        permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
                        permissionsList.add(Manifest.permission.READ_MEDIA_AUDIO);
                        permissionsList.add(Manifest.permission.READ_MEDIA_VIDEO);
                    } else {
                        permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    // The description is filled only together with the list, so the bar below
                    // never shows an empty message.
                    description += activity.getString(R.string.permission_cookie_bar_storage_description);
                    storagePromptCount++;
                }
            }

            // only request and show the cookie bar if there is something to request
            if (permissionsList.size() != 0) {
                storageRequestCount++; // increase the storage request count
                // Trace: the first attempt makes the count 1 and the second makes it 2, and both
                // request; the third makes it 3 and is dropped.
                if (storageRequestCount < 3) {
                    String[] newPermissions = new String[permissionsList.size()];
                    permissionsList.toArray(newPermissions);
                    permissionBar = CookieBar.builder(activity)
                            .setTitle(R.string.permission_cookie_bar_tile)
                            .setMessage(description)
                            .setDuration(-1L)
                            .setBackgroundColor(R.color.colorPrimary)
                            .show();
                    // The result returns under REQUEST_CODE_MULTI, which may call this method
                    // again; the prompt counter stops that from looping.
                    activity.requestPermissions(newPermissions, REQUEST_CODE_MULTI);
                }
            }
        }
    }

    public static void onPermissionFlowSkipped(Activity activity) {
        // no-op
    }

    /**
     * Reset permission request counters.
     */
    public static void resetCounters() {
        // Only these three counters are cleared; storageRequestCount and the denial flags in
        // ConfigManager keep their values.
        phoneRequestCount = 0;
        storagePromptCount = 0;
        locationRequestCount = 0;
    }
}

/*
 * Runs the app inside Robolectric as a single JUnit method, driven by system properties, with
 * native graphics so that drawing the window gives real pixels. It starts the stub servers,
 * launches the splash screen and optionally answers the consent dialog. It then builds
 * BrowserActivity from whatever intent the splash screen started, and prints every visible text
 * and the current tab's URL and title. Every path ends by writing a PNG, except refusal, which
 * ends in System.exit. SplashLaunchTest shares clickEndsProgram.
 */
package com.syderex.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.activity.SplashActivity;
import com.syderex.browser.manager.TabViewManager;

import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

/**
 * The start command (not a test): runs the program in its host, Robolectric. It launches
 * SplashActivity from a launcher intent (-Dstart.url=... as its data), answers the consent dialog
 * as -Dstart.consent=agree|deny|none says, follows the started intent into BrowserActivity, prints
 * what the screen shows and writes a PNG of the window (-Dstart.png, default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrowser {

    @Test
    public void start() throws Exception {
        // An empty start.url leaves the launch intent without data; consent defaults to agree.
        String url = System.getProperty("start.url", "");
        String consent = System.getProperty("start.consent", "agree");
        File png = new File(System.getProperty("start.png", "target/start.png"));
        // the api.*.example servers the program asks at start
        StubServer.start();

        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (!url.isEmpty()) {
            launch.setData(Uri.parse(url));
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no showing dialog, as on a launch after an earlier agreement, the flow goes
        // straight to the started intent.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== 同意对话框 ==");
            printTexts(dialog.getWindow().getDecorView());
            // none stops at the dialog and captures the dialog's window instead of the splash
            // screen.
            if ("none".equals(consent)) {
                writePng(dialog.getWindow().getDecorView(), png);
                return;
            }
            if ("deny".equals(consent)) {
                System.out.println("== 点击：不同意 ==");
                // A non-null result means the click called System.exit, which was turned into an
                // exception so this method can still print and return.
                if (clickEndsProgram(dialog.findViewById(R.id.common_btn_left)) != null) {
                    System.out.println("== 程序已结束 (System.exit) ==");
                }
                return;
            }
            System.out.println("== 点击：同意并继续 ==");
            dialog.findViewById(R.id.common_btn_right).performClick();
            // Idling runs the click's posted work before the started intent is read.
            idle();
        }

        // Robolectric records started intents without starting them. The browser is built from the
        // recorded intent, so it gets the same extras, such as the goto URL.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("== 没有打开下一个界面 ==");
            writePng(splash.getWindow().getDecorView(), png);
            return;
        }
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        idle();
        System.out.println("== " + browser.getClass().getSimpleName() + " ==");
        View root = browser.getWindow().getDecorView();
        printTexts(root);
        System.out.println("URL: " + TabViewManager.getInstance().getCurrentUrl());
        System.out.println("标题: " + TabViewManager.getInstance().getCurrentTitle());
        writePng(root, png);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view; "exit N" when the click ended the program through System.exit(N), else null. */
    @SuppressWarnings("removal")
    static String clickEndsProgram(View button) {
        // Installs a SecurityManager for one click only and restores the previous one in finally,
        // even when the click throws something else.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exit status goes into the message, giving results such as "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
        try {
            button.performClick();
            return null;
        } catch (SecurityException e) {
            // Any SecurityException raised by the click lands here, and its message is returned as
            // it is.
            return e.getMessage();
        } finally {
            System.setSecurityManager(old);
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with their whole subtree. The walk is
        // depth-first, so texts print in view-tree order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        // A view that was never laid out has size 0, so the image falls back to 1080x1920.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates missing parent folders, such as target for the default target/start.png.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + file.getAbsolutePath());
    }
}

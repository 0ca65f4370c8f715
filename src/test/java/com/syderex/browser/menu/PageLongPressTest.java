package com.syderex.browser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.EditText;

import com.syderex.browser.R;
import com.syderex.browser.setting.FeedBackActivity;
import com.syderex.browser.upload.FileChooser;
import com.syderex.browser.view.LinkLongClickMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Issue 8: long-press menus on a page and file upload. */
@RunWith(RobolectricTestRunner.class)
public class PageLongPressTest {

    @Test
    public void linkMenuCopiesTheLinkAndItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinkLongClickMenu menu = new LinkLongClickMenu(activity, "http://example.com/a", "http://example.com/", "Page", null);
        menu.setLinkText("Link text");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        menu.getContentView().findViewById(R.id.item_copy_link_ll).performClick();
        assertEquals("http://example.com/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu.getContentView().findViewById(R.id.item_copy_link_text_ll).performClick();
        assertEquals("Link text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void reportAdFormSendsWithTheUrlAndRefusesAnEmptyOne() {
        Intent intent = new Intent().putExtra("url", "http://example.com/++http://ads.example/x.png");
        Activity report = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        report.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals(true, report.isFinishing());

        Activity empty = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        empty.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals(false, empty.isFinishing());
        assertEquals(empty.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) empty.findViewById(R.id.et_feedback_content)).setText("页面打不开");
        empty.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals(true, empty.isFinishing());
    }

    @Test
    public void pickedFileReachesThePageAndALaterUploadStillWorks() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has new storage folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Uri[]> results = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                results.add(value);
            }
        };
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        FileChooser chooser = new FileChooser(activity, callback, params);
        chooser.onShowFileChooser(callback, params);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        chooser.onActivityResult(FileChooser.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(results.get(0));

        File picked = new File(activity.getFilesDir(), "photo.jpg");
        picked.createNewFile();
        chooser.onShowFileChooser(callback, params);
        chooser.onActivityResult(FileChooser.REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(results.get(1));
        assertEquals(1, results.get(1).length);
    }
}

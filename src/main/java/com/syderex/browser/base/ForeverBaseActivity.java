package com.syderex.browser.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's own screens (settings, bookmarks, module manager).
 */
public class ForeverBaseActivity extends FragmentActivity {
}

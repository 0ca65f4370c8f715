package com.syderex.browser.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screenshot editor screen.
 */
public class BaseActivity extends FragmentActivity {
}

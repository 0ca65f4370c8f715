/*
 * EditLogoView implements it inline, returning the stored item shown in the dialog.
 */
package com.syderex.browser.homepage.customlogo;

/**
 * Hands EditLogoDialog the item to store after an edit.
 */
public interface SaveCallback {
    HomepageItem getItem();
}

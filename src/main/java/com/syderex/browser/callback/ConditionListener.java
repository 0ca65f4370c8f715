/*
 * Declares a boolean check that callers query to decide whether to go on.
 */
package com.syderex.browser.callback;

public interface ConditionListener {
    boolean check();
}

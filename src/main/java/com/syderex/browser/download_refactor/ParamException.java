/*
 * A checked exception that carries only a message string, so callers must catch or declare it.
 */
package com.syderex.browser.download_refactor;

public class ParamException extends Exception {
    public ParamException(String message) {
        super(message);
    }
}

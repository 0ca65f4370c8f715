/*
 * Single-method callback that receives the text to place into the input box.
 */
package app.search.core.data;

/**
 * Puts a suggested text into the input box.
 */
public interface SuggestionInputListener {
    void onInput(String text);
}

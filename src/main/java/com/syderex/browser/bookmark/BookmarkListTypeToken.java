/*
 * Subclassing TypeToken keeps the List<BookmarkInfo> element type available at runtime; the
 * constructor also stores a BookmarkStorage reference.
 */
package com.syderex.browser.bookmark;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class BookmarkListTypeToken extends TypeToken<List<BookmarkInfo>> {
    final BookmarkStorage bookmarkStorage;

    BookmarkListTypeToken(BookmarkStorage bookmarkStorage) {
        this.bookmarkStorage = bookmarkStorage;
    }
}

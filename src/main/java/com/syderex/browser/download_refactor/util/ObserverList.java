/*
 * Holds observers without duplicates in a copy-on-write list, so adding, removing and iterating
 * need no outside lock; beginIteration and endIteration only keep a nesting count.
 */
package com.syderex.browser.download_refactor.util;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observer list that may change while it is being walked: iterator() walks a snapshot, so
 * observers added or removed during an iteration take effect for the next one.
 */
public class ObserverList<T> implements Iterable<T> {
    private final CopyOnWriteArrayList<T> observers = new CopyOnWriteArrayList<>();
    private int depth;

    public void addObserver(T observer) {
        observers.addIfAbsent(observer);
    }

    public void removeObserver(T observer) {
        // Removing an observer that is not present leaves the list unchanged.
        observers.remove(observer);
    }

    public void beginIteration() {
        depth++;
    }

    public void endIteration() {
        depth--;
    }

    @Override
    public Iterator<T> iterator() {
        return observers.iterator();
    }
}

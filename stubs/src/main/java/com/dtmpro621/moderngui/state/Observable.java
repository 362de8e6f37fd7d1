// Stand-in for ModernGUI's com.dtmpro621.moderngui.state.Observable: only the members build_dim calls.
package com.dtmpro621.moderngui.state;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/** Holds one value and tells its subscribers when {@link #set} changes it. */
public final class Observable<T> {
    private T value;
    private final List<Consumer<T>> subscribers = new ArrayList<>();

    public Observable(T initial) {
        this.value = initial;
    }

    public T get() {
        return value;
    }

    /** Stores the value; subscribers are told only when it differs from the old one. */
    public void set(T next) {
        if (Objects.equals(value, next)) {
            return;
        }
        value = next;
        for (Consumer<T> s : new ArrayList<>(subscribers)) {
            s.accept(next);
        }
    }

    /** Adds a subscriber; the returned runnable removes it again. */
    public Runnable subscribe(Consumer<T> subscriber) {
        subscribers.add(subscriber);
        return () -> subscribers.remove(subscriber);
    }
}

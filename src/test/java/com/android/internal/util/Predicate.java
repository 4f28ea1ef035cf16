package com.android.internal.util;

/** A hidden framework interface that ACRA 4.9.2 uses and android-all 35 no longer has (test class path only). */
public interface Predicate<T> {
    boolean apply(T t);
}

/*
 * Abstract hook for attaching a suppressed throwable to another; each subclass chooses how.
 */
package com.google.android.gms.internal.stable;

abstract class f_2 {
    private static final Throwable[] a = new Throwable[0];

    public abstract void a(Throwable throwable, Throwable suppressed);
}

/*
 * Weak reference to a Throwable that compares by identity. The identity hash is captured at
 * construction, so hashCode stays fixed after the referent is cleared.
 */
package com.google.android.gms.internal.stable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class h_2 extends WeakReference<Throwable> {
    private final int a;

    public h_2(Throwable throwable, ReferenceQueue<Throwable> referenceQueue) {
        super(throwable, referenceQueue);
        if (throwable != null) {
            this.a = System.identityHashCode(throwable);
            return;
        }
        throw new NullPointerException("The referent cannot be null");
    }

    @Override
    public final boolean equals(Object obj) {
        Throwable throwable = get();
        // A cleared, queued key still equals itself through the this == obj check, which lets g_2
        // remove it from its map.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        h_2 other = (h_2) obj;
        if (this.a == other.a && throwable == other.get()) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.a;
    }
}

/*
 * Delegates to Throwable.addSuppressed, which does its own null and self checks.
 */
package com.google.android.gms.internal.stable;

final class j_2 extends f_2 {
    @Override
    public final void a(Throwable throwable, Throwable suppressed) {
        throwable.addSuppressed(suppressed);
    }
}

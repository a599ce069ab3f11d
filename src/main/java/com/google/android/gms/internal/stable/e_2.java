/*
 * Implementation of f_2 whose a ignores both throwables, discarding the suppressed one.
 */
package com.google.android.gms.internal.stable;

final class e_2 extends f_2 {
    @Override
    public final void a(Throwable throwable, Throwable suppressed) {
    }
}

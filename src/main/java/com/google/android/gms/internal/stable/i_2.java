/*
 * Records suppressed throwables in its own g_2 registry rather than on the throwable. The self
 * check runs first, so passing null for both throws IllegalArgumentException, not
 * NullPointerException.
 */
package com.google.android.gms.internal.stable;

final class i_2 extends f_2 {
    private final g_2 a = new g_2();

    @Override
    public final void a(Throwable throwable, Throwable suppressed) {
        if (suppressed == throwable) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        } else if (suppressed != null) {
            this.a.a(throwable).add(suppressed);
        } else {
            throw new NullPointerException("The suppressed exception cannot be null.");
        }
    }
}

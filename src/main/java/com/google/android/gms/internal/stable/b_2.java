/*
 * Observer with no Handler that sets its owner's c to true on any content change, regardless of
 * selfChange.
 */
package com.google.android.gms.internal.stable;

import android.database.ContentObserver;

final class b_2 extends ContentObserver {
    private final c_2 a;

    b_2(c_2 owner) {
        super(null);
        this.a = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        this.a.c.set(true);
    }
}

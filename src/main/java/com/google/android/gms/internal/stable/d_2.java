/*
 * Observer with no Handler that sets the static zzi.zzagy to true on any content change.
 */
package com.google.android.gms.internal.stable;

import android.database.ContentObserver;

final class d_2 extends ContentObserver {
    d_2() {
        super(null);
    }

    @Override
    public final void onChange(boolean selfChange) {
        zzi.zzagy.set(true);
    }
}

package com.google.android.gms.internal.stable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for a missing part of a library that no job calls: the flag that d_2 sets.
 */
final class zzi {
    static final AtomicBoolean zzagy = new AtomicBoolean();
}

package com.google.android.gms.internal.stable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for a missing part of a library that no job calls: the flag that b_2 sets.
 */
final class c_2 {
    final AtomicBoolean c = new AtomicBoolean();
}

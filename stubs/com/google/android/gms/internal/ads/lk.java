package com.google.android.gms.internal.ads;

/**
 * Stand-in for a missing part of a library that no job calls: only the type that ll names.
 */
interface lk<K, V> {
}

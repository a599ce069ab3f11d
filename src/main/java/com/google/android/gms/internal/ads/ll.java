/*
 * Declares operations on values typed as Object, returning Objects, Maps, a boolean, an int, or an
 * lk.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;

interface ll {
    Object a();

    Object a(Object map, Object other);

    Map<?, ?> a(Object map);

    lk<?, ?> b();

    Map<?, ?> b(Object map);

    boolean c(Object map);

    Object d(Object map);

    int e(Object map);
}

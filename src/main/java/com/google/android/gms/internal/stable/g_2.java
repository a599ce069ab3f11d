/*
 * Shared registry mapping throwables, held weakly and matched by identity, to the lists recorded
 * against them. Stored keys register with the reference queue, so entries for collected throwables
 * are purged at the start of each lookup.
 */
package com.google.android.gms.internal.stable;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class g_2 {
    private final ConcurrentHashMap<h_2, List<Throwable>> a = new ConcurrentHashMap<>(16, 0.75f, 10);
    private final ReferenceQueue<Throwable> b = new ReferenceQueue<>();

    public final List<Throwable> a(Throwable throwable) {
        // Drop entries whose throwables have already been collected.
        while (true) {
            Reference<? extends Throwable> poll = this.b.poll();
            if (poll == null) {
                break;
            }
            this.a.remove(poll);
        }
        // This probe key has no queue and is used only for get; a stored key without a queue would
        // never be purged.
        h_2 identityWeakReference = new h_2(throwable, null);
        List<Throwable> list = this.a.get(identityWeakReference);
        if (list != null) {
            return list;
        }
        Vector<Throwable> vector = new Vector<>(2);
        // putIfAbsent settles a race: if another thread inserted first, its list is returned and
        // this Vector is dropped.
        List<Throwable> list2 = this.a.putIfAbsent(new h_2(throwable, this.b), vector);
        if (list2 == null) {
            return vector;
        }
        return list2;
    }
}

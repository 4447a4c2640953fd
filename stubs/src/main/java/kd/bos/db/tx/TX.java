// Stand-in for the host platform: transactions, per thread and nestable; the outermost one snapshots the store.
package kd.bos.db.tx;

import standin.Store;

public final class TX {
    static final ThreadLocal<Integer> depth = ThreadLocal.withInitial(() -> 0);
    static final ThreadLocal<Boolean> rollback = ThreadLocal.withInitial(() -> false);

    private TX() {
    }

    public static TXHandle required() {
        int current = depth.get();
        depth.set(current + 1);
        return new TXHandle(current == 0 ? Store.snapshot() : null);
    }
}

// Stand-in for the host platform: a transaction scope; a rolled-back outermost scope puts the store back on close.
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class TXHandle implements AutoCloseable {
    private final Map<String, Map<Long, DynamicObject>> snapshot;

    TXHandle(Map<String, Map<Long, DynamicObject>> snapshot) {
        this.snapshot = snapshot;
    }

    public void markRollback() {
        TX.rollback.set(true);
    }

    @Override
    public void close() {
        int depth = TX.depth.get() - 1;
        TX.depth.set(depth);
        if (depth == 0) {
            if (TX.rollback.get()) {
                Store.restore(snapshot);
            }
            TX.rollback.set(false);
        }
    }
}

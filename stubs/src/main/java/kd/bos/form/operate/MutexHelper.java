// Stand-in for the host platform: mutual-exclusion locks on data for an operation; here an in-memory lock table.
package kd.bos.form.operate;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MutexHelper {

    private static final Set<String> LOCKS = ConcurrentHashMap.newKeySet();

    private MutexHelper() {
    }

    /** Takes the lock of (entity, data, operation); false with a message in errInfo when it is already taken. */
    public static boolean require(String entityKey, Object pk, String operateKey, StringBuilder errInfo) {
        String lock = lockKey(entityKey, String.valueOf(pk), operateKey);
        if (LOCKS.add(lock)) {
            return true;
        }
        if (errInfo != null) {
            errInfo.append("The data ").append(pk).append(" of ").append(entityKey)
                    .append(" is locked by the operation ").append(operateKey).append('.');
        }
        return false;
    }

    /** Gives the lock back; note the order of the arguments differs from require. */
    public static boolean release(String entityKey, String operateKey, String pk) {
        return LOCKS.remove(lockKey(entityKey, pk, operateKey));
    }

    private static String lockKey(String entityKey, String pk, String operateKey) {
        return entityKey + "|" + pk + "|" + operateKey;
    }
}

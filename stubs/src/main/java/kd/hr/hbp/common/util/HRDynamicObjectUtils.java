// Stand-in for the host platform's HR base layer: data object copying (only the members this project calls).
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** Copies the value of every property of the source's type into the target, the primary key included. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.getDataEntityType().getProperties()
                .forEach(property -> target.set(property.getName(), source.get(property.getName())));
    }
}

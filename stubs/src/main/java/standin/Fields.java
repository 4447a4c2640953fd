// Stand-in for the host platform: reads a dotted field path (person.name, entryrulelist.rulenumber) off a loaded row.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;

public final class Fields {
    private Fields() {
    }

    /** Every value the path reaches: entry rows fan out, a multi-basedata field goes on through its referenced rows. */
    public static List<Object> values(DynamicObject row, String path) {
        List<Object> current = Collections.singletonList(row);
        String[] segments = path.trim().split("\\.");
        for (int i = 0; i < segments.length; i++) {
            boolean last = i == segments.length - 1;
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (!(item instanceof DynamicObject)) {
                    continue;
                }
                Object value = ((DynamicObject) item).get(segments[i]);
                if (value instanceof MulBasedataDynamicObjectCollection && !last) {
                    ((DynamicObjectCollection) value).forEach(r -> next.add(r.get("fbasedataid")));
                } else if (value instanceof DynamicObjectCollection && !(value instanceof MulBasedataDynamicObjectCollection)) {
                    next.addAll((DynamicObjectCollection) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }
}

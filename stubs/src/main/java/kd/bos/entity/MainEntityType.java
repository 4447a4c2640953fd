// Stand-in for the host platform: the type of a main entity (a bill, a form's data), with its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Store;

public class MainEntityType extends EntityType {
    public MainEntityType(String path) {
        super(path);
    }

    /** The main entity and each of its entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        Store.fields(getPath()).forEach((field, kind) -> {
            if ("entry".equals(kind)) {
                all.put(field, new EntityType(getPath() + "." + field));
            }
        });
        return all;
    }
}

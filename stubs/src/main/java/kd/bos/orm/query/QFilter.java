// Stand-in for the host platform: a query filter, evaluated in memory against loaded rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import standin.Fields;
import standin.Values;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Whether the loaded row passes this condition and each and-ed filter. */
    public boolean test(DynamicObject row) {
        return testOwn(row) && ands.stream().allMatch(f -> f.test(row));
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        for (Object v : Fields.values(row, property)) {
            if (v instanceof MulBasedataDynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(r -> found.add(r.get("fbasedataid_id")));
            } else {
                found.add(v);
            }
        }
        if (found.isEmpty()) {
            found.add(null);
        }
        switch (cp) {
            case "=":
                return found.stream().anyMatch(v -> Values.equal(v, value));
            case "!=":
                return value != null && found.stream().noneMatch(v -> Values.equal(v, value));
            case "in":
                return found.stream().anyMatch(v -> items().stream().anyMatch(i -> Values.equal(v, i)));
            case ">":
                return found.stream().anyMatch(v -> ordered(v) && Values.compare(v, value) > 0);
            case ">=":
                return found.stream().anyMatch(v -> ordered(v) && Values.compare(v, value) >= 0);
            case "<=":
                return found.stream().anyMatch(v -> ordered(v) && Values.compare(v, value) <= 0);
            // Any operator other than these six throws in this stub, while the platform's filter
            // also accepts others, such as "<" and "like".
            default:
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private boolean ordered(Object found) {
        return found != null && value != null;
    }

    private Collection<?> items() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return value == null ? List.of() : List.of(value);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}

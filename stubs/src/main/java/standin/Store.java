// Stand-in for the host platform: the in-memory data store that every data call reads and writes.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Store {
    /** The project's own schema, shipped with its main code. */
    private static final String SCHEMA = "/tlmg_entities.json";
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    /** entity (or entity.entry) → field → kind: text, combo, date, int, long, bool, decimal, entry, an entity number, or entity[]. */
    private static final Map<String, Map<String, String>> SCHEMA_FIELDS = new LinkedHashMap<>();
    /** The shipped schema alone, as it was before any data file taught the store more. */
    private static final Map<String, Map<String, String>> SHIPPED = new LinkedHashMap<>();
    private static Map<String, Map<Long, DynamicObject>> rows = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(3_000_000_000L);

    static {
        try (InputStream in = Store.class.getResourceAsStream(SCHEMA)) {
            if (in != null) {
                JSONObject schema = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
                schema.forEach((entity, fields) -> addSchema(entity, (JSONObject) fields));
            }
            SCHEMA_FIELDS.forEach((path, fields) -> SHIPPED.put(path, new LinkedHashMap<>(fields)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Store() {
    }

    private static void addSchema(String path, JSONObject fields) {
        fields.forEach((field, kind) -> {
            if (kind instanceof JSONObject) {
                addSchema(path + "." + field, (JSONObject) kind);
                kind = "entry";
            }
            SCHEMA_FIELDS.computeIfAbsent(path, k -> new LinkedHashMap<>()).put(field, (String) kind);
        });
    }

    public static synchronized Map<String, String> fields(String path) {
        return new LinkedHashMap<>(SCHEMA_FIELDS.getOrDefault(path, new LinkedHashMap<>()));
    }

    public static synchronized void addField(String path, String field, String kind) {
        Map<String, String> fields = SCHEMA_FIELDS.computeIfAbsent(path, k -> new LinkedHashMap<>());
        if (!fields.containsKey(field) || kind.contains("_")) {
            fields.put(field, kind);
        }
    }

    public static boolean isEntityKind(String kind) {
        return kind != null && kind.contains("_") && !kind.endsWith("[]");
    }

    /** Clears the rows and what data files added to the schema (their references); the shipped schema stays. */
    public static synchronized void clear() {
        rows = new LinkedHashMap<>();
        SCHEMA_FIELDS.clear();
        SHIPPED.forEach((path, fields) -> SCHEMA_FIELDS.put(path, new LinkedHashMap<>(fields)));
    }

    /** Reads a data file: {"$refs": {"entity.field": "entity" or "entity[]"}, "entity": [rows]}. */
    public static void load(String file) throws IOException {
        JSONObject data = JSON.parseObject(Files.readString(Paths.get(file)), Feature.OrderedField);
        JSONObject refs = data.getJSONObject("$refs");
        if (refs != null) {
            refs.forEach((key, kind) -> {
                int dot = key.lastIndexOf('.');
                addField(key.substring(0, dot), key.substring(dot + 1), (String) kind);
            });
        }
        data.forEach((entity, list) -> {
            if (!"$refs".equals(entity)) {
                for (Object row : (JSONArray) list) {
                    put(entity, raw(entity, (JSONObject) row));
                }
            }
        });
    }

    private static DynamicObject raw(String path, JSONObject json) {
        DynamicObject row = new DynamicObject(type(path));
        json.forEach((field, value) -> {
            // ids and references are Long, as in the host
            String kind = fields(path).get(field);
            boolean id = "id".equals(field) || "long".equals(SHIPPED.getOrDefault(path, Map.of()).get(field))
                || kind != null && kind.contains("_");
            if (value instanceof JSONArray && ("entry".equals(kind)
                || !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject)) {
                addField(path, field, "entry");
                DynamicObjectCollection entry = new DynamicObjectCollection(type(path + "." + field), null);
                for (Object item : (JSONArray) value) {
                    entry.add(raw(path + "." + field, (JSONObject) item));
                }
                value = entry;
            } else if (value instanceof JSONArray) {
                value = id ? longs(new ArrayList<>((JSONArray) value)) : new ArrayList<>((JSONArray) value);
            } else if (value instanceof Integer && id) {
                value = longs(value);
            } else if (value instanceof JSONObject) {
                value = ((JSONObject) value).toJSONString();
            } else if (value instanceof String && DATE.matcher((String) value).matches()) {
                value = toDate((String) value);
            }
            addField(path, field, kindOfValue(value));
            row.values().put(field, value);
        });
        return row;
    }

    /** Whole numbers as the host hands them on, in maps and lists too: ids are Long. */
    public static Object longs(Object value) {
        if (value instanceof Map) {
            ((Map<String, Object>) value).replaceAll((key, one) -> longs(one));
        } else if (value instanceof List) {
            ((List<Object>) value).replaceAll(Store::longs);
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    private static String kindOfValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return "entry";
        }
        if (value instanceof Date) {
            return "date";
        }
        if (value instanceof Boolean) {
            return "bool";
        }
        if (value instanceof BigDecimal) {
            return "decimal";
        }
        return value instanceof Number ? "long" : "text";
    }

    public static Date toDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    public static DynamicObjectType type(String path) {
        return path.contains(".") ? new EntityType(path) : new MainEntityType(path);
    }

    public static long genId() {
        return IDS.incrementAndGet();
    }

    public static Long idOf(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    /** A new object of the entity with the defaults of its fields and id 0. */
    public static DynamicObject newObject(String path) {
        DynamicObject object = new DynamicObject(type(path));
        object.values().put("id", 0L);
        fields(path).forEach((field, kind) -> {
            if (!"id".equals(field)) {
                object.values().put(field, defaultOf(path + "." + field, kind));
            }
        });
        return object;
    }

    private static Object defaultOf(String path, String kind) {
        switch (kind) {
            case "text":
            case "combo":
                return "";
            case "bool":
                return Boolean.FALSE;
            case "decimal":
                return BigDecimal.ZERO;
            case "int":
                return 0;
            case "long":
                return 0L;
            case "entry":
                return new DynamicObjectCollection(type(path), null);
            default:
                return kind.endsWith("[]") ? multi(path, kind, new ArrayList<>()) : null;
        }
    }

    /** The value of a multi-basedata field: one row a referenced id, in fbasedataid. */
    public static MulBasedataDynamicObjectCollection multi(String path, String kind, Collection<?> ids) {
        addField(path, "fbasedataid", kind.substring(0, kind.length() - 2));
        MulBasedataDynamicObjectCollection collection = new MulBasedataDynamicObjectCollection(type(path));
        for (Object id : ids) {
            DynamicObject row = new DynamicObject(type(path));
            row.values().put("fbasedataid", idOf(id));
            collection.add(row);
        }
        return collection;
    }

    // ---- rows ----

    public static synchronized Map<Long, DynamicObject> table(String entity) {
        return rows.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static synchronized void put(String entity, DynamicObject raw) {
        long id = idOf(raw.getPkValue());
        if (id >= IDS.get()) {
            IDS.set(id + 1);
        }
        table(entity).put(id, raw);
    }

    /** A loaded copy of the row, or null. */
    public static synchronized DynamicObject loadOne(String entity, Object pk) {
        DynamicObject raw = table(entity).get(idOf(pk));
        return raw == null ? null : copy(raw);
    }

    private static DynamicObject copy(DynamicObject raw) {
        DynamicObject copy = new DynamicObject(raw.getDynamicObjectType());
        raw.values().forEach((field, value) -> copy.values().put(field, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection target = new DynamicObjectCollection(source.getDynamicObjectType(), null);
            source.forEach(row -> target.add(copy(row)));
            return target;
        }
        return value instanceof List ? new ArrayList<>((List<?>) value) : value;
    }

    /** Loaded copies of the rows that pass all filters, in the given order. */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject raw : table(entity).values()) {
            DynamicObject row = copy(raw);
            if (matches(row, filters)) {
                result.add(row);
            }
        }
        sort(result, orderBy);
        return result;
    }

    public static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Rows of an original query: keys exactly as selected, references as ids; an entry field gives one row per entry row. */
    public static List<DynamicObject> flat(String entity, String select, QFilter[] filters, String orderBy) {
        List<String[]> columns = new ArrayList<>();
        for (String column : select.split(",")) {
            String[] parts = column.trim().split("(?i)\\s+as\\s+|\\s+");
            columns.add(new String[] {parts[0], parts.length > 1 ? parts[1] : parts[0]});
        }
        String entry = null;
        Map<String, String> fields = fields(entity);
        for (String[] column : columns) {
            String head = column[0].split("\\.")[0];
            if ("entry".equals(fields.get(head))) {
                entry = head;
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : select(entity, filters, orderBy)) {
            List<DynamicObject> views = new ArrayList<>();
            if (entry == null) {
                views.add(row);
            } else {
                for (DynamicObject entryRow : row.getDynamicObjectCollection(entry)) {
                    DynamicObject view = copy(row);
                    DynamicObjectCollection one = new DynamicObjectCollection(type(entity + "." + entry), null);
                    one.add(entryRow);
                    view.values().put(entry, one);
                    if (matches(view, filters)) {
                        views.add(view);
                    }
                }
            }
            for (DynamicObject view : views) {
                DynamicObject out = new DynamicObject(new DynamicObjectType(entity, true));
                for (String[] column : columns) {
                    out.values().put(column[1], flatValue(Fields.values(view, column[0])));
                }
                result.add(out);
            }
        }
        return result;
    }

    /** Original rows as maps, as other products' services hand them back. */
    public static List<Map<String, Object>> maps(String entity, String select, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> maps = new ArrayList<>();
        flat(entity, select, filters, orderBy).forEach(row -> maps.add(new LinkedHashMap<>(row.values())));
        return maps;
    }

    /** Original rows with every field but the entries. */
    public static List<DynamicObject> flatAll(String entity, QFilter[] filters) {
        List<String> select = new ArrayList<>();
        fields(entity).forEach((field, kind) -> {
            if (!"entry".equals(kind)) {
                select.add(field);
            }
        });
        return flat(entity, String.join(",", select), filters, "id");
    }

    private static Object flatValue(List<Object> values) {
        Object value = values.isEmpty() ? null : values.get(0);
        if (value instanceof MulBasedataDynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> ids.add(row.get("fbasedataid_id")));
            return ids;
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    public static void sort(List<DynamicObject> list, String orderBy) {
        // Without an order the rows come back in the order they were put into the store, every
        // time; a database query with no ORDER BY promises no order at all.
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String path = words[0];
            Comparator<DynamicObject> one = (a, b) -> Values.compare(first(a, path), first(b, path));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        list.sort(order);
    }

    private static Object first(DynamicObject row, String path) {
        List<Object> values = Fields.values(row, path);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Inserts or replaces the object's row; an id of 0 gets a new one. */
    public static synchronized void save(String entity, DynamicObject object) {
        if (idOf(object.getPkValue()) == 0L) {
            object.values().put("id", genId());
        }
        put(entity, toRaw(entity, object));
    }

    private static DynamicObject toRaw(String path, DynamicObject object) {
        DynamicObject raw = new DynamicObject(type(path));
        object.values().forEach((field, value) -> {
            if (value instanceof MulBasedataDynamicObjectCollection) {
                List<Object> ids = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> ids.add(row.get("fbasedataid_id")));
                value = ids;
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entry = new DynamicObjectCollection(type(path + "." + field), null);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (idOf(row.getPkValue()) == 0L) {
                        row.values().put("id", genId());
                    }
                    entry.add(toRaw(path + "." + field, row));
                }
                value = entry;
            } else if (value instanceof DynamicObject) {
                value = idOf(value);
            }
            if (!fields(path).containsKey(field) && value != null) {
                addField(path, field, kindOfValue(value));
            }
            raw.values().put(field, value);
        });
        return raw;
    }

    public static synchronized void delete(String entity, Object pk) {
        table(entity).remove(idOf(pk));
    }

    // ---- transactions ----

    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        rows.forEach((entity, table) -> {
            Map<Long, DynamicObject> rowsCopy = new LinkedHashMap<>();
            table.forEach((id, row) -> rowsCopy.put(id, copy(row)));
            copy.put(entity, rowsCopy);
        });
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        // This swaps the whole in-memory store back to the snapshot, so it also drops rows that
        // other threads saved after the snapshot was taken. A database rollback undoes only the
        // rolled-back transaction's own writes.
        rows = snapshot;
    }
}

// Stand-in for the host platform: raw database access. The given SQL runs on an in-memory H2 database
// that holds the store's rows as tables t_<entity> (fid; f<field>; a reference as both f<field>id and f<field>).
package kd.bos.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class DB {
    private static final Pattern TABLE = Pattern.compile("\\bt_([a-z0-9_]+)", Pattern.CASE_INSENSITIVE);

    private DB() {
    }

    /**
     * The entity argument is ignored here and every id comes from Store.genId, whereas the
     * platform generates the id for the named table.
     */
    public static long genLongId(String entity) {
        return Store.genId();
    }

    /**
     * The algoKey and route arguments are ignored in this stub, while the platform sends the query
     * to the database that the route names.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        Set<String> entities = new LinkedHashSet<>();
        Matcher matcher = TABLE.matcher(sql);
        while (matcher.find()) {
            entities.add(matcher.group(1).toLowerCase());
        }
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
            for (String entity : entities) {
                createTable(connection, entity);
            }
            List<Row> rows = new ArrayList<>();
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (int i = 0; params != null && i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                try (ResultSet result = statement.executeQuery()) {
                    int columns = result.getMetaData().getColumnCount();
                    while (result.next()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (int c = 1; c <= columns; c++) {
                            row.put(result.getMetaData().getColumnLabel(c).toLowerCase(), result.getObject(c));
                        }
                        rows.add(new Row(row));
                    }
                }
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void createTable(Connection connection, String entity) throws SQLException {
        Map<String, String> columns = new LinkedHashMap<>();
        columns.put("fid", "BIGINT");
        Store.fields(entity).forEach((field, kind) -> {
            if (Store.isEntityKind(kind)) {
                columns.put("f" + field + "id", "BIGINT");
                columns.put("f" + field, "BIGINT");
            } else if ("date".equals(kind)) {
                columns.put("f" + field, "TIMESTAMP");
            } else if (!"entry".equals(kind) && !kind.endsWith("[]") && !"id".equals(field)) {
                columns.put("f" + field, "long".equals(kind) || "int".equals(kind) || "decimal".equals(kind) ? "DECIMAL(38,10)" : "VARCHAR");
            }
        });
        try (Statement statement = connection.createStatement()) {
            statement.execute("create table t_" + entity + " (" + String.join(",", columns.keySet().stream().map(c -> c + " " + columns.get(c)).toList()) + ")");
        }
        String insert = "insert into t_" + entity + " values (" + String.join(",", columns.keySet().stream().map(c -> "?").toList()) + ")";
        try (PreparedStatement statement = connection.prepareStatement(insert)) {
            for (DynamicObject row : Store.table(entity).values()) {
                int i = 1;
                for (String column : columns.keySet()) {
                    statement.setObject(i++, columnValue(row, column, columns.get(column)));
                }
                statement.executeUpdate();
            }
        }
    }

    private static Object columnValue(DynamicObject row, String column, String type) {
        String field = column.substring(1);
        Object value = "fid".equals(column) ? row.getPkValue() : row.values().get(field);
        if (value == null && "BIGINT".equals(type) && field.endsWith("id")) {
            value = row.values().get(field.substring(0, field.length() - 2));
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        if (value instanceof Number && !"BIGINT".equals(type)) {
            return new BigDecimal(value.toString());
        }
        return value == null ? null : "VARCHAR".equals(type) ? value.toString() : value;
    }
}

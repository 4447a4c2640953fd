// Stand-in for the host platform: original (flat) queries on the stand-in's store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy) {
        return query(entity, select, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = Store.flat(entity, select, filters, orderBy);
        DynamicObjectCollection result = new DynamicObjectCollection();
        result.addAll(top < 0 || top > rows.size() ? rows : rows.subList(0, top));
        return result;
    }

    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy) {
        List<Row> rows = new ArrayList<>();
        Store.flat(entity, select, filters, orderBy).forEach(row -> rows.add(new Row(row.values())));
        return new DataSet(rows);
    }
}

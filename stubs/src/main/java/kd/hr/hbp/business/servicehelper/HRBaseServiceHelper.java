// Stand-in for the host platform's HR base layer: data access to one entity, on the stand-in's store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {
    private final String entity;

    public HRBaseServiceHelper(String entity) {
        this.entity = entity;
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return query(select, filters, null);
    }

    /**
     * The select list is ignored in this stub: each matching row comes back whole from the store,
     * while the platform's helper loads only the listed fields.
     */
    public DynamicObject[] query(String select, QFilter[] filters, String orderBy) {
        return Store.select(entity, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String select, QFilter[] filters) {
        List<DynamicObject> rows = Store.select(entity, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String select, Object pk) {
        return Store.loadOne(entity, pk);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.loadOne(entity, pk);
    }

    public DynamicObject loadSingle(Object pk) {
        return pk == null ? null : Store.loadOne(entity, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return queryOriginalArray(select, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters, String orderBy) {
        return Store.flat(entity, select, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Store.flat(entity, select, filters, null));
        return rows;
    }

    public DynamicObject queryOriginalOne(String select, Object pk) {
        List<DynamicObject> rows = Store.flat(entity, select, new QFilter[] {new QFilter("id", "=", pk)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.newObject(entity);
    }

    public boolean isExists(QFilter filter) {
        return !Store.select(entity, new QFilter[] {filter}, null).isEmpty();
    }

    public boolean isExists(Object pk) {
        return Store.loadOne(entity, pk) != null;
    }

    public int count(String entityNumber, QFilter[] filters) {
        return Store.select(entityNumber, filters, null).size();
    }

    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters, String orderBy, int top) {
        List<Row> rows = new ArrayList<>();
        Store.flat(entity, select, filters, orderBy).stream().limit(top).forEach(row -> rows.add(new Row(row.values())));
        return new DataSet(rows);
    }

    public Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.save(entity, object);
        }
        return objects;
    }

    public Object[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject object) {
        Store.save(entity, object);
        return object;
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public void updateDatas(DynamicObject[] objects) {
        save(objects);
    }

    public void updateDataOne(DynamicObject object) {
        Store.save(entity, object);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : Store.select(entity, filters, null)) {
            Store.delete(entity, row.getPkValue());
        }
    }
}

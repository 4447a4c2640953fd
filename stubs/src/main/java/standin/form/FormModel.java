// Stand-in for the host platform: the data model of a form view, over one data object whose entries (named in
// the layout) are collections of rows. A changed value fires propertyChanged on the view's plug-ins, on the
// thread that set it, except between beginInit and endInit.
package standin.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import standin.Store;

public class FormModel extends AbstractFormDataModel {
    private final FormView view;
    private final DynamicObject data;
    private boolean initializing;
    private boolean dataChanged;
    private final Set<String> changes = new LinkedHashSet<>();
    private final Map<String, Integer> currentRows = new ConcurrentHashMap<>();

    public FormModel(FormView view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public Object getValue(String key) {
        synchronized (data) {
            return data.get(key);
        }
    }

    @Override
    public void setValue(String key, Object value) {
        Object old;
        synchronized (data) {
            old = data.get(key);
            // ids of a multi-basedata field may come as an array
            data.set(key, value instanceof Object[] ? Arrays.asList((Object[]) value) : value);
        }
        view.changed(key);
        fireChanged(key, old, value);
    }

    private void fireChanged(String key, Object old, Object value) {
        if (!initializing && !Objects.equals(old, value)) {
            dataChanged = true;
            changes.add(key);
            PropertyChangedArgs args = new PropertyChangedArgs(this, new DynamicProperty(key, 0, view.getLayout().kindOf(key)));
            view.getPlugins().forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) data.getDataEntityType();
    }

    /** The data holds its entries always. */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return data.getDataEntityType().getProperty(key);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObjectCollection rows = getEntryEntity(view.getLayout().entryOf(key));
        synchronized (data) {
            return rows.get(row).get(key);
        }
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entryKey = view.getLayout().entryOf(key);
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        Object old;
        synchronized (data) {
            old = rows.get(row).get(key);
            rows.get(row).set(key, value);
        }
        view.changed(entryKey);
        fireChanged(key, old, value);
    }

    /** The rows of the entry, kept in the data under the entry key. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        synchronized (data) {
            if (!(data.values().get(entryKey) instanceof DynamicObjectCollection)) {
                data.values().put(entryKey, new DynamicObjectCollection(Store.type(data.getDataEntityType().getPath() + "." + entryKey), data));
            }
            return (DynamicObjectCollection) data.values().get(entryKey);
        }
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** The user puts the focus on a row of the entry's grid. */
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        return batchCreateNewEntryRow(entryKey, new TableValueSetter(), count);
    }

    /** Adds the setter's rows, each with its values by field. */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        return batchCreateNewEntryRow(entryKey, setter, setter.getCount());
    }

    private int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        synchronized (data) {
            for (int i = 0; i < count; i++) {
                DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                view.getLayout().getEntries().getOrDefault(entryKey, new ArrayList<>()).forEach(field -> row.set(field, null));
                Object[] cells = i < setter.getCount() ? setter.getRows().get(i) : new Object[0];
                for (int column = 0; column < cells.length && column < setter.getFields().size(); column++) {
                    row.set(setter.getFields().get(column), cells[column]);
                }
                indexes[i] = rows.size();
                rows.add(row);
            }
        }
        view.changed(entryKey);
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        view.changed(entryKey);
    }

    /** Values set from now on fire no propertyChanged. */
    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
        if (!dataChanged) {
            changes.clear();
        }
    }

    /** The fields changed since the data was last marked unchanged. */
    @Override
    public String getChangeDesc() {
        return String.join(", ", changes);
    }

    @Override
    public void updateCache() {
        // the model keeps its data in one place; there is no separate cache to refresh
    }
}

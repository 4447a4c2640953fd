// Stand-in for the host platform: the data model of a form view, over one data object. A changed value fires
// propertyChanged on the view's plug-ins, on the thread that set it.
package standin.form;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormModel extends AbstractFormDataModel {
    private final FormView view;
    private final DynamicObject data;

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
            data.set(key, value);
        }
        view.changed(key);
        if (!Objects.equals(old, value)) {
            PropertyChangedArgs args = new PropertyChangedArgs(this, new DynamicProperty(key, 0, view.getLayout().kindOf(key)));
            view.getPlugins().forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    @Override
    public MainEntityType getDataEntityType() {
        throw new UnsupportedOperationException("IDataModel.getDataEntityType");
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        throw new UnsupportedOperationException("IDataModel.getDataEntity(boolean)");
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        throw new UnsupportedOperationException("IDataModel.getProperty");
    }

    @Override
    public Object getValue(String key, int row) {
        throw new UnsupportedOperationException("IDataModel.getValue(row)");
    }

    @Override
    public void setValue(String key, Object value, int row) {
        throw new UnsupportedOperationException("IDataModel.setValue(row)");
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        throw new UnsupportedOperationException("IDataModel.getEntryEntity");
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        throw new UnsupportedOperationException("IDataModel.getEntryCurrentRowIndex");
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        throw new UnsupportedOperationException("IDataModel.batchCreateNewEntryRow");
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        throw new UnsupportedOperationException("IDataModel.batchCreateNewEntryRow(setter)");
    }

    @Override
    public void deleteEntryData(String entryKey) {
        throw new UnsupportedOperationException("IDataModel.deleteEntryData");
    }

    @Override
    public void beginInit() {
        throw new UnsupportedOperationException("IDataModel.beginInit");
    }

    @Override
    public void endInit() {
        throw new UnsupportedOperationException("IDataModel.endInit");
    }

    @Override
    public boolean getDataChanged() {
        throw new UnsupportedOperationException("IDataModel.getDataChanged");
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        throw new UnsupportedOperationException("IDataModel.setDataChanged");
    }

    @Override
    public String getChangeDesc() {
        throw new UnsupportedOperationException("IDataModel.getChangeDesc");
    }

    @Override
    public void updateCache() {
        throw new UnsupportedOperationException("IDataModel.updateCache");
    }
}

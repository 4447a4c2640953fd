// Stand-in for the host platform: base class of the data models of forms (only the members this project calls).
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    public abstract int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter);
}

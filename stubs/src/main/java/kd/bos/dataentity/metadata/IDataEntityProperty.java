// Stand-in for the host platform: a property of an entity (only the members this project calls).
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    int getOrdinal();
}

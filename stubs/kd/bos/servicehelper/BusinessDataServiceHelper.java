// Stand-in for the host platform's BusinessDataServiceHelper: an in-memory store, read as copies.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** The stored records by entity name, then by id. */
    public static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return STORE.getOrDefault(entityName, Map.of()).values().stream()
            .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
            .map(DynamicObject::new)
            .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return new DynamicObject(STORE.get(entityName).get(pk));
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }
}

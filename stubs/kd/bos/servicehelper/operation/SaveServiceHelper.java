// Stand-in for the host platform's SaveServiceHelper: saves copies into the store.
package kd.bos.servicehelper.operation;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    public static void update(DynamicObject... records) {
        for (DynamicObject record : records) {
            BusinessDataServiceHelper.STORE
                .computeIfAbsent(record.getDynamicObjectType().getName(), name -> new LinkedHashMap<>())
                .put(record.getPkValue(), new DynamicObject(record));
        }
    }
}

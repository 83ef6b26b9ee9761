// Stand-in for the host platform's BaseDataRefrenceHelper: finds the references to a record in the store.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataRefrenceHelper {
    /** One key for each entity and field whose stored records hold that record. */
    public static List<BaseDataRefenceKey> getAllRefs(String entityName, Object pk) {
        List<BaseDataRefenceKey> refs = new ArrayList<>();
        BusinessDataServiceHelper.STORE.forEach((refEntity, records) -> records.values().stream()
            .flatMap(record -> record.properties().entrySet().stream())
            .filter(property -> property.getValue() instanceof DynamicObject ref
                && ref.getDynamicObjectType().getName().equals(entityName) && pk.equals(ref.getPkValue()))
            .map(property -> property.getKey().toLowerCase())
            .distinct()
            .forEach(field -> refs.add(new BaseDataRefenceKey(refEntity))));
        return refs;
    }
}

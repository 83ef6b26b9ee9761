// Stand-in for the host platform's DynamicObject: properties whose names ignore case, and a type.
package kd.bos.dataentity.entity;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A copy of the source. */
    public DynamicObject(DynamicObject source) {
        this(source.type);
        properties.putAll(source.properties);
    }

    public Object get(String name) {
        return properties.get(name);
    }

    public void set(String name, Object value) {
        properties.put(name, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) properties.computeIfAbsent(name, key -> new DynamicObjectCollection());
    }

    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) get(name);
    }

    public String getString(String name) {
        return (String) get(name);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The live property values by name, read by the store. */
    public Map<String, Object> properties() {
        return properties;
    }
}

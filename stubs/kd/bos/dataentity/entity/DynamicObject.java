// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's data object: the values of one bill or entry row, by the fields
 * of its EntityType. Names are case-insensitive, "a.b" reads through a reference, and "x_id" sets
 * the reference x by its id. A name that the entity lacks throws.
 */
public class DynamicObject {
    private final EntityType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(EntityType type) {
        this.type = type;
        for (EntityType.Property property : type.getProperties()) {
            Object value = property.rowType != null ? new DynamicObjectCollection(property.rowType)
                    : property.defaultValue();
            values.put(property.name.toLowerCase(), value);
        }
    }

    public EntityType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot >= 0) {
            DynamicObject ref = getDynamicObject(name.substring(0, dot));
            return ref == null ? null : ref.get(name.substring(dot + 1));
        }
        return values.get(type.property(name).name.toLowerCase());
    }

    public void set(String name, Object value) {
        String key = name.toLowerCase();
        if (!values.containsKey(key) && key.endsWith("_id")) {
            EntityType.Property ref = type.property(key.substring(0, key.length() - 3));
            DynamicObject target = null;
            if (value != null) {
                target = new DynamicObject(EntityType.get(ref.target));
                target.set("id", value);
            }
            values.put(ref.name.toLowerCase(), target);
            return;
        }
        values.put(type.property(name).name.toLowerCase(), value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /**
     * A deep copy. A reference is read anew from the store when resolve is set (keeping only its
     * id when the store lacks it), and cut down to its id when it is not.
     */
    DynamicObject copy(boolean resolve) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) copy.values.get(entry.getKey());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy(resolve));
                }
            } else if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                DynamicObject stored = resolve ? Store.find(ref.type.getName(), ref.getLong("id")) : null;
                DynamicObject target = stored != null ? stored.copy(true) : new DynamicObject(ref.type);
                target.set("id", ref.get("id"));
                copy.values.put(entry.getKey(), target);
            } else {
                copy.values.put(entry.getKey(), value);
            }
        }
        return copy;
    }
}

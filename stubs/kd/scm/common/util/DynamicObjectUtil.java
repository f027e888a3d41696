// Stand-in for the scm common library (stubs/), not the real thing.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityType;

/**
 * Stand-in for the scm common library's object helper: selector lists and property lists read
 * from the entity definitions. The flag of the selector methods is not used here.
 */
public class DynamicObjectUtil {
    /** The head fields of the entity, comma-joined. */
    public static String getSelectfields(String entity, boolean flag) {
        List<String> names = new ArrayList<>();
        for (EntityType.Property property : EntityType.get(entity).getProperties()) {
            if (property.rowType == null) {
                names.add(property.name);
            }
        }
        return String.join(",", names);
    }

    /** The prefix, then "entry.field" for each declared field of the entry, comma-joined. */
    public static String getEntrySelectfields(String prefix, String entity, String entry, boolean flag) {
        List<String> names = new ArrayList<>();
        if (!prefix.isEmpty()) {
            names.add(prefix);
        }
        for (EntityType.Property property : EntityType.get(entity).property(entry).rowType.getProperties()) {
            if (!"id".equals(property.name) && !"seq".equals(property.name)) {
                names.add(entry + "." + property.name);
            }
        }
        return String.join(",", names);
    }

    /** "allProList": the names of the object's properties. */
    public static Map<String, List<String>> getDifferDynamicProperties(DynamicObject obj) {
        List<String> names = new ArrayList<>();
        for (EntityType.Property property : obj.getDataEntityType().getProperties()) {
            names.add(property.name);
        }
        Map<String, List<String>> result = new HashMap<>();
        result.put("allProList", names);
        return result;
    }
}

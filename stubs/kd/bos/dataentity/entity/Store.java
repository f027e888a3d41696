// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the platform's database behind the ORM and the service helpers: the saved bills
 * of every entity, kept in memory by id. Saved bills keep their references as ids; loaded ones
 * read them anew.
 */
public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> BILLS = new HashMap<>();
    private static long lastId = 100000L;

    private Store() {
    }

    public static synchronized long[] newIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ++lastId;
        }
        return ids;
    }

    /** Gives new ids to the bills and rows that have none, and keeps a copy of each bill. */
    public static synchronized void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            giveIds(obj);
            bills(obj.getDataEntityType().getName()).put(obj.getLong("id"), obj.copy(false));
        }
    }

    private static void giveIds(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", newIds(1)[0]);
        }
        for (EntityType.Property property : obj.getDataEntityType().getProperties()) {
            if ("entry".equals(property.kind)) {
                for (DynamicObject row : obj.getDynamicObjectCollection(property.name)) {
                    giveIds(row);
                }
            }
        }
    }

    /** The stored bill, not a copy; null when there is none. */
    static synchronized DynamicObject find(String entity, long id) {
        return bills(entity).get(id);
    }

    /** Copies of the stored bills of that entity that the condition accepts. */
    public static synchronized List<DynamicObject> query(String entity, Predicate<DynamicObject> condition) {
        EntityType.get(entity);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : bills(entity).values()) {
            DynamicObject obj = stored.copy(true);
            if (condition.test(obj)) {
                result.add(obj);
            }
        }
        return result;
    }

    public static synchronized void delete(String entity, long id) {
        bills(entity).remove(id);
    }

    /** Empties the store (a new database). */
    public static synchronized void clear() {
        BILLS.clear();
    }

    private static Map<Long, DynamicObject> bills(String entity) {
        return BILLS.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }
}

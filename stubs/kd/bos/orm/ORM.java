// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityType;
import kd.bos.dataentity.entity.Store;

/** Stand-in for the platform's ORM: new objects of an entity and new ids from the store. */
public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityType.get(entity));
    }

    public long[] genLongIds(String entity, int count) {
        return Store.newIds(count);
    }
}

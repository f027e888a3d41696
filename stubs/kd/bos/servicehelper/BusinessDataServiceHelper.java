// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityType;
import kd.bos.dataentity.entity.Store;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's data loading: copies of the stored bills that meet the filters,
 * with all their fields; each selector (empty ones aside) must name a field of the entity.
 */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selectors, QFilter[] filters) {
        EntityType type = EntityType.get(entity);
        for (String selector : selectors.split(",")) {
            if (!selector.trim().isEmpty()) {
                type.checkPath(selector.trim());
            }
        }
        List<DynamicObject> bills = Store.query(entity, obj -> QFilter.testAll(filters, obj));
        return bills.toArray(new DynamicObject[0]);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityType.get(entity));
    }
}

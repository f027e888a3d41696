// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;

/** Stand-in for the platform's save: the bills go into the store, new ones with new ids. */
public class SaveServiceHelper {
    public static void save(DynamicObject[] objs) {
        Store.save(objs);
    }
}

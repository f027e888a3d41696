// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's query helper: the first bill that meets the filters, or null. */
public class QueryServiceHelper {
    public static DynamicObject queryOne(String entity, String selectors, QFilter[] filters) {
        DynamicObject[] bills = BusinessDataServiceHelper.load(entity, selectors, filters);
        return bills.length == 0 ? null : bills[0];
    }
}

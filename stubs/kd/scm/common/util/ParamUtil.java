// Stand-in for the scm common library (stubs/), not the real thing.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Stand-in for the scm common library's parameter helper: per-org values kept in bos_appparam. */
public class ParamUtil {
    /** Org id -> the value of the app's parameter in that org, for the orgs that have one. */
    public static Map<String, String> getParam(String paramId, String appId, Set<String> orgIds) {
        DynamicObject[] params = BusinessDataServiceHelper.load("bos_appparam", "org,value", new QFilter[] {
                new QFilter("paramid", "=", paramId), new QFilter("appid", "=", appId),
                new QFilter("org.id", "in", orgIds) });
        Map<String, String> values = new HashMap<>();
        for (DynamicObject param : params) {
            values.put(param.getString("org.id"), param.getString("value"));
        }
        return values;
    }
}

// Stand-in for the scm common library (stubs/), not the real thing.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Stand-in for the scm common library's business-partner helper, over bos_bizpartneruser. */
public class BizPartnerUtil {
    /** The ids of the enabled admin users of those business partners. */
    public static List<Long> getEnableAdminSupUserIdsByBizPartner(Set<Long> bizPartnerIds) {
        DynamicObject[] users = BusinessDataServiceHelper.load("bos_bizpartneruser", "user", new QFilter[] {
                new QFilter("bizpartner.id", "in", bizPartnerIds), new QFilter("isadmin", "=", true),
                new QFilter("enable", "=", true) });
        List<Long> ids = new ArrayList<>();
        for (DynamicObject user : users) {
            ids.add(user.getLong("user.id"));
        }
        return ids;
    }
}

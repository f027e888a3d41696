// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's operations on stored bills: "unaudit" takes an audited bill (C)
 * back to saved (A), "delete" removes a saved bill (A). Each bill that breaks the rule is an
 * error of the result; the others are carried out.
 */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operation, String entity, Object[] ids,
            OperateOption option) {
        List<String> errors = new ArrayList<>();
        for (Object id : ids) {
            QFilter byId = new QFilter("id", "=", id);
            List<DynamicObject> found = Store.query(entity, byId::test);
            String status = found.isEmpty() ? null : found.get(0).getString("billstatus");
            if ("unaudit".equals(operation) && "C".equals(status)) {
                found.get(0).set("billstatus", "A");
                Store.save(found.toArray(new DynamicObject[0]));
            } else if ("delete".equals(operation) && "A".equals(status)) {
                Store.delete(entity, found.get(0).getLong("id"));
            } else {
                errors.add(String.format("%s %s: %s is not allowed in status %s", entity, id, operation, status));
            }
        }
        return new OperationResult(errors);
    }
}

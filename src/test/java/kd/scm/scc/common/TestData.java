package kd.scm.scc.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Builds bills in the store for the tests. */
public final class TestData {
    private TestData() {
    }

    public static void reset() {
        Store.clear();
    }

    /** A new bill with the given name-value pairs, not saved. */
    public static DynamicObject bill(String entity, Object... values) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), values);
    }

    public static DynamicObject saved(String entity, Object... values) {
        return save(bill(entity, values));
    }

    public static DynamicObject save(DynamicObject bill) {
        SaveServiceHelper.save(new DynamicObject[] { bill });
        return bill;
    }

    /** A new row of the bill's entry. */
    public static DynamicObject row(DynamicObject bill, String entry, Object... values) {
        return fill(bill.getDynamicObjectCollection(entry).addNew(), values);
    }

    /** The bill as the store holds it, or null. */
    public static DynamicObject load(DynamicObject bill) {
        String entity = bill.getDataEntityType().getName();
        DynamicObject[] found = BusinessDataServiceHelper.load(entity, "id",
                new QFilter("id", "=", bill.getLong("id")).toArray());
        return found.length == 0 ? null : found[0];
    }

    /** "a=b" of each row of the entry, for the two fields named. */
    public static List<String> rows(DynamicObject bill, String entry, String a, String b) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
            rows.add(row.get(a) + "=" + row.get(b));
        }
        return rows;
    }

    private static DynamicObject fill(DynamicObject obj, Object[] values) {
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }
}

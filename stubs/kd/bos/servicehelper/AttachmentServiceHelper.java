// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in for the platform's attachment service, over the store's bos_attachment rows: the rows
 * of one bill (type, id as text) and panel; an attachment's number is its "uid".
 */
public class AttachmentServiceHelper {
    /** The keys of an attachment's map and the bos_attachment fields that hold them. */
    private static final String[][] FIELDS = { { "uid", "fnumber" }, { "name", "fattachmentname" },
            { "type", "fextname" }, { "size", "fattachmentsize" }, { "url", "ffileid" } };

    public static List<Map<String, Object>> getAttachments(String entity, Object pkId, String panel) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : load(entity, pkId, panel)) {
            Map<String, Object> attachment = new HashMap<>();
            for (String[] field : FIELDS) {
                attachment.put(field[0], row.get(field[1]));
            }
            attachments.add(attachment);
        }
        return attachments;
    }

    /** Keeps on each panel every listed attachment that the bill does not hold there yet. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String entity, Object pkId, String appId, Map<String, Object> panels) {
        for (Map.Entry<String, Object> panel : panels.entrySet()) {
            List<DynamicObject> rows = new ArrayList<>();
            List<Object> held = new ArrayList<>();
            for (DynamicObject row : load(entity, pkId, panel.getKey())) {
                held.add(row.get("fnumber"));
            }
            for (Map<String, Object> attachment : (List<Map<String, Object>>) panel.getValue()) {
                if (held.contains(attachment.get("uid"))) {
                    continue;
                }
                DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
                row.set("fbilltype", entity);
                row.set("finterid", String.valueOf(pkId));
                row.set("fattachmentpanel", panel.getKey());
                for (String[] field : FIELDS) {
                    row.set(field[1], attachment.get(field[0]));
                }
                row.set("faliasfilename", attachment.get("name"));
                rows.add(row);
            }
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        }
    }

    /** The bos_attachment rows of the bill's panel. */
    public static DynamicObject[] load(String entity, Object pkId, String panel) {
        return BusinessDataServiceHelper.load("bos_attachment", "fnumber", new QFilter[] {
                new QFilter("fbilltype", "=", entity), new QFilter("finterid", "=", String.valueOf(pkId)),
                new QFilter("fattachmentpanel", "=", panel) });
    }
}

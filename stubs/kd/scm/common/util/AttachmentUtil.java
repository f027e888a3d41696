// Stand-in for the scm common library (stubs/), not the real thing.
package kd.scm.common.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;
import kd.bos.servicehelper.AttachmentServiceHelper;

/** Stand-in for the scm common library's attachment helper, over the attachment service. */
public class AttachmentUtil {
    /** Removes the attachments of the bill's panel. */
    public static void deleteAttachements(String entity, Object id, String panel) {
        for (DynamicObject row : AttachmentServiceHelper.load(entity, id, panel)) {
            Store.delete("bos_attachment", row.getLong("id"));
        }
    }

    public static List<Map<String, Object>> getAttachmentFile(String entity, Object id, String panel) {
        return AttachmentServiceHelper.getAttachments(entity, id, panel);
    }
}

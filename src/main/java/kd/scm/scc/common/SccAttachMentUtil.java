/*
 * Copies attachment records from one bill's attachment panel to another bill's panel.
 * copyAttachMent reads the source attachments through the attachment service and collects their
 * uid values. It then copies the matching bos_attachment rows to the target and saves the same
 * list as temporary attachments under the target panel. getFilters selects rows by bill id, bill
 * type and panel, and copyAttachmentByAttNumber narrows that to the given numbers.
 * copyAttachmentByFilters does the writing: it creates new rows with fresh ids that keep the
 * source number and file id.
 */
package kd.scm.scc.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;

public class SccAttachMentUtil {

    /**
     * srcid must parse as a long, or Long.parseLong throws before any row is copied.
     */
    public static void copyAttachMent(String srcEntity, String srcid, String srcAttach, String tarEntity, Long tarid,
            String tarAttach) {
        List<Map<String, Object>> attachList = AttachmentServiceHelper.getAttachments(srcEntity, srcid, srcAttach);

        // attachMap holds a single entry keyed by the target panel, in the shape
        // saveTempAttachments takes.
        Map<String, Object> attachMap = new HashMap<String, Object>(1024);
        List<String> attNumberList = new ArrayList<>(1024);

        attachMap.put(tarAttach, attachList);

        for (Map<String, Object> map : attachList) {
            // A map without a uid adds the text "null" to the number list.
            String uid = String.valueOf(map.get("uid"));
            attNumberList.add(uid);
        }
        // The copy looks up rows on the source panel srcAttach and keeps only those whose number
        // is one of the uids read above.
        copyAttachmentByAttNumber(srcEntity, Long.parseLong(srcid), srcAttach, tarEntity, tarid, tarAttach,
                attNumberList);

        // The full source list is handed over under the target panel, after the database rows
        // have been copied.
        AttachmentServiceHelper.saveTempAttachments(tarEntity, tarid, "scc", attachMap);

    }

    /**
     * Only rows that are on the given source bill and panel and whose fnumber is in attNumbers are
     * copied.
     */
    public static void copyAttachmentByAttNumber(String sourceBillName, long sourceBillId, String sourceAttachPanel,
            String targetBillName, long targetBillId, String targetAttachPanel, List<String> attNumbers) {

        QFilter numberFilter = new QFilter("fnumber", "in", attNumbers);
        List<QFilter> filters = getFilters(sourceBillName, sourceBillId, sourceAttachPanel);
        filters.add(numberFilter);
        copyAttachmentByFilters(targetBillName, targetBillId, targetAttachPanel, filters);
    }

    /**
     * The list is a fresh ArrayList, so callers may add filters to it. The bill id is compared as
     * text, the same form copyAttachmentByFilters writes into FInterID.
     */
    public static List<QFilter> getFilters(String sourceBillName, long sourceBillId, String sourceAttachPanel) {
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("FInterID", "=", String.valueOf(sourceBillId)));
        qFilters.add(new QFilter("FBillType", "=", sourceBillName));
        qFilters.add(new QFilter("fattachmentpanel", "=", sourceAttachPanel));
        return qFilters;
    }

    /**
     * Each loaded row gets a new row with a new id. Bill type, bill id and panel are switched to
     * the target, and the remaining fields are carried over. FFileId is reused, so both rows point
     * at the same stored file and no file content is duplicated.
     */
    public static void copyAttachmentByFilters(String targetBillName, long targetBillId, String targetAttachPanel,
            List<QFilter> filters) {
        ORM orm = ORM.create();

        String selectFields = DynamicObjectUtil.getSelectfields("bos_attachment", false);
        DynamicObject[] objs = BusinessDataServiceHelper.load("bos_attachment", selectFields,
                filters.toArray(new QFilter[0]));
        List<DynamicObject> attachList = new ArrayList<>(objs.length);
        // Ids come in one batch, one per loaded row, and are used in load order. For example,
        // three rows take ids[0] to ids[2].
        long[] ids = orm.genLongIds("bos_attachment", objs.length);
        int index = 0;
        for (DynamicObject attach : objs) {
            // The source attachment name is written to both the alias and the attachment name of
            // the copy.
            String name = (String) attach.get("fattachmentname");
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
            long id = ids[index++];
            dynamicObject.set("id", id);
            dynamicObject.set("FNUMBER", attach.get("fnumber"));
            dynamicObject.set("FBillType", targetBillName);
            dynamicObject.set("FInterID", String.valueOf(targetBillId));
            dynamicObject.set("FModifyTime", attach.get("FModifyTime"));
            dynamicObject.set("fcreatetime", attach.get("fcreatetime"));
            dynamicObject.set("FaliasFileName", name);
            dynamicObject.set("FAttachmentName", name);
            dynamicObject.set("FExtName", attach.get("fextname"));
            dynamicObject.set("FATTACHMENTSIZE", attach.get("fattachmentsize"));
            dynamicObject.set("FCREATEMEN", attach.get("FCREATEMEN"));
            dynamicObject.set("fattachmentpanel", targetAttachPanel);
            dynamicObject.set("fdescription", attach.get("fdescription"));
            dynamicObject.set("FFileId", attach.get("FFileId"));
            attachList.add(dynamicObject);
        }
        // When no row matches, nothing is saved.
        if (attachList.size() > 0) {
            SaveServiceHelper.save(attachList.toArray(new DynamicObject[0]));
        }
    }
}

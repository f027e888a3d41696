/*
 * Helps put consult results onto collaborative bills. One method turns attachment panel data into
 * attachment field data, and another adds one attachentry row per attachment. The rest map between
 * collaborative bill form ids and source contract form ids. getSrcEntityName and getSrmBillIdName
 * are inverses for the four known pairs. On an unknown id the first returns an empty string, while
 * the second falls back to scc_purchase.
 */
package kd.scm.scc.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;

/**
 * Description 协同咨询工具类
 *
 */
public class SccConsultUtil {

    /**
     * 将附件控件数据转化为附件字段数据
     *
     * @param attaPanelMap 附件控件数据
     * @param attaFieldKey 附件子单实体下的附件控件标识
     * @param billFormId   协同单据标识
     * @return 附件字段数据
     */
    public static Map<String, Object> transAttaPanel2AttaField(Map<String, Object> attaPanelMap, String attaFieldKey, String billFormId) {
        // The input map is copied, not changed. entityNum and attKey overwrite any keys of the
        // same name from the panel data.
        Map<String, Object> attaFieldMap = new HashMap<>();
        attaFieldMap.putAll(attaPanelMap);
        attaFieldMap.put("entityNum", billFormId);
        attaFieldMap.put("attKey", attaFieldKey);
        return attaFieldMap;
    }

    /**
     * 将数据填充到附件子单实体上
     *
     * @param returnMap 咨询单信息
     * @param data      协同单
     * @param attachKey 附件子单实体下的附件字段标识
     * @param attaList  附件字段数据
     */
    public static void bindDataToAttachEntry(Map<String, Object> returnMap, DynamicObject data, String attachKey, List<DynamicObject> attaList) {
        // Rows are appended after any existing attachentry rows, one for each element of attaList.
        DynamicObjectCollection entryColl = data.getDynamicObjectCollection("attachentry");
        for (int i = 0; i < attaList.size(); i++) {
            DynamicObject entry = entryColl.addNew();
            // the new row is already counted in the collection size
            entry.set("seq", entryColl.size());
            DynamicObjectCollection attaches = entry.getDynamicObjectCollection(attachKey);
            // The attachment field is a collection. A single element of its own type is built, and
            // its fbasedataId points at the attachment object.
            DynamicObject tempAttaFieldObj = new DynamicObject(attaches.getDynamicObjectType());
            tempAttaFieldObj.set("fbasedataId", attaList.get(i));
            attaches.add(tempAttaFieldObj);
            entry.set(attachKey, attaches);
            entry.set("filesource", "B");
            entry.set("attachname", attaList.get(i).get("name"));
            // Every row gets the same remark, the consultOpinion from returnMap, which is null
            // when that key is absent.
            entry.set("remark", returnMap.get("consultOpinion"));
            entry.set("isconsult", true);
            // The uploader is the current request user, while the upload time is taken from the
            // attachment's modifytime.
            entry.set("uploader", RequestContext.get().getCurrUserId());
            entry.set("uploadtime", attaList.get(i).get("modifytime"));
            setMappingId(entry);
        }
    }

    /**
     * Each row gets its own new global long id as mappingid.
     */
    private static void setMappingId(DynamicObject attachentry) {
        attachentry.set("mappingid", DB.genGlobalLongId());
    }

    // 根据协同单标识获取源单单据标识
    public static String getSrcEntityName(String entityId) {
        String srcEntityName = "";
        // entityId must not be null, since a switch on a null String throws NullPointerException.
        // Any other unknown id leaves the result empty.
        switch (entityId) {
            case "scc_purchase":
                srcEntityName = "conm_purcontract";
                break;
            case "scc_change":
                srcEntityName = "conm_xpurcontract";
                break;
            case "scc_supplement":
                srcEntityName = "conm_pursupagrt";
                break;
            case "scc_termination":
                srcEntityName = "conm_purendagrt";
                break;
        }

        return srcEntityName;
    }

    // 根据协同单标识获取协同单上源单id字段标识
    public static String getSrcIdName(String entityId) {
        String srcIdName;
        // Only scc_purchase and scc_change use srcid. Any other value, null included, gets
        // srcbillid.
        if ("scc_purchase".equals(entityId) || "scc_change".equals(entityId)) {
            srcIdName = "srcid";
        } else {
            srcIdName = "srcbillid";
        }

        return srcIdName;
    }

    // 根据源单单据标识获取协同单标识
    public static String getSrmBillIdName(String srcbillentity) {
        // A null id throws NullPointerException. Any unknown id is treated as scc_purchase.
        switch (srcbillentity) {
            case "conm_purcontract":
                return "scc_purchase";
            case "conm_xpurcontract":
                return "scc_change";
            case "conm_pursupagrt":
                return "scc_supplement";
            case "conm_purendagrt":
                return "scc_termination";
            default:
                return "scc_purchase";
        }
    }
}

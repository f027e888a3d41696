/*
 * Resolves message recipients and a link target for review applications (conm_reviewapply) raised
 * against one source bill type that each subclass names. calculateUserIds goes from the event's
 * application ids to their contract numbers and loads the matching source bills. It keeps bills
 * whose supplier collaborates, that were not added collaboratively and whose org parameter is
 * "true", and maps each kept application id to the enabled admin user ids of the supplier's
 * bizpartner. buildBillUrl follows application, contract number and source bill to the
 * collaborative bill whose getSrcIdName field holds the source bill id. The three abstract getters
 * supply every entity and field name that differs.
 */
package kd.scm.scc.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.ParamUtil;

public abstract class AbstractSendMsgReview implements IEventServicePlugin {

    /**
     * Entity of the source bill; compared with each application's srcbillentity and used to load
     * source bills by billno.
     */
    protected abstract String getSrcBillName();

    /**
     * Form id of the collaborative bill that the built URL opens and that getSrmContractId
     * searches.
     */
    protected abstract String getBillName();

    /**
     * Field on the collaborative bill that holds the source bill's id.
     */
    protected abstract String getSrcIdName();

    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent kdBizEvent) {
        // Every business key must parse as a long, or Long.parseLong throws NumberFormatException
        // and no recipients are computed.
        List<String> ids = ((EntityEvent) kdBizEvent).getBusinesskeys();//业务单据的主键id
        ArrayList<Long> idList = new ArrayList<>();
        for (String id : ids) {
            idList.add(Long.parseLong(id));
        }
        QFilter filter = new QFilter("id", "in", idList);
        DynamicObject[] conm_Reviewapply = BusinessDataServiceHelper.load("conm_reviewapply", "id,contractnum,srcbillentity", filter.toArray());
        if (conm_Reviewapply == null) {
            return null;
        }
        ArrayList<Object> contractBillNoList = new ArrayList<>();
        // Keyed by contract number, so if two applications in one batch name the same contract the
        // later overwrites the earlier: ids 11 and 12 for one contract leave only 12 to receive
        // recipients.
        HashMap<String, Long> idBillNomap = new HashMap<>();
        for (DynamicObject dynamicObject : conm_Reviewapply) {
            // Applications of another source entity are left to that entity's plugin.
            if (!getSrcBillName().equals(dynamicObject.getString("srcbillentity"))) {
                continue;
            }
            contractBillNoList.add(dynamicObject.get("contractnum"));
            idBillNomap.put(dynamicObject.getString("contractnum"), dynamicObject.getLong("id"));
        }
        QFilter billNofilter = new QFilter("billno", "in", contractBillNoList);
        // A batch with no application of this source entity is not this plugin's.
        if (contractBillNoList.isEmpty()) {
            return null;
        }
        DynamicObject[] srcBills = BusinessDataServiceHelper.load(getSrcBillName(), "supplier,org,billno,iscollaconsult", billNofilter.toArray());
        // Org ids are kept as strings because the parameter map read below is keyed by each org
        // id's string form.
        Set<String> orgIds = new HashSet<>(ids.size());
        for (DynamicObject srcBill : srcBills) {
            orgIds.add(String.valueOf(srcBill.getLong("org.id")));
        }
        // 查询参数是否开启协同
        Map<String, String> enableSupMap = ParamUtil.getParam("2AN7+R08B0/5", "sccsrm", orgIds);
        // 根据合同获取供应商和申请单的主键id
        ArrayList<Map<Long, DynamicObject>> list = getBizpartnerMapList(srcBills, enableSupMap, idBillNomap);
        // Keys are application ids as strings; an application whose source bill fails the checks
        // gets no entry at all.
        HashMap<String, List<Long>> idsMap = new HashMap<>();
        //根据供应商的bizpartner获取对应的用户的id
        fillUserIdMap(list, idsMap);
        return idsMap;
    }

    /**
     * Each source bill that passes the checks becomes a one-entry map from its review application
     * id to its supplier; an org missing from enableSupMap counts as disabled because
     * "true".equals(null) is false.
     */
    private static ArrayList<Map<Long, DynamicObject>> getBizpartnerMapList(DynamicObject[] srcBills, Map<String, String> enableSupMap, Map<String, Long> idBillNomap) {
        ArrayList<Map<Long, DynamicObject>> list = new ArrayList<>();
        for (DynamicObject srcBill : srcBills) {
            DynamicObject supplier = srcBill.getDynamicObject("supplier");
            String billno = srcBill.getString("billno");
            // 供应商开启协同、非协同新增，且组织参数开启协同发布
            if (supplier.getBoolean("issuppcolla") && !srcBill.getBoolean("iscollaconsult")
                    && "true".equals(enableSupMap.get(String.valueOf(srcBill.getLong("org.id"))))) {
                HashMap<Long, DynamicObject> applyIDWithSupIdMap = new HashMap<>();
                // Looked up by the bill number the source bill was loaded with, so it maps back to
                // the application that named that contract.
                Long reviewapplyId = idBillNomap.get(billno);
                applyIDWithSupIdMap.put(reviewapplyId, supplier);
                list.add(applyIDWithSupIdMap);
            }
        }
        return list;
    }

    /**
     * Queries users once per kept application, each time with a one-element set holding that
     * supplier's bizpartner id, and stores the list from BizPartnerUtil unchanged under the
     * application id.
     */
    private void fillUserIdMap(ArrayList<Map<Long, DynamicObject>> list, HashMap<String, List<Long>> ids) {
        for (Map<Long, DynamicObject> idWithSupIdMap : list) {
            for (Map.Entry<Long, DynamicObject> idWithSupIdMapEntry : idWithSupIdMap.entrySet()) {
                DynamicObject supplier = idWithSupIdMapEntry.getValue();
                Set<Long> bizidSet = new HashSet<>();
                //获取对应供应商的bizpartner
                bizidSet.add(supplier.getDynamicObject("bizpartner").getLong("id"));
                List<Long> adminSupUserIdsByBizPartner = BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(bizidSet);
                ids.put(idWithSupIdMapEntry.getKey().toString(), adminSupUserIdsByBizPartner);
            }
        }
    }

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent kdBizEvent) {
        Map<String, String> urlMaps = new HashMap<String, String>(16);
        StringBuilder url = new StringBuilder();
        // Only the first business key is turned into a link, and the returned map has a single
        // entry keyed by it.
        String businesskey = ((EntityEvent) kdBizEvent).getBusinesskeys().get(0);
        if (StringUtils.isNotEmpty(businesskey)) {
            //协同单据的主键id
            String srmContractId = getSrmContractId(businesskey);
            if (srmContractId != null) {
                String domainContextUrl = UrlService.getDomainContextUrl();
                url.append(domainContextUrl).append("/index.html?formId=")
                        .append(getBillName());
                url.append("&pkId=").append(srmContractId);
            }
        }
        // When the key is empty or no collaborative bill is found the entry holds an empty string;
        // otherwise it reads like domain/index.html?formId=scc_termination&pkId=123 for a subclass
        // whose bill name is scc_termination.
        urlMaps.put(businesskey, url.toString());
        return urlMaps;
    }

    /**
     * 根据申请单获取相应的协同单据
     */
    private String getSrmContractId(String businesskey) {
        // Walks application, contract number, source bill by billno, then the collaborative bill
        // whose getSrcIdName field equals the source bill's id; a missing source or collaborative
        // bill yields null.
        QFilter filter = new QFilter("id", "=", Long.parseLong(businesskey));
        DynamicObject conm_Reviewapply = QueryServiceHelper.queryOne("conm_reviewapply", "contractnum", filter.toArray());
        String contractnum = conm_Reviewapply.getString("contractnum");

        QFilter billNofilter = new QFilter("billno", "=", contractnum);
        DynamicObject srcBill = QueryServiceHelper.queryOne(getSrcBillName(), "id", billNofilter.toArray());
        if (srcBill != null) {
            QFilter srcIdFilter = new QFilter(getSrcIdName(), "=", srcBill.getLong("id"));
            DynamicObject sccbill = QueryServiceHelper.queryOne(getBillName(), "id", srcIdFilter.toArray());
            return sccbill == null ? null : sccbill.getString("id");
        }
        return null;
    }
}

/*
 * Resolves recipients and a link for review applications on purchase contracts. calculateUserIds
 * maps the event's application ids to contract numbers and loads the conm_purcontract bills with
 * those numbers. It keeps bills whose supplier collaborates, that were not added collaboratively
 * and whose org parameter is "true", and maps each application id to the enabled admin user ids of
 * the supplier's bizpartner. No source-entity check is made on the applications, and the result is
 * an empty map rather than null when nothing qualifies. buildUrl follows application, contract
 * number and contract to the scc_purchase bill whose srcid is the contract id.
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

/**
 * @Description 评审申请审核后动态计算消息接收人（采购合同）
 */
public class SendMsgWhenReviewapplyAudit implements IEventServicePlugin {


    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent kdBizEvent) {
        // All keys must parse as longs, or NumberFormatException ends the call.
        List<String> ids = ((EntityEvent) kdBizEvent).getBusinesskeys();//业务单据的主键id
        ArrayList<Long> idList = new ArrayList<>();
        for (String id : ids) {
            idList.add(Long.parseLong(id));
        }
        QFilter filter = new QFilter("id", "in", idList);
        DynamicObject[] conm_Reviewapply = BusinessDataServiceHelper.load("conm_reviewapply", "id,contractnum", filter.toArray());
        ArrayList<Object> contractBillNoList = new ArrayList<>();
        // Keyed by contract number: two applications for one contract in a batch leave only the
        // later id, so 21 and 22 for the same contract keep 22.
        HashMap<String, Long> idBillNomap = new HashMap<>();
        for (DynamicObject dynamicObject : conm_Reviewapply) {
            contractBillNoList.add(dynamicObject.get("contractnum"));
            idBillNomap.put(dynamicObject.getString("contractnum"), dynamicObject.getLong("id"));
        }
        QFilter billNofilter = new QFilter("billno", "in", contractBillNoList);
        DynamicObject[] conm_purcontracts = BusinessDataServiceHelper.load("conm_purcontract", "supplier,org,billno,iscollaconsult", billNofilter.toArray());
        // Org ids as strings, matching the keys of the parameter map read below.
        Set<String> orgIds = new HashSet<>(ids.size());
        for (DynamicObject conm_purcontract : conm_purcontracts) {
            orgIds.add(String.valueOf(conm_purcontract.getLong("org.id")));
        }
        // 查询参数是否开启协同发布
        Map<String, String> enableSupMap = ParamUtil.getParam("2AN7+R08B0/5", "sccsrm", orgIds);
        // 根据合同获取供应商和申请单的主键id
        ArrayList<Map<Long, DynamicObject>> list = getBizpartnerMapList(conm_purcontracts, enableSupMap, idBillNomap);
        // Keys are application ids as strings; an application whose contract fails the checks, or
        // is not found by billno, gets no entry.
        HashMap<String, List<Long>> idsMap = new HashMap<>();
        //根据供应商的bizpartner获取对应的用户的id
        fillUserIdMap(list, idsMap);
        return idsMap;
    }

    /**
     * One one-entry map per kept contract, from the application id found by the contract's billno
     * to its supplier; an org absent from enableSupMap counts as disabled since
     * "true".equals(null) is false.
     */
    private ArrayList<Map<Long, DynamicObject>> getBizpartnerMapList(DynamicObject[] conm_purcontracts, Map<String, String> enableSupMap, Map<String, Long> idBillNomap) {
        ArrayList<Map<Long, DynamicObject>> list = new ArrayList<>();
        for (DynamicObject purcontract : conm_purcontracts) {
            DynamicObject supplier = purcontract.getDynamicObject("supplier");
            String billno = purcontract.getString("billno");
            // 供应商开启协同、非协同新增，且组织参数开启协同发布
            if (supplier.getBoolean("issuppcolla")  && !purcontract.getBoolean("iscollaconsult")
                    && "true".equals(enableSupMap.get(String.valueOf(purcontract.getLong("org.id"))))) {
                HashMap<Long, DynamicObject> idWithSupIdMap = new HashMap<>();
                Long reviewapplyId = idBillNomap.get(billno);
                idWithSupIdMap.put(reviewapplyId, supplier);
                list.add(idWithSupIdMap);
            }
        }
        return list;
    }

    /**
     * Looks up users per kept application with a single bizpartner id each and stores the returned
     * list unchanged under the application id.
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
    public String buildUrl(KDBizEvent kdBizEvent) {
        StringBuilder url = new StringBuilder();
        // Only the first key is linked; an empty key or no scc_purchase bill leaves an empty
        // string, otherwise domain/index.html?formId=scc_purchase&pkId= followed by the id.
        String businesskey = ((EntityEvent) kdBizEvent).getBusinesskeys().get(0);
        if (StringUtils.isNotEmpty(businesskey)) {
            //SRM采购合同的主键id
            String sccpurchaseId = getSccpurchaseId(businesskey);
            if (sccpurchaseId != null) {
                String domainContextUrl = UrlService.getDomainContextUrl();
                url.append(domainContextUrl).append("/index.html?formId=")
                        .append("scc_purchase");
                url.append("&pkId=").append(sccpurchaseId);
            }
        }
        return url.toString();
    }

    /**
     * 根据申请单获取相应的SRM采购合同
     */
    private String getSccpurchaseId(String businesskey) {
        // Goes application, contract number, contract by billno, then scc_purchase whose srcid is
        // that contract's id; null when either the contract or the scc_purchase bill is missing.
        QFilter filter = new QFilter("id", "=", Long.parseLong(businesskey));
        DynamicObject conm_Reviewapply = QueryServiceHelper.queryOne("conm_reviewapply", "contractnum", filter.toArray());
        String contractnum = conm_Reviewapply.getString("contractnum");

        QFilter billNofilter = new QFilter("billno", "=", contractnum);
        DynamicObject conm_purcontract = QueryServiceHelper.queryOne("conm_purcontract", "id", billNofilter.toArray());
        if (conm_purcontract != null) {
            QFilter srcIdFilter = new QFilter("srcid", "=", conm_purcontract.getLong("id"));
            DynamicObject scc_purchase = QueryServiceHelper.queryOne("scc_purchase", "id", srcIdFilter.toArray());
            return scc_purchase == null ? null : scc_purchase.getString("id");
        }
        return null;
    }
}

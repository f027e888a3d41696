/*
 * Resolves message recipients and a link for audited purchase contracts (conm_purcontract).
 * calculateUserIds loads the contracts named by the event and reads the per-org parameter. It
 * keeps contracts whose supplier collaborates, whose type does not have activereview set, that
 * were not added collaboratively and whose org parameter is "true". It then maps each kept
 * contract id to the enabled admin user ids of the supplier's bizpartner. buildUrl opens the
 * scc_purchase bill whose srcid is the first contract's id.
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

public class SendMsgWhenContractAudit implements IEventServicePlugin {

    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent kdBizEvent) {
        // All keys must parse as longs; otherwise NumberFormatException ends the call.
        List<String> businesskeys = ((EntityEvent) kdBizEvent).getBusinesskeys();//业务单据的主键id
        ArrayList<Long> idList = new ArrayList<>();
        for (String businesskey : businesskeys) {
            idList.add(Long.parseLong(businesskey));
        }
        QFilter filter = new QFilter("id", "in", idList);
        DynamicObject[] conm_purcontracts = BusinessDataServiceHelper.load("conm_purcontract", "type,supplier,org,iscollaconsult", filter.toArray());
        // String org ids match how the parameter map is keyed in the lookup below.
        Set<String> orgIds = new HashSet<>(businesskeys.size());
        for (DynamicObject conm_purcontract : conm_purcontracts) {
            orgIds.add(String.valueOf(conm_purcontract.getLong("org.id")));
        }

        // 查询参数是否开启协同发布
        Map<String, String> enableSupMap = ParamUtil.getParam("2AN7+R08B0/5", "sccsrm", orgIds);
        // 根据合同获取供应商和合同的主键id
        ArrayList<Map<Long, DynamicObject>> list = getBizpartnerMapList(conm_purcontracts, enableSupMap);
        // Keyed by contract id as a string; contracts that fail the filter get no entry, so the
        // map can be empty.
        HashMap<String, List<Long>> idsMap = new HashMap<>();
        //根据供应商的bizpartner获取对应的用户的id
        fillUserIdMap(list, idsMap);
        return idsMap;
    }

    /**
     * 筛选需要通知的合同：供应商开启协同、合同类型不启用审批、非协同新增，且组织参数开启协同发布
     */
    private ArrayList<Map<Long, DynamicObject>> getBizpartnerMapList(DynamicObject[] conm_purcontracts, Map<String, String> enableSupMap) {
        ArrayList<Map<Long, DynamicObject>> list = new ArrayList<>();
        for (DynamicObject purcontract : conm_purcontracts) {
            DynamicObject type = purcontract.getDynamicObject("type");
            boolean activereview = type.getBoolean("activereview");
            boolean iscollaconsult = purcontract.getBoolean("iscollaconsult");
            DynamicObject supplier = purcontract.getDynamicObject("supplier");
            //合同类型为否（不启用单据审批工作流） && 是否协同新增(1不是) 并且是否启动协同发布并且启用协同发布(合同)
            if (supplier.getBoolean("issuppcolla") && !activereview && !iscollaconsult
                    && "true".equals(enableSupMap.get(String.valueOf(purcontract.getLong("org.id"))))) {
                HashMap<Long, DynamicObject> contractIdWithSupIdMap = new HashMap<>();
                // Each kept contract becomes its own one-entry map, so fillUserIdMap sees one
                // entry per contract.
                contractIdWithSupIdMap.put(purcontract.getLong("id"), supplier);
                list.add(contractIdWithSupIdMap);
            }
        }
        return list;
    }

    /**
     * One bizpartner lookup per kept contract, each with a single-id set; the returned list is
     * stored unchanged under the contract id.
     */
    private void fillUserIdMap(ArrayList<Map<Long, DynamicObject>> list, HashMap<String, List<Long>> ids) {
        for (Map<Long, DynamicObject> contractIdWithSupIdMap : list) {
            for (Map.Entry<Long, DynamicObject> contractIdWithSupIdMapEntry : contractIdWithSupIdMap.entrySet()) {
                DynamicObject supplier = contractIdWithSupIdMapEntry.getValue();
                Set<Long> bizidSet = new HashSet<>();
                //获取对应供应商的bizpartner
                bizidSet.add(supplier.getDynamicObject("bizpartner").getLong("id"));
                List<Long> adminSupUserIdsByBizPartner = BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(bizidSet);
                ids.put(contractIdWithSupIdMapEntry.getKey().toString(), adminSupUserIdsByBizPartner);
            }
        }
    }

    @Override
    public String buildUrl(KDBizEvent kdBizEvent) {
        StringBuilder url = new StringBuilder();
        // Only the first business key is used; an empty key or no matching scc_purchase bill gives
        // an empty string.
        String businesskey = ((EntityEvent) kdBizEvent).getBusinesskeys().get(0);
        if (StringUtils.isNotEmpty(businesskey)) {
            //srm采购合同的主键id
            String srmContractId = getSrmContractId(businesskey);
            if (srmContractId != null) {
                String domainContextUrl = UrlService.getDomainContextUrl();
                // Result shape: domain/index.html?formId=scc_purchase&pkId= followed by the
                // scc_purchase id.
                url.append(domainContextUrl).append("/index.html?formId=")
                        .append("scc_purchase");
                url.append("&pkId=").append(srmContractId);
            }
        }
        return url.toString();
    }

    /**
     * 根据采购合同获取相应的srm采购合同
     */
    private String getSrmContractId(String businesskey) {


        // The contract is read again by id so a key with no contract returns null before
        // scc_purchase is searched by srcid.
        QFilter idFilter = new QFilter("id", "=", Long.parseLong(businesskey));
        DynamicObject conm_purcontract = QueryServiceHelper.queryOne("conm_purcontract", "id", idFilter.toArray());
        if (conm_purcontract != null) {
            QFilter srcidFilter = new QFilter("srcid", "=", conm_purcontract.getLong("id"));
            DynamicObject scc_purchase = QueryServiceHelper.queryOne("scc_purchase", "id", srcidFilter.toArray());
            return scc_purchase == null ? null : scc_purchase.getString("id");
        }
        return null;
    }

}

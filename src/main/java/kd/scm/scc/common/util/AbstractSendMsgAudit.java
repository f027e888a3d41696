/*
 * Base event plugin for events whose business keys are source bill ids. It picks the supplier
 * admin users to notify and links to the matching collaborative bill. Subclasses supply the source
 * entity, the collaborative bill form id, the field on the collaborative bill that holds the
 * source id, and whether copublish rules apply. calculateUserIds loads the source bills, reads a
 * per-org parameter and keeps only the qualifying bills. getBizpartnerMapList does the filtering,
 * and fillUserIdMap turns each kept bill id into its supplier's admin user ids. buildBillUrl uses
 * only the first key and looks up the collaborative bill through the source id field.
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

public abstract class AbstractSendMsgAudit implements IEventServicePlugin {

    protected abstract String getSrcBillName();

    protected abstract String getBillName();

    protected abstract String getSrcIdName();

    protected abstract boolean isCopublish();

    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        // The event must be an EntityEvent, and each business key must parse as a long.
        List<String> businesskeys = ((EntityEvent) evt).getBusinesskeys();
        ArrayList<Long> idList = new ArrayList<>();
        for (String businesskey : businesskeys) {
            idList.add(Long.parseLong(businesskey));
        }
        QFilter filter = new QFilter("id", "in", idList);
        DynamicObject[] srcBills = BusinessDataServiceHelper.load(getSrcBillName(), "type,supplier,org,"
                        + "iscollaconsult", // "iscollaconsult"参与协同的提交人，不进行消息通知
                filter.toArray());
        //合同标识->提醒的供应商admin用户ID
        Set<String> orgIds = new HashSet<>(businesskeys.size());
        // Distinct org ids are kept as strings, the same form in which they are looked up in the
        // parameter map later.
        for (DynamicObject srcBill : srcBills) {
            orgIds.add(String.valueOf(srcBill.getLong("org.id")));
        }
        // The result maps org id to parameter value. A bill passes only if its org's value is
        // exactly the text "true".
        Map<String, String> enableSupMap = ParamUtil.getParam("2AN7+R08B0/5", "sccsrm", orgIds);
        ArrayList<Map<Long, DynamicObject>> list = getBizpartnerMapList(srcBills, enableSupMap);
        HashMap<String, List<Long>> idsMap = new HashMap<>();
        fillUserIdMap(list, idsMap);
        return idsMap;
    }

    /**
     * Builds one single-entry map per qualifying bill, from bill id to supplier. A bill qualifies
     * when its supplier has issuppcolla and its org parameter is "true". Outside copublish mode,
     * the bill type must also not be activereview and the bill must not be iscollaconsult. For
     * example, outside copublish mode a bill with iscollaconsult true is skipped even when
     * everything else passes.
     */
    private ArrayList<Map<Long, DynamicObject>> getBizpartnerMapList(DynamicObject[] srcBills,
            Map<String, String> enableSupMap) {
        ArrayList<Map<Long, DynamicObject>> list = new ArrayList<>();
        for (DynamicObject srcBill : srcBills) {
            // type and supplier are read without null checks, so each loaded bill needs both.
            DynamicObject type = srcBill.getDynamicObject("type");
            boolean activereview = type.getBoolean("activereview");
            boolean iscollaconsult = srcBill.getBoolean("iscollaconsult");
            DynamicObject supplier = srcBill.getDynamicObject("supplier");
            boolean condition;
            if (this.isCopublish()) {
                condition = supplier.getBoolean("issuppcolla") && "true".equals(enableSupMap.get(String.valueOf(srcBill.getLong("org.id"))));
            } else {
                condition = supplier.getBoolean("issuppcolla") && !activereview && !iscollaconsult && "true".equals(enableSupMap.get(String.valueOf(srcBill.getLong("org.id"))));
            }
            if (condition) {
                HashMap<Long, DynamicObject> contractIdWithSupIdMap = new HashMap<>();
                contractIdWithSupIdMap.put(srcBill.getLong("id"), supplier);
                list.add(contractIdWithSupIdMap);
            }
        }
        return list;
    }

    /**
     * Asks BizPartnerUtil once per bill, with the supplier's bizpartner id, and stores the
     * returned user ids under the bill id as a string.
     */
    private void fillUserIdMap(ArrayList<Map<Long, DynamicObject>> list, HashMap<String, List<Long>> ids) {
        for (Map<Long, DynamicObject> contractIdWithSupIdMap : list) {
            for (Map.Entry<Long, DynamicObject> contractIdWithSupIdMapEntry : contractIdWithSupIdMap.entrySet()) {
                DynamicObject supplier = contractIdWithSupIdMapEntry.getValue();
                Set<Long> bizidSet = new HashSet<>();
                bizidSet.add(supplier.getDynamicObject("bizpartner")
                        .getLong("id"));
                List<Long> adminSupUserIdsByBizPartner = BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(
                        bizidSet);
                ids.put(contractIdWithSupIdMapEntry.getKey()
                        .toString(), adminSupUserIdsByBizPartner);
            }
        }
    }

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> urlMaps = new HashMap<>(16);
        StringBuilder url = new StringBuilder();

        String businesskey = ((EntityEvent) evt).getBusinesskeys().get(0);
        if (StringUtils.isNotEmpty(businesskey)) {
            String srmContractId = getSrmContractId(businesskey);
            if (srmContractId != null) {
                String domainContextUrl = UrlService.getDomainContextUrl();
                url.append(domainContextUrl)
                        .append("/index.html?formId=")
                        .append(getBillName());
                url.append("&pkId=")
                        .append(srmContractId);
            }
        }
        urlMaps.put(businesskey, url.toString());
        return urlMaps;
    }

    /**
     * First confirms that the source bill exists. It then finds the collaborative bill whose
     * source id field holds that id, and returns null if either lookup finds nothing.
     */
    private String getSrmContractId(String businesskey) {
        QFilter idFilter = new QFilter("id", "=", Long.parseLong(businesskey));
        DynamicObject srcBill = QueryServiceHelper.queryOne(getSrcBillName(), "id", idFilter.toArray());
        if (srcBill != null) {
            QFilter srcidFilter = new QFilter(getSrcIdName(), "=", srcBill.getLong("id"));
            DynamicObject sccBill = QueryServiceHelper.queryOne(getBillName(), "id", srcidFilter.toArray());
            return sccBill == null ? null : sccBill.getString("id");
        }
        return null;
    }
}

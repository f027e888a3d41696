/*
 * Base event plugin for events whose business keys are collaborative bill ids. It notifies
 * supplier admin users for bills submitted through collaborative consult. calculateUserIds loads
 * the collaborative bills and records their bill numbers and a source id to collaborative id map.
 * It then loads the source bills with those numbers and keeps those that qualify. The kept bills
 * are keyed back by collaborative bill id and mapped to the supplier's admin user ids.
 * buildBillUrl links straight to the collaborative bill named by the first key.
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
import kd.bos.url.UrlService;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.ParamUtil;

/**
 * Description 参与协同的消息通知提交人
 *
 */
public abstract class AbstractSendMsgCopublish implements IEventServicePlugin {
    protected abstract String getSrcBillName();

    protected abstract String getBillName();

    protected abstract String getSrcBillNoName();

    protected abstract String getSrcIdName();

    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        // Each business key must parse as a long. Here the keys are collaborative bill ids.
        List<String> businesskeys = ((EntityEvent) evt).getBusinesskeys();
        ArrayList<Long> idList = new ArrayList<>();
        for (String businesskey : businesskeys) {
            idList.add(Long.parseLong(businesskey));
        }
        QFilter filter = new QFilter("id", "in", idList);
        DynamicObject[] sccBill = BusinessDataServiceHelper.load(this.getBillName(), "billno," + this.getSrcIdName() + ",id",
                filter.toArray());
        //源单id->协同单id
        ArrayList<String> billnoList = new ArrayList<>();
        HashMap<Long, Long> idsrcIdMap = new HashMap<>();
        for (DynamicObject bill : sccBill) {
            billnoList.add(bill.getString("billno"));
            // If two collaborative bills share a source id, the later one replaces the earlier in
            // idsrcIdMap.
            idsrcIdMap.put(bill.getLong(this.getSrcIdName()), bill.getLong("id"));
        }
        // Source bills are matched by bill number, so the number field given by getSrcBillNoName
        // must hold the same text as the collaborative bill's billno.
        QFilter billnoFilter = new QFilter(getSrcBillNoName(), "in", billnoList);
        DynamicObject[] conmBills = BusinessDataServiceHelper.load(getSrcBillName(), "supplier,iscollaconsult,org",
                billnoFilter.toArray());
        //合同标识->提醒的供应商admin用户ID
        Set<String> orgIds = new HashSet<>(businesskeys.size());
        for (DynamicObject conmBill : conmBills) {
            orgIds.add(String.valueOf(conmBill.getLong("org.id")));
        }
        Map<String, String> enableSupMap = ParamUtil.getParam("2AN7+R08B0/5", "sccsrm", orgIds);
        ArrayList<Map<Long, DynamicObject>> list = getBizpartnerMapList(conmBills, enableSupMap, idsrcIdMap);
        HashMap<String, List<Long>> idsMap = new HashMap<>();
        fillUserIdMap(list, idsMap);
        return idsMap;
    }

    /**
     * A source bill qualifies only when its supplier has issuppcolla, iscollaconsult is true and
     * its org parameter is exactly "true". This is the reverse of the non-copublish rule in
     * AbstractSendMsgAudit, which skips consult-submitted bills.
     */
    private ArrayList<Map<Long, DynamicObject>> getBizpartnerMapList(DynamicObject[] conmBills, Map<String, String> enableSupMap, HashMap<Long, Long> idsrcIdMap) {
        ArrayList<Map<Long, DynamicObject>> list = new ArrayList<>();
        for (DynamicObject conmBill : conmBills) {
            boolean iscollaconsult = conmBill.getBoolean("iscollaconsult");
            DynamicObject supplier = conmBill.getDynamicObject("supplier");
            boolean condition = supplier.getBoolean("issuppcolla") && iscollaconsult && "true".equals(enableSupMap.get(String.valueOf(conmBill.getLong("org.id"))));
            // A source bill that no loaded collaborative bill points at has no key and is left out.
            if (condition && idsrcIdMap.containsKey(conmBill.getLong("id"))) {
                HashMap<Long, DynamicObject> contractIdWithSupIdMap = new HashMap<>();
                // The key is translated back to the collaborative bill id, so the result lines up
                // with the event's business keys.
                contractIdWithSupIdMap.put(idsrcIdMap.get(conmBill.getLong("id")), supplier);
                list.add(contractIdWithSupIdMap);
            }
        }
        return list;
    }

    /**
     * Asks BizPartnerUtil once per kept bill, with the supplier's bizpartner id, and stores the
     * user ids under the collaborative bill id as a string.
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
            String domainContextUrl = UrlService.getDomainContextUrl();
            url.append(domainContextUrl)
                    .append("/index.html?formId=")
                    .append(this.getBillName());
            url.append("&pkId=")
                    .append(businesskey);
        }
        urlMaps.put(businesskey, url.toString());
        return urlMaps;
    }
}

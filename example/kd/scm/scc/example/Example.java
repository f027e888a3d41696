package kd.scm.scc.example;

import java.util.Collections;
import java.util.Date;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.scc.common.ContractServiceUtil;
import kd.scm.scc.common.util.SendMsgWhenContractAudit;

/**
 * The start: does the platform's part, on the in-memory store of stubs/. It saves a small data
 * set, fires the audit event of a purchase contract at its plugin, calls a library job on the
 * collaborative contract and prints what comes back.
 */
public class Example {

    public static void main(String[] args) {
        // a collaborating supplier whose business partner has an enabled admin user
        DynamicObject partner = saved("bd_bizpartner", "name", "Supplier A");
        DynamicObject admin = saved("bos_user", "name", "supplier admin");
        saved("bos_bizpartneruser", "bizpartner", partner, "user", admin, "isadmin", true, "enable", true);
        DynamicObject supplier = saved("bd_supplier", "issuppcolla", true, "bizpartner", partner);
        // an org whose collaboration parameter is on
        DynamicObject org = saved("bos_org", "name", "Purchasing");
        saved("bos_appparam", "paramid", "2AN7+R08B0/5", "appid", "sccsrm", "org", org, "value", "true");
        DynamicObject contract = saved("conm_purcontract", "billno", "CT-0001", "billstatus", "C", "type",
                saved("conm_type"), "supplier", supplier, "org", org);
        DynamicObject purchase = saved("scc_purchase", "billno", "CT-0001", "billstatus", "C", "srcid",
                contract.getLong("id"));

        // the event center: the purchase contract was audited
        IEventServicePlugin plugin = new SendMsgWhenContractAudit();
        EntityEvent event = new EntityEvent(Collections.singletonList(contract.getString("id")));
        System.out.println("recipients: " + plugin.calculateUserIds(event));
        System.out.println("links: " + plugin.buildBillUrl(event));

        // a library call: the supplier confirmed the signature of the collaborative contract
        QFilter byId = new QFilter("id", "=", purchase.getLong("id"));
        DynamicObject[] bills = BusinessDataServiceHelper.load("scc_purchase",
                ContractServiceUtil.getBillSelector("scc_purchase"), byId.toArray());
        ContractServiceUtil.conmSignconfirm(bills, new Date());
        SaveServiceHelper.save(bills);
        DynamicObject stored = BusinessDataServiceHelper.load("scc_purchase", "billno,signstatus,signdate",
                byId.toArray())[0];
        System.out.println("scc_purchase " + stored.getString("billno") + ": signstatus "
                + stored.getString("signstatus") + ", signdate " + stored.get("signdate"));
    }

    /** Saves a new bill of the entity with the name-value pairs. */
    private static DynamicObject saved(String entity, Object... values) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            bill.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { bill });
        return bill;
    }
}

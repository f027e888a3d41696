/*
 * Checks the event center plugins that pick the users to notify and build the links to the
 * collaborative bills. source saves bills that default to a collaborating supplier, an org whose
 * collaboration parameter is on and a type with no review flag, and each test changes one field to
 * get a bill the plugin must leave out. check puts the kept and the left-out ids in one
 * EntityEvent and expects a single entry, under the kept id. That entry holds the admin as the
 * only recipient and the URL of the linked bill.
 */
package kd.scm.scc.common.util;

import static kd.scm.scc.common.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.scc.common.TestData;

class EventPluginsTest {
    private DynamicObject collaborating;
    private DynamicObject notCollaborating;
    private DynamicObject orgOff;
    private DynamicObject orgOn;
    private DynamicObject plainType;
    private long admin;

    @BeforeEach
    void data() {
        TestData.reset();
        // One partner with three users: an enabled admin, an enabled non-admin and a disabled
        // admin; only the enabled admin may appear among the recipients.
        DynamicObject partner = saved("bd_bizpartner", "name", "supplier partner");
        DynamicObject user = saved("bos_user", "name", "admin");
        admin = user.getLong("id");
        saved("bos_bizpartneruser", "bizpartner", partner, "user", user, "isadmin", true, "enable", true);
        saved("bos_bizpartneruser", "bizpartner", partner, "user", saved("bos_user"), "isadmin", false, "enable", true);
        saved("bos_bizpartneruser", "bizpartner", partner, "user", saved("bos_user"), "isadmin", true, "enable", false);
        // Both suppliers share the partner and differ only in issuppcolla, so a left-out bill is
        // excluded by that flag and not by its users.
        collaborating = saved("bd_supplier", "issuppcolla", true, "bizpartner", partner);
        notCollaborating = saved("bd_supplier", "issuppcolla", false, "bizpartner", partner);
        orgOn = saved("bos_org");
        orgOff = saved("bos_org");
        // Same parameter and app for both orgs, true for one and false for the other, so the org
        // alone decides.
        saved("bos_appparam", "paramid", "2AN7+R08B0/5", "appid", "sccsrm", "org", orgOn, "value", "true");
        saved("bos_appparam", "paramid", "2AN7+R08B0/5", "appid", "sccsrm", "org", orgOff, "value", "false");
        // A contract type without activereview, the default every source bill gets.
        plainType = saved("conm_type");
    }

    /** A saved source bill of a collaborating supplier in an org whose parameter is on, with the changes. */
    private DynamicObject source(String entity, String billno, Object... changes) {
        DynamicObject bill = TestData.bill(entity, "billno", billno, "type", plainType, "supplier", collaborating,
                "org", orgOn);
        // Changes are set after the defaults, so a pair such as org, orgOff overrides the default
        // org.
        for (int i = 0; i < changes.length; i += 2) {
            bill.set((String) changes[i], changes[i + 1]);
        }
        return TestData.save(bill);
    }

    /** The event of both keys notifies the admin under the kept key only, and links to the bill. */
    private void check(IEventServicePlugin plugin, DynamicObject kept, DynamicObject leftOut, DynamicObject linked) {
        EntityEvent evt = new EntityEvent(Arrays.asList(kept.getString("id"), leftOut.getString("id")));
        assertEquals(Collections.singletonMap(kept.getString("id"), Collections.singletonList(admin)),
                plugin.calculateUserIds(evt), plugin.getClass().getSimpleName());
        // The expected link puts the linked bill's entity name in formId and its id in pkId.
        String url = "http://localhost:8080/ierp/index.html?formId=" + linked.getDataEntityType().getName()
                + "&pkId=" + linked.getString("id");
        assertEquals(Collections.singletonMap(kept.getString("id"), url), plugin.buildBillUrl(evt));
    }

    @Test
    void contractAuditSkipsContractTypesUnderReview() {
        DynamicObject kept = source("conm_purcontract", "CT-1");
        // A type with activereview true is what leaves the second contract out.
        DynamicObject leftOut = source("conm_purcontract", "CT-2", "type", saved("conm_type", "activereview", true));
        DynamicObject purchase = saved("scc_purchase", "srcid", kept.getLong("id"));
        check(new SendMsgWhenContractAudit(), kept, leftOut, purchase);
    }

    @Test
    void reviewApplyAuditSkipsSuppliersNotCollaborating() {
        DynamicObject contract = source("conm_purcontract", "CT-1");
        source("conm_purcontract", "CT-2", "supplier", notCollaborating);
        DynamicObject purchase = saved("scc_purchase", "srcid", contract.getLong("id"));
        // Review applications point at contracts by contractnum; the application for CT-2, whose
        // supplier does not collaborate, gets nothing, and the link goes to the purchase contract
        // made from CT-1.
        check(new SendMsgWhenReviewapplyAudit(), saved("conm_reviewapply", "contractnum", "CT-1"),
                saved("conm_reviewapply", "contractnum", "CT-2"), purchase);
    }

    @Test
    void changeAndTerminationAuditSkipOrgsOffAndCollaborativeBills() {
        DynamicObject change = source("conm_xpurcontract", "XC-1");
        // The change bill is left out only because its org has the parameter off.
        DynamicObject changeOff = source("conm_xpurcontract", "XC-2", "org", orgOff);
        check(new SendMsgWhenConChangeAudit(), change, changeOff, saved("scc_change", "srcid", change.getLong("id")));

        DynamicObject end = source("conm_purendagrt", "EA-1");
        // The termination agreement is left out only because it is itself marked iscollaconsult.
        DynamicObject endCollaborative = source("conm_purendagrt", "EA-2", "iscollaconsult", true);
        check(new SendMsgWhenEndagrtAudit(), end, endCollaborative,
                saved("scc_termination", "srcbillid", end.getLong("id")));
    }

    @Test
    void copublishNotifiesOnlyForCollaborativeSourceBills() {
        // Each case gives the source entity, its field holding the number that the collaborative
        // bill carries as billno, the collaborative entity and that bill's field holding the
        // source id.
        String[][] cases = { { "conm_purcontract", "billno", "scc_purchase", "srcid" },
                { "conm_xpurcontract", "changebillno", "scc_change", "srcid" },
                { "conm_purendagrt", "billno", "scc_termination", "srcbillid" } };
        IEventServicePlugin[] plugins = { new SendMsgContractCopublish(), new SendMsgConChnageCopublish(),
                new SendMsgWhenEndagrtCopublish() };
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            // The kept source is collaborative and its number N-i matches the kept collaborative
            // bill's billno; the left-out source is not collaborative.
            DynamicObject kept = source(c[0], "S-" + i, c[1], "N-" + i, "iscollaconsult", true);
            DynamicObject leftOut = source(c[0], "T-" + i, c[1], "M-" + i);
            // Another collaborative source bill of the same number that no collaborative bill points at
            source(c[0], "U-" + i, c[1], "N-" + i, "iscollaconsult", true);
            DynamicObject keptBill = saved(c[2], "billno", "N-" + i, c[3], kept.getLong("id"));
            DynamicObject leftBill = saved(c[2], "billno", "M-" + i, c[3], leftOut.getLong("id"));
            // Here the event ids are the collaborative bills themselves, so the kept bill is also
            // the one linked.
            check(plugins[i], keptBill, leftBill, keptBill);
        }
    }

    @Test
    void reviewOfAgreementsSkipsSuppliersNotCollaboratingAndOrgsOff() {
        String[][] cases = { { "conm_pursupagrt", "scc_supplement" }, { "conm_purendagrt", "scc_termination" } };
        IEventServicePlugin[] plugins = { new SendMsgSupReviewapplyAudit(), new SendMsgEndReviewapplyAudit() };
        // What leaves the second agreement out in each case: a non-collaborating supplier for
        // supplements, an org with the parameter off for end agreements.
        Object[][] leftOutBy = { { "supplier", notCollaborating }, { "org", orgOff } };
        for (int i = 0; i < cases.length; i++) {
            DynamicObject agreement = source(cases[i][0], "A-" + i);
            // Passing the Object[] straight to the varargs parameter makes it the changes array,
            // so it applies one field-value pair.
            source(cases[i][0], "B-" + i, leftOutBy[i]);
            DynamicObject bill = saved(cases[i][1], "srcbillid", agreement.getLong("id"));
            // srcbillentity tells which kind of source agreement the application belongs to.
            check(plugins[i], saved("conm_reviewapply", "contractnum", "A-" + i, "srcbillentity", cases[i][0]),
                    saved("conm_reviewapply", "contractnum", "B-" + i, "srcbillentity", cases[i][0]), bill);
        }
        // In a batch of both kinds each plugin notifies for the applications of its own source.
        DynamicObject[] applies = { saved("conm_reviewapply", "contractnum", "A-0", "srcbillentity", cases[0][0]),
                saved("conm_reviewapply", "contractnum", "A-1", "srcbillentity", cases[1][0]) };
        // One event holding applications of both source kinds, so each plugin must pick out only
        // the ones for its own source entity.
        EntityEvent both = new EntityEvent(Arrays.asList(applies[0].getString("id"), applies[1].getString("id")));
        for (int i = 0; i < cases.length; i++) {
            assertEquals(Collections.singletonMap(applies[i].getString("id"), Collections.singletonList(admin)),
                    plugins[i].calculateUserIds(both), cases[i][0]);
        }
    }
}

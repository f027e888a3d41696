/*
 * Checks attachment copying in SccAttachMentUtil and the attachment side of
 * ContractServiceUtil.conmSignFinish, using attachment rows saved as bos_attachment bills in the
 * store. attach writes a row keyed by bill type, bill id, panel and number. numbers reads rows
 * back through AttachmentServiceHelper as sorted number:fileid strings, so assertions do not
 * depend on the order rows come back in.
 */
package kd.scm.scc.common;

import static kd.scm.scc.common.TestData.load;
import static kd.scm.scc.common.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;

class SccAttachMentUtilTest {

    @BeforeEach
    void reset() {
        // Empties the store so attachment rows of earlier tests do not show up on the panels read
        // here.
        TestData.reset();
    }

    private static void attach(String entity, DynamicObject bill, String panel, String number) {
        // File name, file id and description are all derived from the number, so for number s1 a
        // copied row shows s1.pdf, /files/s1 and about s1 and can be traced to its source row.
        saved("bos_attachment", "fbilltype", entity, "finterid", bill.getString("id"), "fattachmentpanel", panel,
                "fnumber", number, "fattachmentname", number + ".pdf", "ffileid", "/files/" + number,
                "fdescription", "about " + number);
    }

    /** The numbers of the bill's attachments on that panel, sorted. */
    private static List<String> numbers(String entity, DynamicObject bill, String panel) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : AttachmentServiceHelper.load(entity, bill.getLong("id"), panel)) {
            numbers.add(row.getString("fnumber") + ":" + row.getString("ffileid"));
        }
        // Null sorts by natural String order, so for example s2 sorts after s1.
        numbers.sort(null);
        return numbers;
    }

    @Test
    void signFinishReplacesTheSignAttachments() {
        DynamicObject contract = saved("conm_purcontract");
        DynamicObject agreement = saved("conm_purendagrt");
        DynamicObject purchase = TestData.bill("scc_purchase");
        // The purchase contract reaches its source through the srcbillid of a billentry row, while
        // the termination below carries srcbillid in its header.
        TestData.row(purchase, "billentry", "srcbillid", contract.getLong("id"));
        TestData.save(purchase);
        DynamicObject termination = saved("scc_termination", "srcbillid", agreement.getLong("id"));
        // Each case pairs a source entity with its collaborative entity, matched by index with the
        // bill pairs below.
        String[][] cases = { { "conm_purcontract", "scc_purchase" }, { "conm_purendagrt", "scc_termination" } };
        DynamicObject[][] bills = { { contract, purchase }, { agreement, termination } };
        for (int i = 0; i < cases.length; i++) {
            attach(cases[i][0], bills[i][0], "signattachment", "s1");
            attach(cases[i][0], bills[i][0], "signattachment", "s2");
            attach(cases[i][0], bills[i][0], "otherpanel", "o1");
            // The collaborative bill already has a sign attachment, old, which sign finish is
            // expected to replace rather than keep.
            attach(cases[i][1], bills[i][1], "signattachment", "old");
            DynamicObject[] objs = { load(bills[i][1]) };

            ContractServiceUtil.conmSignFinish(objs, 1L, new Date(), cases[i][0], cases[i][1]);

            // Only the two rows of the source's signattachment panel are expected: old is gone and
            // o1 of the other panel is not copied.
            assertEquals(Arrays.asList("s1:/files/s1", "s2:/files/s2"), numbers(cases[i][1], bills[i][1], "signattachment"));
            // The copy in memory also gets the sign attachment count, here 2, and sign status B.
            assertEquals(2, objs[0].get("signattachmentcount"));
            assertEquals("B", objs[0].get("signstatus"));
        }
    }

    @Test
    void copyTakesTheRowsOfTheGivenPanelOntoTheGivenPanel() {
        DynamicObject contract = saved("conm_purcontract");
        DynamicObject purchase = saved("scc_purchase");
        attach("conm_purcontract", contract, "attachmentpanel", "a");
        attach("conm_purcontract", contract, "signattachment", "s");
        // The source id is passed as a String and the target id as a long; only rows of the named
        // source panel move, and they land on the named target panel.
        SccAttachMentUtil.copyAttachMent("conm_purcontract", contract.getString("id"), "attachmentpanel",
                "scc_purchase", purchase.getLong("id"), "attachmentpanel");
        DynamicObject[] copied = AttachmentServiceHelper.load("scc_purchase", purchase.getLong("id"), "attachmentpanel");
        assertEquals(1, copied.length);
        // The description travels with the copied row.
        assertEquals("about a", copied[0].getString("fdescription"));
        assertEquals(Arrays.asList(), numbers("scc_purchase", purchase, "signattachment"));
    }

    @Test
    void copyByNumberTakesOnlyTheListedAttachmentsOfThatPanelAndBill() {
        DynamicObject contract = saved("conm_purcontract");
        DynamicObject otherContract = saved("conm_purcontract");
        DynamicObject purchase = saved("scc_purchase");
        attach("conm_purcontract", contract, "signattachment", "a");
        attach("conm_purcontract", contract, "signattachment", "b");
        attach("conm_purcontract", contract, "otherpanel", "a");
        attach("conm_purcontract", otherContract, "signattachment", "a");
        // Of the four rows numbered a or b, only a on the signattachment panel of this contract
        // qualifies; the same number on another panel or another contract is left behind.
        SccAttachMentUtil.copyAttachmentByAttNumber("conm_purcontract", contract.getLong("id"), "signattachment",
                "scc_purchase", purchase.getLong("id"), "attachmentpanel", Arrays.asList("a"));
        assertEquals(Arrays.asList("a:/files/a"), numbers("scc_purchase", purchase, "attachmentpanel"));
        assertEquals(Arrays.asList(), numbers("scc_purchase", purchase, "signattachment"));
    }
}

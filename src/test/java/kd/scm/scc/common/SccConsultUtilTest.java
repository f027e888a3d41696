/*
 * Checks SccConsultUtil's mapping helpers and its filling of a bill's attachentry from consult
 * attachments. The panel conversion and the name lookups are checked on their return values alone.
 * The attach entry test builds a purchase bill with one existing row, adds two base data
 * attachments through the utility and checks the rows after a save and reload.
 */
package kd.scm.scc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class SccConsultUtilTest {

    @Test
    void attachmentPanelBecomesAttachmentField() {
        Map<String, Object> panel = new HashMap<>();
        panel.put("uid", "u1");
        panel.put("attKey", "old");
        // The result is a separate map: uid is carried over, attKey and entityNum come from the
        // arguments, and the panel map keeps its own attKey old.
        Map<String, Object> field = SccConsultUtil.transAttaPanel2AttaField(panel, "attachment", "scc_purchase");
        assertEquals("u1", field.get("uid"));
        assertEquals("attachment", field.get("attKey"));
        assertEquals("scc_purchase", field.get("entityNum"));
        assertEquals("old", panel.get("attKey"));
    }

    @Test
    void consultAttachmentsBecomeAttachEntryRows() {
        // The test expects every new row's uploader to be 42, the user id set here.
        System.setProperty("kd.context.userId", "42");
        DynamicObject purchase = TestData.bill("scc_purchase");
        // An existing row means the new rows are appended at positions 1 and 2, so their seq is 2
        // and 3.
        TestData.row(purchase, "attachentry", "attachname", "own.pdf");
        Date modified = new Date(1000L);
        List<DynamicObject> attachments = Arrays.asList(
                TestData.saved("bd_attachment", "name", "a.pdf", "modifytime", modified),
                TestData.saved("bd_attachment", "name", "b.pdf", "modifytime", modified));
        SccConsultUtil.bindDataToAttachEntry(Collections.singletonMap("consultOpinion", "agreed"), purchase,
                "attachment", attachments);

        // Saving and reloading checks what the store keeps rather than the object just filled.
        DynamicObject purchaseSaved = TestData.load(TestData.save(purchase));
        DynamicObjectCollection rows = purchaseSaved.getDynamicObjectCollection("attachentry");
        assertEquals(3, rows.size());
        for (int i = 1; i < 3; i++) {
            DynamicObject row = rows.get(i);
            assertEquals(i + 1, row.get("seq"));
            assertEquals(attachments.get(i - 1).get("name"), row.get("attachname"));
            // Each row's attachment field holds a base data row that refers back to the attachment
            // it came from.
            assertEquals(attachments.get(i - 1).get("name"),
                    row.getDynamicObjectCollection("attachment").get(0).get("fbasedataId.name"));
            // Every consult row carries file source B, the consultOpinion value as remark, the
            // consult flag, the current user and the attachment's modify time as upload time.
            assertEquals("B", row.get("filesource"));
            assertEquals("agreed", row.get("remark"));
            assertTrue(row.getBoolean("isconsult"));
            assertEquals(42L, row.getLong("uploader"));
            assertEquals(modified, row.get("uploadtime"));
        }
        // Two rows added in one call must not share a mappingid.
        assertNotEquals(rows.get(1).getLong("mappingid"), rows.get(2).getLong("mappingid"));
    }

    @Test
    void sourceNamesOfTheCollaborativeBills() {
        String[] bills = { "scc_purchase", "scc_change", "scc_supplement", "scc_termination" };
        String[] sources = { "conm_purcontract", "conm_xpurcontract", "conm_pursupagrt", "conm_purendagrt" };
        String[] idNames = { "srcid", "srcid", "srcbillid", "srcbillid" };
        // Index i ties a collaborative bill to its source entity and source id field, and the
        // reverse lookup must return the same bill.
        for (int i = 0; i < bills.length; i++) {
            assertEquals(sources[i], SccConsultUtil.getSrcEntityName(bills[i]));
            assertEquals(idNames[i], SccConsultUtil.getSrcIdName(bills[i]));
            assertEquals(bills[i], SccConsultUtil.getSrmBillIdName(sources[i]));
        }
        // Unknown names fall back: an empty source name, srcbillid for a null bill, and
        // scc_purchase for an unknown source, where assertSame wants the very String instance the
        // literal refers to.
        assertEquals("", SccConsultUtil.getSrcEntityName("other"));
        assertEquals("srcbillid", SccConsultUtil.getSrcIdName(null));
        assertSame("scc_purchase", SccConsultUtil.getSrmBillIdName("other"));
    }
}

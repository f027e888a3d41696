/*
 * Exercises the static bill operations of ContractServiceUtil against the in-memory store that
 * TestData clears before each test. Each test saves bills, reloads fresh copies from the store and
 * runs one operation on them. It then checks either the copies in memory or what the store holds
 * after another reload. Where a test checks the store after a step that only has to set fields, it
 * saves the copy itself first, so a reload shows the operation's writes.
 */
package kd.scm.scc.common;

import static kd.scm.scc.common.TestData.bill;
import static kd.scm.scc.common.TestData.load;
import static kd.scm.scc.common.TestData.row;
import static kd.scm.scc.common.TestData.rows;
import static kd.scm.scc.common.TestData.save;
import static kd.scm.scc.common.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class ContractServiceUtilTest {
    /**
     * One timestamp per test instance, so every date an operation writes can be compared with
     * assertEquals against the value passed in.
     */
    private final Date now = new Date();

    @BeforeEach
    void reset() {
        // Empties the shared store, so bills and ids saved by one test never turn up in another
        // test's loads or lookups by bill number.
        TestData.reset();
    }

    /**
     * Wraps a copy reloaded from the store in the array form the operations take, so each
     * operation starts from stored state rather than from the object the test built.
     */
    private static DynamicObject[] loaded(DynamicObject bill) {
        return new DynamicObject[] { load(bill) };
    }

    @Test
    void unpublishDeletesSavedAndAuditedBills() {
        DynamicObject saved = saved("scc_purchase", "billstatus", "A");
        DynamicObject audited = saved("scc_purchase", "billstatus", "C");
        DynamicObject submitted = saved("scc_purchase", "billstatus", "B");
        Map<String, Object> dataMap = new HashMap<>();
        // Of the three statuses, the test expects only A and C bills to be deleted; the submitted
        // B bill must survive, and a run without failures leaves dataMap with no entries.
        ContractServiceUtil.conUnpublish(new DynamicObject[] { load(saved), load(audited), load(submitted) }, dataMap);
        assertNull(load(saved));
        assertNull(load(audited));
        assertNotNull(load(submitted));
        assertTrue(dataMap.isEmpty());
    }

    @Test
    void unpublishOfABillThatCannotBeUnauditedIsPart() {
        DynamicObject bill = saved("scc_purchase", "billstatus", "B");
        // The copy in memory says C while the store still holds B, so the operation is handed a
        // bill it cannot unaudit from its stored state.
        DynamicObject stale = load(bill);
        stale.set("billstatus", "C");
        Map<String, Object> dataMap = new HashMap<>();
        ContractServiceUtil.conUnpublish(new DynamicObject[] { stale }, dataMap);
        // Such a failure is reported through dataMap rather than thrown: status becomes part,
        // errmsg names the bill's id, and the stored bill keeps status B.
        assertEquals("part", dataMap.get("status"));
        assertTrue(((String) dataMap.get("errmsg")).contains(bill.getString("id")));
        assertEquals("B", load(bill).getString("billstatus"));
    }

    /** Saves the bill and checks its sign status and date as the store holds them. */
    private static void assertSign(DynamicObject bill, String status, Date date) {
        // Save first, because load reads the store and not the object in hand.
        save(bill);
        assertEquals(status, load(bill).getString("signstatus"));
        assertEquals(date, load(bill).get("signdate"));
    }

    @Test
    void signStatusSteps() {
        DynamicObject[] objs = loaded(saved("scc_purchase"));
        // The expected steps are confirm gives B with the date, upload gives E with the date
        // cleared, party A sets the date again, party B gives D, and revoke clears both fields.
        ContractServiceUtil.conmSignconfirm(objs, now);
        assertSign(objs[0], "B", now);
        ContractServiceUtil.conmSignUpload(objs, 1L, now);
        assertSign(objs[0], "E", null);
        ContractServiceUtil.conmSignPartA(objs, 1L, now);
        assertSign(objs[0], "E", now);
        ContractServiceUtil.conmSignPartB(objs, 1L, now);
        assertSign(objs[0], "D", now);
        ContractServiceUtil.conmSignRevoke(objs, 1L, now);
        assertSign(objs[0], null, null);
    }

    @Test
    void reviewStatusSteps() {
        DynamicObject bill = saved("scc_change");
        DynamicObject[] objs = loaded(bill);
        // Progress, passed and reject are checked on the copy in memory, B, C and D in turn; only
        // reset is saved and checked in the store, where it gives A and the review date.
        ContractServiceUtil.conmReviewProgress(objs, 1L, now);
        assertEquals("B", objs[0].getString("reviewstatus"));
        ContractServiceUtil.conmReviewPassed(objs, 1L, now);
        assertEquals("C", objs[0].getString("reviewstatus"));
        ContractServiceUtil.conmReviewReject(objs, 1L, now);
        assertEquals("D", objs[0].getString("reviewstatus"));
        ContractServiceUtil.conmReviewReset(objs, 1L, now);
        save(objs[0]);
        assertEquals("A", load(bill).getString("reviewstatus"));
        assertEquals(now, load(bill).get("reviewdate"));
    }

    @Test
    void billStatusFollowsTheOperation() {
        DynamicObject bill = saved("scc_supplement", "billstatus", "A");
        DynamicObject[] objs = loaded(bill);
        // Paired index by index with the expected statuses, each operation starting from the
        // previous result: submit B, audit C, unaudit A, submit B, unsubmit A, and close is
        // expected to leave A, which was also the status before it.
        String[] ops = { "submit", "audit", "unaudit", "submit", "unsubmit", "close" };
        String[] expected = { "B", "C", "A", "B", "A", "A" };
        for (int i = 0; i < ops.length; i++) {
            ContractServiceUtil.conmBillStatusChange(objs, ops[i]);
            // The operation name is the failure message, so a broken step names itself.
            assertEquals(expected[i], objs[0].getString("billstatus"), ops[i]);
        }
    }

    @Test
    void invalidRecordsTheValider() {
        DynamicObject bill = saved("scc_purchase");
        DynamicObject[] objs = loaded(bill);
        // 7L stands for the user id the operation is expected to record as valider.
        ContractServiceUtil.conmBizinvalid(objs, 7L, now);
        save(objs[0]);
        assertEquals("C", load(bill).getString("validstatus"));
        assertEquals(7L, load(bill).getLong("valider.id"));
        assertEquals(now, load(bill).get("validdate"));
    }

    @Test
    void terminationAlsoTerminatesItsPurchaseContract() {
        DynamicObject contract = saved("scc_purchase", "billno", "CT-1");
        DynamicObject other = saved("scc_purchase", "billno", "CT-2");
        DynamicObject termination = saved("scc_termination", "conbillno", "CT-1");
        // For scc_termination the operation is expected to find the scc_purchase bill whose billno
        // equals the termination's conbillno, CT-1, and write terminate status B, terminator and
        // date there, leaving CT-2 untouched.
        ContractServiceUtil.conmBizterminate(loaded(termination), 7L, now, "scc_termination");
        assertEquals("B", load(contract).getString("terminatestatus"));
        assertEquals(7L, load(contract).getLong("terminator.id"));
        assertEquals(now, load(contract).get("terminatedate"));
        assertNull(load(other).getString("terminatestatus"));

        DynamicObject change = saved("scc_change", "conbillno", "CT-2");
        DynamicObject[] objs = loaded(change);
        // For scc_change the termination status B lands on the change copy itself, and the
        // purchase contract CT-2 named by its conbillno stays untouched.
        ContractServiceUtil.conmBizterminate(objs, 7L, now, "scc_change");
        assertEquals("B", objs[0].getString("terminatestatus"));
        assertNull(load(other).getString("terminatestatus"));
    }

    @Test
    void validChangeWritesTheChangedContractIntoThePurchaseContract() {
        // The source contract holds amount 200 and, in each of its three entries, a kept row and
        // an added row; the purchase contract later starts from different values so every copied
        // value can be told apart.
        DynamicObject source = bill("conm_purcontract", "billno", "CT-1", "amount", 200);
        DynamicObject kept = row(source, "billentry", "qty", 5);
        DynamicObject added = row(source, "billentry", "qty", 7);
        DynamicObject keptPay = row(source, "payentry", "payamount", 50);
        DynamicObject addedPay = row(source, "payentry", "payamount", 60);
        DynamicObject keptTerm = row(source, "termentry", "termname", "delivery");
        DynamicObject addedTerm = row(source, "termentry", "termname", "payment");
        save(source);
        DynamicObject xchange = bill("conm_xpurcontract", "billno", "CT-1", "changereason", "price");
        String[][] entries = { { "billentry", "billentrychangetype", "billentrysrcid" },
                { "payentry", "payentrychangetype", "payentrysrcid" },
                { "termentry", "termentrychangetype", "termentrysrcid" } };
        DynamicObject[] keptRows = { kept, keptPay, keptTerm };
        for (int i = 0; i < entries.length; i++) {
            // Each entry of the change bill gets three rows: change type B pointing at the kept
            // source row, C pointing at 990 + i (990, 991, 992, the ids of the extra purchase
            // rows), and A with source id 0.
            row(xchange, entries[i][0], entries[i][1], "B", entries[i][2], keptRows[i].getLong("id"));
            row(xchange, entries[i][0], entries[i][1], "C", entries[i][2], 990L + i);
            row(xchange, entries[i][0], entries[i][1], "A", entries[i][2], 0L);
        }
        save(xchange);
        DynamicObject purchase = bill("scc_purchase", "billno", "CT-1", "amount", 100, "changereason", "none");
        row(purchase, "billentry", "srcbillentryid", kept.getLong("id"), "qty", 1);
        row(purchase, "billentry", "srcbillentryid", 990L, "qty", 2);
        row(purchase, "payentry", "payentrysrcid", keptPay.getLong("id"), "payamount", 1);
        row(purchase, "payentry", "payentrysrcid", 991L, "payamount", 2);
        row(purchase, "termentry", "termentrysrcid", keptTerm.getLong("id"), "termname", "old");
        row(purchase, "termentry", "termentrysrcid", 992L, "termname", "gone");
        save(purchase);
        DynamicObject change = saved("scc_change", "conbillno", "CT-1");

        DynamicObject[] objs = loaded(change);
        // The ids of the change bills are passed in, here the single conm_xpurcontract saved
        // above.
        ContractServiceUtil.conmBizvalid(objs, 7L, now, "scc_change", Collections.singletonList(xchange.getLong("id")));

        assertEquals("B", objs[0].getString("validstatus"));
        DynamicObject result = load(purchase);
        // The amount comes from the source contract, 200 and not the purchase contract's 100,
        // while changereason keeps none even though the change bill says price.
        assertEquals(200, result.get("amount"));
        assertEquals("none", result.get("changereason"));
        assertEquals("C", result.get("changestatus"));
        assertEquals(7L, result.getLong("changer"));
        // Each entry is expected to end up with the source's rows in source order, keyed by source
        // row id: the kept row takes qty 5, the row for 990 is gone and the added row appears with
        // qty 7.
        assertEquals(Arrays.asList(kept.getLong("id") + "=5", added.getLong("id") + "=7"),
                rows(result, "billentry", "srcbillentryid", "qty"));
        assertEquals(Arrays.asList("conm_purcontract=A", "conm_purcontract=A"),
                rows(result, "billentry", "srcbillentity", "entrystatus"));
        assertEquals(Arrays.asList(keptPay.getLong("id") + "=50", addedPay.getLong("id") + "=60"),
                rows(result, "payentry", "payentrysrcid", "payamount"));
        assertEquals(Arrays.asList(keptTerm.getLong("id") + "=delivery", addedTerm.getLong("id") + "=payment"),
                rows(result, "termentry", "termentrysrcid", "termname"));

        // A change of a contract that has no purchase contract is still made valid.
        DynamicObject[] unmatched = loaded(saved("scc_change", "conbillno", "CT-9"));
        // The same change ids are used with a conbillno, CT-9, that no purchase contract carries;
        // the change must still become valid without failing.
        ContractServiceUtil.conmBizvalid(unmatched, 7L, now, "scc_change", Collections.singletonList(xchange.getLong("id")));
        assertEquals("B", unmatched[0].getString("validstatus"));
    }
}

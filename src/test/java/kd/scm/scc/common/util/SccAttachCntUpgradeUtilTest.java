/*
 * Runs SccAttachCntUpgradeUtil.upgrade against two named in-memory H2 databases, basedata for
 * attachment rows and scm for a bill table and its count table. The test expects each bill's count
 * of attachments of its own bill type to be written into fsignattachmentcount. Bills without any
 * must keep the preset count. A missing bill table must make upgrade return false with the table
 * named in the message.
 */
package kd.scm.scc.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class SccAttachCntUpgradeUtilTest {
    /**
     * Bills that get attachments; one more bill, fid 2101, is added with none.
     */
    private static final int BILLS = 2100;

    private static Connection connect(String route) throws SQLException {
        // DB_CLOSE_DELAY=-1 keeps a named in-memory H2 database alive after its connections close,
        // so later connections to the same name within the JVM see the same tables.
        return DriverManager.getConnection("jdbc:h2:mem:" + route + ";DB_CLOSE_DELAY=-1");
    }

    @Test
    void countsOfEveryPageAreWrittenAndBillsWithoutAttachmentsKeepTheirs() throws SQLException {
        try (Connection base = connect("basedata"); Connection scm = connect("scm");
                Statement baseSql = base.createStatement(); Statement scmSql = scm.createStatement()) {
            baseSql.execute("create table t_bas_attachment (fbilltype varchar(50), finterid varchar(50))");
            scmSql.execute("create table t_scc_purchase (fid bigint)");
            // Each count row is preset to 9, a value no bill's real count reaches, so rows the
            // upgrade leaves alone stay visible.
            scmSql.execute("create table t_scc_purchase_cnt (fid bigint, fsignattachmentcount int)");
            try (PreparedStatement bill = scm.prepareStatement("insert into t_scc_purchase values (?)");
                    PreparedStatement cnt = scm.prepareStatement("insert into t_scc_purchase_cnt values (?, 9)");
                    PreparedStatement attachment = base.prepareStatement("insert into t_bas_attachment values (?, ?)")) {
                for (long fid = 1; fid <= BILLS + 1; fid++) {
                    bill.setLong(1, fid);
                    bill.addBatch();
                    cnt.setLong(1, fid);
                    cnt.addBatch();
                    // the last bill has no attachment; another bill type's attachments do not count
                    for (int i = 0; fid <= BILLS && i < fid % 3 + 1; i++) {
                        attachment.setString(1, "scc_purchase");
                        attachment.setString(2, String.valueOf(fid));
                        attachment.addBatch();
                    }
                    // Every bill, the last one included, also gets one scc_change attachment,
                    // which must not add to its count.
                    attachment.setString(1, "scc_change");
                    attachment.setString(2, String.valueOf(fid));
                    attachment.addBatch();
                }
                // All three batches run only after every row has been queued.
                bill.executeBatch();
                cnt.executeBatch();
                attachment.executeBatch();
            }

            assertTrue(SccAttachCntUpgradeUtil.upgrade(new StringBuilder(), "scm", "scc_purchase", "t_scc_purchase",
                    "t_scc_purchase_cnt"));

            try (ResultSet counts = scmSql.executeQuery("select fid, fsignattachmentcount from t_scc_purchase_cnt")) {
                int rows = 0;
                while (counts.next()) {
                    long fid = counts.getLong(1);
                    // Expected count per bill: for example fid 2100 gives 2100 % 3 + 1 = 1, while
                    // fid 2101 keeps the preset 9.
                    assertEquals(fid <= BILLS ? fid % 3 + 1 : 9, counts.getInt(2), "bill " + fid);
                    rows++;
                }
                // The count table must still hold exactly one row per bill, with none added or
                // lost.
                assertEquals(BILLS + 1, rows);
            }

            StringBuilder info = new StringBuilder();
            // A bill table that does not exist makes upgrade return false and report through the
            // builder.
            assertFalse(SccAttachCntUpgradeUtil.upgrade(info, "scm", "scc_purchase", "t_missing", "t_scc_purchase_cnt"));
            // Upper-casing the message makes the check independent of the case in which the table
            // name is reported.
            assertTrue(info.toString().toUpperCase().contains("T_MISSING"), info.toString());
        }
    }
}

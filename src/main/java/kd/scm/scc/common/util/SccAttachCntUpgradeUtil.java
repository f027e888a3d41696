/*
 * Recounts attachments for one bill type and writes each count back to the bill's count table. It
 * reads every fid from tableName on the dbKey route, counts rows per finterid in t_bas_attachment
 * for billName on the basedata route, inner-joins the two, and updates fsignattachmentcount in
 * cntTableName in batches of PAGE_SIZE. Any exception is caught, its message appended to
 * pProcessInfo, and false returned; true means every batch ran.
 */
package kd.scm.scc.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SccAttachCntUpgradeUtil {
    private static final int PAGE_SIZE = 2000;//每组批量处理2000条数据

    public static boolean upgrade(StringBuilder pProcessInfo, String dbKey, String billName, String tableName, String cntTableName) {

        DBRoute purdbRoute = new DBRoute(dbKey);
        DBRoute basedataRoute = new DBRoute("basedata");
        try {
            String sqlAll = "select fid from " + tableName;
            DataSet totalData = DB.queryDataSet("SccAttachCountUpgradePlugin.beforeExecuteSqlWithResult", purdbRoute, sqlAll, (Object[]) null);
            DataSet mainSet = totalData.select("cast(fid as String) fid");
            //查询basdata附件表中各个单据的附件
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("select finterid,count(finterid) count from t_bas_attachment where fbilltype = ?").append(" group by finterid");
            String sql1 = stringBuilder.toString();
            DataSet basAttach = DB.queryDataSet("SccAttachCountUpgradePlugin.beforeExecuteSqlWithResult", basedataRoute, sql1, new Object[]{billName});
            // The inner join keeps only bills with at least one attachment, so bills without
            // attachments are not updated and keep whatever count they already store.
            JoinDataSet resultDataset = mainSet.join(basAttach, JoinType.INNER);
            resultDataset.on("fid", "finterid");
            JoinDataSet resultSet = resultDataset.select(new String[]{"fid", "count"});
            DataSet rows = resultSet.finish();
            HashMap<String, Integer> countMap = new HashMap<>();
            List<String> idList = new ArrayList<>(16);
            rows.forEach(row -> {
                idList.add(row.getString("fid"));
                countMap.put(row.getString("fid"), row.getInteger("count"));
            });
            int count = idList.size();
            // Ceiling division: 4500 ids give 4500/2000 = 2 full pages plus one for the remainder
            // of 500, so 3 pages, the last covering indexes 4000 to 4499.
            int totalPages = count / PAGE_SIZE;
            if (count % PAGE_SIZE != 0) {
                totalPages++;
            }

            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                List<String> subIdList;
                // The last page is cut at the list size so subList never runs past the end.
                if ((pageIndex + 1) * PAGE_SIZE > idList.size()) {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, idList.size());
                } else {
                    subIdList = idList.subList(pageIndex * PAGE_SIZE, (pageIndex + 1) * PAGE_SIZE);
                }
                if (!subIdList.isEmpty()) {
                    //本组的所有合同id对应的附件数量
                    List<Object[]> parms = new ArrayList<>(subIdList.size());
                    for (String fid : subIdList) {
                        // Parameter order matches the update statement: the count for the set
                        // clause first, then the fid for the where clause.
                        Object[] parm = new Object[]{countMap.get(fid), Long.parseLong(fid)};
                        parms.add(parm);
                    }
                    updateData(purdbRoute, parms, cntTableName);
                }
            }
            return true;
        } catch (Exception e) {
            pProcessInfo.append(e.getMessage());
            return false;
        }
    }

    /**
     * Sends one batch statement per page on the same route the fids were read from.
     */
    private static void updateData(DBRoute dbRoute, List<Object[]> parms, String cntTableName) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder updateSql = stringBuilder.append("update ").append(cntTableName).append(" set fsignattachmentcount = ? where fid = ?");
        DB.executeBatch(dbRoute, updateSql.toString(), parms);
    }
}

// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's inner join of two data sets: the pairs of rows whose columns named
 * in on() hold the same text, cut to the selected columns.
 */
public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private String leftColumn;
    private String rightColumn;
    private String[] columns;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftColumn, String rightColumn) {
        this.leftColumn = leftColumn.toLowerCase();
        this.rightColumn = rightColumn.toLowerCase();
        return this;
    }

    public JoinDataSet select(String[] columns) {
        this.columns = columns;
        return this;
    }

    public DataSet finish() {
        Map<String, List<Map<String, Object>>> rightByKey = new HashMap<>();
        for (Map<String, Object> r : right.rows) {
            rightByKey.computeIfAbsent(String.valueOf(r.get(rightColumn)), k -> new ArrayList<>()).add(r);
        }
        List<Map<String, Object>> joined = new ArrayList<>();
        for (Map<String, Object> l : left.rows) {
            Object key = l.get(leftColumn);
            if (key == null) {
                continue;
            }
            for (Map<String, Object> r : rightByKey.getOrDefault(key.toString(), Collections.emptyList())) {
                Map<String, Object> both = new HashMap<>(r);
                both.putAll(l);
                joined.add(both);
            }
        }
        return new DataSet(joined).select(String.join(",", columns));
    }
}

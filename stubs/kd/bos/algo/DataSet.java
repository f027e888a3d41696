// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's data set: rows read from the database, kept in memory, with column
 * names in lower case.
 */
public class DataSet implements Iterable<Row> {
    private static final Pattern CAST = Pattern.compile("(?i)cast\\((\\w+) as string\\)\\s+(\\w+)");

    final List<Map<String, Object>> rows;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    /** Columns, comma-separated: a name, or "cast(column as String) alias". */
    public DataSet select(String fields) {
        List<Map<String, Object>> selected = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> values = new HashMap<>();
            for (String field : fields.split(",")) {
                Matcher cast = CAST.matcher(field.trim());
                if (cast.matches()) {
                    Object value = row.get(cast.group(1).toLowerCase());
                    values.put(cast.group(2).toLowerCase(), value == null ? null : value.toString());
                } else {
                    values.put(field.trim().toLowerCase(), row.get(field.trim().toLowerCase()));
                }
            }
            selected.add(values);
        }
        return new DataSet(selected);
    }

    public JoinDataSet join(DataSet right, JoinType type) {
        return new JoinDataSet(this, right);
    }

    @Override
    public Iterator<Row> iterator() {
        List<Row> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            list.add(new Row(row));
        }
        return list.iterator();
    }
}

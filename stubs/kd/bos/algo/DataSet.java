/*
 * Stand-in for the host platform (kd.bos): query rows read once, front to back.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterator<Row>, Iterable<Row> {

    private final List<Map<String, Object>> rows;

    private int next;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rows.get(next++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /**
     * A second set over the same rows, read independently.
     */
    public DataSet copy() {
        return new DataSet(rows);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rows, fields);
    }

    /**
     * Nothing is held in memory, so there is nothing to release.
     */
    public void close() {
    }
}

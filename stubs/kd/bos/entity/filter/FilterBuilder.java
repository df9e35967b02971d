/*
 * Stand-in for the host platform (kd.bos): turns a saved filter into a QFilter on the entity.
 */
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {

    private final FilterCondition condition;

    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.condition = condition;
    }

    public void buildFilter() {
        qFilter = null;
        for (FilterCondition.Condition item : condition.conditions) {
            QFilter next = new QFilter(item.field, item.compare, item.value);
            qFilter = qFilter == null ? next : qFilter.and(next);
        }
    }

    /**
     * Null when the saved filter has no condition.
     */
    public QFilter getQFilter() {
        return qFilter;
    }
}

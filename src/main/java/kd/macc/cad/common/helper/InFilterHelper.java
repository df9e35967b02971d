/*
 * Builds an in / not in condition over many values as batches of at most batchSize values, the
 * batches joined with or for "in" and with and for "not in".
 */
package kd.macc.cad.common.helper;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * in条件分批帮助类
 */
public class InFilterHelper {

    public static QFilter getQFilterByBachSize(String field, List<?> values, String cp, int batchSize) {
        if (values.isEmpty()) {
            return new QFilter(field, cp, values);
        }
        QFilter qFilter = null;
        boolean notIn = "not in".equalsIgnoreCase(cp.trim());
        for (List<?> batch : Lists.partition(values, batchSize)) {
            QFilter batchFilter = new QFilter(field, cp, batch);
            if (qFilter == null) {
                qFilter = batchFilter;
            } else if (notIn) {
                qFilter.and(batchFilter);
            } else {
                qFilter.or(batchFilter);
            }
        }
        return qFilter;
    }
}

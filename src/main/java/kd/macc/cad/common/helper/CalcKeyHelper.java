/*
 * Builds the key column that identifies a calculation dimension combination, such as material
 * and auxiliary property: the dimensions' ids joined with "@", references read by id and unset
 * ones as 0. The dimensions named in keyOrder come first, in that order, then the others, sorted
 * by name when sortOthers is set.
 */
package kd.macc.cad.common.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 核算维度键帮助类
 */
public class CalcKeyHelper {

    public static CalcKey getCalcKey(Map<String, Object> dimensions, List<String> keyOrder, boolean sortOthers) {
        List<String> others = new ArrayList<>(dimensions.keySet());
        others.removeAll(keyOrder);
        if (sortOthers) {
            others.sort(String::compareTo);
        }
        List<String> keys = new ArrayList<>(keyOrder);
        keys.addAll(others);
        StringJoiner keycol = new StringJoiner("@");
        for (String key : keys) {
            Object value = dimensions.get(key);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            keycol.add(value == null ? "0" : value.toString());
        }
        return new CalcKey(keycol.toString());
    }

    /**
     * 核算维度键
     */
    public static class CalcKey {

        private final String keycol;

        CalcKey(String keycol) {
            this.keycol = keycol;
        }

        public String getKeycol() {
            return keycol;
        }
    }
}

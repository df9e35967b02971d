/*
 * Stand-in for the host platform (kd.bos): a saved filter, as the JSON a user's filter panel
 * stores: {"conditions":[{"field":"number","compare":"in","value":["M1"]}]}. Its conditions all
 * apply.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {

    public List<Condition> conditions = new ArrayList<>();

    public static class Condition {

        public String field;

        public String compare;

        public Object value;
    }
}

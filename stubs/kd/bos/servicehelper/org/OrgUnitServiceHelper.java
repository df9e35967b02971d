/*
 * Stand-in for the host platform (kd.bos): organization relations, read from the stand-in's
 * store entity "bos_org_biz_relation" (fromorg, fromviewtype, toorg, toviewtype).
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /**
     * Orgs that the param's org relates to from its view type to the other view type ("toorg"
     * direction), the org itself first when includeSelf is set.
     */
    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        List<Long> orgIds = new ArrayList<>();
        if (param.isIncludeSelf()) {
            orgIds.add(param.getOrgId());
        }
        QFilter filter = new QFilter("fromorg", "=", param.getOrgId());
        filter.and("fromviewtype", "=", param.getFromViewType());
        filter.and("toviewtype", "=", param.getToViewType());
        for (DynamicObject relation : QueryServiceHelper.query("bos_org_biz_relation", "toorg", new QFilter[]{filter})) {
            if (!orgIds.contains(relation.getLong("toorg"))) {
                orgIds.add(relation.getLong("toorg"));
            }
        }
        return orgIds;
    }
}

/*
 * Contract for rule plugins that return price rows per organization, cost type and rule.
 */
package kd.macc.cad.common.price;

import java.util.List;

public interface PurEventPlugin {


    List<PricePluginPojo> pricingPluginCall(String entityName, long accountOrg, long costtype, long ruleId);
}

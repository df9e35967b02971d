/*
 * One entry of a price row's CostInfoDetail list; a pricing plugin fills it and no member is read here.
 */
package kd.macc.cad.common.price;

import java.io.Serializable;

/**
 * 成本信息明细
 */
public class CostInfoDetail implements Serializable {

    private static final long serialVersionUID = 1L;
}

/*
 * One entry of a price row's AdditionalCost list; a pricing plugin fills it and no member is read here.
 */
package kd.macc.cad.common.price;

import java.io.Serializable;

/**
 * 附加成本
 */
public class AdditionalCost implements Serializable {

    private static final long serialVersionUID = 1L;
}

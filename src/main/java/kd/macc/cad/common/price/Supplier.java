/*
 * One entry of a price row's Supplier list; a pricing plugin fills it and no member is read here.
 */
package kd.macc.cad.common.price;

import java.io.Serializable;

/**
 * 供应商
 */
public class Supplier implements Serializable {

    private static final long serialVersionUID = 1L;
}

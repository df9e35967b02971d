/*
 * Stand-in for the host platform (kd.bos): the type of a business entity, with its table name.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    public MainEntityType(String name) {
        super(name);
    }

    /**
     * Physical table of the entity in the stand-in's store: "t_" and the entity name.
     */
    public String getAlias() {
        return "t_" + getName();
    }
}

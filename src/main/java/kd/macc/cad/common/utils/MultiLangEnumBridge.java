/*
 * Keeps an enum constant's Chinese text with its resource key and bundle, so the text is loaded
 * in the user's language each time it is asked for.
 */
package kd.macc.cad.common.utils;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举多语言桥接
 */
public class MultiLangEnumBridge implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String description;

    private final String resourceId;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType);
    }
}

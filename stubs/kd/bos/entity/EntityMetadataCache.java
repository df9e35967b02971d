/*
 * Stand-in for the host platform (kd.bos): one shared type per entity name.
 */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName, MainEntityType::new);
    }
}

/*
 * Stand-in for the host platform (kd.bos): coding rules. The stand-in numbers each entity's
 * objects as the entity name and a running six-digit number.
 */
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, AtomicInteger> SEQUENCES = new ConcurrentHashMap<>();

    public static String getNumber(String entityName, DynamicObject obj, String orgId) {
        int next = SEQUENCES.computeIfAbsent(entityName, e -> new AtomicInteger()).incrementAndGet();
        return String.format("%s-%06d", entityName, next);
    }
}

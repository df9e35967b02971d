/*
 * Status of one step of a collection run, written to the report's step rows by its value.
 */
package kd.macc.cad.common.enums;

/**
 * 归集步骤状态
 */
public enum CollectStatus {

    PROCESSING("A"),
    SUCCESS("B"),
    FAIL("C");

    private final String value;

    CollectStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

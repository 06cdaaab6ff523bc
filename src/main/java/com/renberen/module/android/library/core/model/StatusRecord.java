/*
 * A record status with explicit codes, ACTIVE 1 and INACTIVE 0, that valueOf(int) maps back to
 * constants.
 */
package com.renberen.module.android.library.core.model;

public enum StatusRecord {

    ACTIVE(1), INACTIVE(0);

    private Integer value;

    private StatusRecord(Integer value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Scans both constants; any code other than 0 or 1 returns null instead of throwing.
     */
    public static StatusRecord valueOf(int value) {
        StatusRecord[] statusList = StatusRecord.values();
        for (StatusRecord status : statusList) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }

}

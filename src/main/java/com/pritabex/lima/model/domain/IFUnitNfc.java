/*
 * Holds four NFC card values that are passed in once and read back through getters, with no checks
 * on any of them.
 */
package com.pritabex.lima.model.domain;

/**
 * Immutable NFC card state of the IF unit; all fields are set only in the constructor.
 */
public class IFUnitNfc {
    private int status;
    private String deliveryDate;
    private String expirationDate;
    private String chipId;

    /**
     * The dates are kept as the strings given, unparsed, so their format and any null are whatever
     * the caller passes in.
     */
    public IFUnitNfc(int status, String deliveryDate, String expirationDate, String chipId) {
        this.status = status;
        this.deliveryDate = deliveryDate;
        this.expirationDate = expirationDate;
        this.chipId = chipId;
    }

    public int getStatus() {
        return status;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getChipId() {
        return chipId;
    }
}

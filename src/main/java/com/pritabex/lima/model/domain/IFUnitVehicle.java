/*
 * Bundles four integer vehicle readings fixed at construction; getters expose reverse, turn and
 * odometer.
 */
package com.pritabex.lima.model.domain;

/**
 * Immutable vehicle signals of the IF unit; all fields are set only in the constructor.
 */
public class IFUnitVehicle {
    private int mode;
    private int reverse;
    private int turn;
    private int odometer;

    /**
     * Values are stored as given with no range checks, so any int, including negatives, is kept.
     */
    public IFUnitVehicle(int mode, int reverse, int turn, int odometer) {
        this.mode = mode;
        this.reverse = reverse;
        this.turn = turn;
        this.odometer = odometer;
    }

    public int getReverse() {
        return reverse;
    }

    public int getTurn() {
        return turn;
    }

    public int getOdometer() {
        return odometer;
    }
}

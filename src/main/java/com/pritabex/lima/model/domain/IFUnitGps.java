/*
 * Carries the IF unit's GPS values exactly as handed to the constructor, with extgps as an int and
 * the other six as unparsed strings; only extgps and conn are exposed through getters.
 */
package com.pritabex.lima.model.domain;

/**
 * Immutable GPS state of the IF unit; all fields are set only in the constructor.
 */
public class IFUnitGps {
    private int extgps;
    private String conn;
    private String sens;
    private String time;
    private String speed;
    private String altitude;
    private String hdop;

    public IFUnitGps(int extgps, String conn, String sens, String time, String speed, String altitude, String hdop) {
        this.extgps = extgps;
        this.conn = conn;
        this.sens = sens;
        this.time = time;
        this.speed = speed;
        this.altitude = altitude;
        this.hdop = hdop;
    }

    public int getExtgps() {
        return extgps;
    }

    public String getConn() {
        return conn;
    }
}

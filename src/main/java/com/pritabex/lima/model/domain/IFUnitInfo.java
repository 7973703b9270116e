/*
 * Holds a name and a version string, set once by the constructor and only readable through the two
 * getters.
 */
package com.pritabex.lima.model.domain;

public class IFUnitInfo {
    private String name;
    private String version;

    public IFUnitInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}

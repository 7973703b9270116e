/*
 * Stand-in for Play services' Api (com.google.android.gms:play-services-base): names an API a
 * GoogleApiClient is built for.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

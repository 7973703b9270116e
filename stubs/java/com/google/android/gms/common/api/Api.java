/*
 * Stand-in for Play services' Api (com.google.android.gms:play-services-base): an API a
 * GoogleApiClient is built for.
 */
package com.google.android.gms.common.api;

public final class Api {
}

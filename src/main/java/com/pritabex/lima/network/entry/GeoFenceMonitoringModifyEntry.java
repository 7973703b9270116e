/*
 * Adds no members, so it behaves exactly like a plain EntryBase.
 */
package com.pritabex.lima.network.entry;

public class GeoFenceMonitoringModifyEntry extends EntryBase {
}

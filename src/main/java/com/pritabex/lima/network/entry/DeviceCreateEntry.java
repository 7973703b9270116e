/*
 * Adds no members; all storage comes from the inherited EntryBase map.
 */
package com.pritabex.lima.network.entry;

public class DeviceCreateEntry extends EntryBase {
}

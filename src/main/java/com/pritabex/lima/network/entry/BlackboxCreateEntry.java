/*
 * Adds nothing to EntryBase and keeps values in its inherited string map.
 */
package com.pritabex.lima.network.entry;

public class BlackboxCreateEntry extends EntryBase {
}

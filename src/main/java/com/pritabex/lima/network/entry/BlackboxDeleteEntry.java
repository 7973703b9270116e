/*
 * Adds no members of its own; all storage is inherited from EntryBase.
 */
package com.pritabex.lima.network.entry;

public class BlackboxDeleteEntry extends EntryBase {
}

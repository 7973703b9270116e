/*
 * Adds nothing to EntryBase and relies on its inherited string map.
 */
package com.pritabex.lima.network.entry;

public class AccountNotificationModifyEntry extends EntryBase {
}

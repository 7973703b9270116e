/*
 * Adds nothing to EntryBase; values go through the inherited getValue and setValue.
 */
package com.pritabex.lima.network.entry;

public class AccountNotificationSetEntry extends EntryBase {
}

/*
 * Adds nothing to EntryBase and relies on its inherited string map.
 */
package com.pritabex.lima.network.entry;

public class PasswordChangeEntry extends EntryBase {
}

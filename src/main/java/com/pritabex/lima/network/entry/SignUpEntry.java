/*
 * Declares no members beyond what it inherits from EntryBase.
 */
package com.pritabex.lima.network.entry;

public class SignUpEntry extends EntryBase {
}

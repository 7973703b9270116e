/*
 * An EntryBase subtype that adds no key constants of its own.
 */
package com.pritabex.lima.network.entry;

public class SignOutEntry extends EntryBase {



}

/*
 * Adds no overrides, so every feature query answers exactly as ModelFunction does.
 */
package com.pritabex.lima.model.function;

public class UnknownModelFunction extends ModelFunction {
}

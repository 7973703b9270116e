/*
 * Empty subclass: every capability answer is inherited unchanged from T700Function.
 */
package com.pritabex.lima.model.function;

public class DRSJP4Function extends T700Function {

}

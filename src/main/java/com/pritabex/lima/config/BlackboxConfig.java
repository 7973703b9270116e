/*
 * Abstract base for blackbox configuration classes, holding only a TAG string.
 */
package com.pritabex.lima.config;

abstract public class BlackboxConfig {
    protected static final String TAG = BlackboxConfig.class.getSimpleName();
}

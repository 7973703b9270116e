/*
 * Callback pair: one receives a general notification enum, the other signals an argument-free
 * state change.
 */
package com.pritabex.lima.amba.protocol;

public interface AmbaConnectionListener {
    public void onGeneralNotification(Enums.AmbaNotification notif);
    public void onAmbaStateChanged();
}

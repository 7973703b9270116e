/*
 * Adapts an Android view click into a call on the shared Listener. It tags the call with the
 * viewId fixed at construction, so one Listener can tell several views apart.
 */
package com.pritabex.lima.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener listener;
    final int viewId;
    public OnClickListener(Listener listener, int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }
    @Override
    public void onClick(android.view.View view) {
        this.listener._internalCallbackOnClick(this.viewId, view);
    }

    public interface Listener {
        void _internalCallbackOnClick(int viewId, android.view.View view);
    }
}

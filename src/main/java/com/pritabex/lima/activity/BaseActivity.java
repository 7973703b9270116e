/*
 * Gives every screen a connection listener that is registered with the single AmbaConnection only
 * between onResume and onPause. The callbacks are empty by default.
 */
package com.pritabex.lima.activity;

import androidx.fragment.app.FragmentActivity;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.AmbaConnectionListener;
import com.pritabex.lima.amba.protocol.Enums;

/**
 * Base of the app's activities. It listens to the camera connection only while resumed, so
 * state changes and notifications reach the activity in front; subclasses override the
 * callbacks they need.
 */
public class BaseActivity extends FragmentActivity implements AmbaConnectionListener {

    @Override
    protected void onResume() {
        super.onResume();
        AmbaConnection.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause, mirroring the add in onResume, so callbacks stop as soon
        // as the screen leaves the front.
        AmbaConnection.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void onAmbaStateChanged() {
    }

    @Override
    public void onGeneralNotification(Enums.AmbaNotification notification) {
    }
}

/*
 * Shows the camera's GPS status (connection state, signal strength, speed, altitude, HDOP and
 * time) taken from AmbaConnection's cached value, and keeps it current. On resume it draws the
 * cached status and starts a loop that asks the connection for a fresh status about every second,
 * redrawing on each result while the fragment is added. The refresh button asks the camera to
 * reset its GPS behind a full-screen progress, and losing the camera connection pops this screen.
 */
package com.pritabex.lima.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.util.Logger;

/**
 * A simple {@link Fragment} subclass. Use the {@link GpsInfoFrag#newInstance}
 * factory method to create an instance of this fragment.
 *
 */
public class GpsInfoFrag extends MachLinkFragment {
    private static final String TAG = "GpsInfoFrag";

    private boolean paused = false;

    /**
     * Argument key for the caller type, whose values are CALLER_INTERNAL or CALLER_EXTERNAL.
     */
    public static String CALLER = "caller";
    public static final int CALLER_INTERNAL = 0;
    public static final int CALLER_EXTERNAL = 1;

    private TextView signalStrengthView;
    private TextView gpsTimeView;
    private TextView gpsSpeedView;
    private TextView gpsAltitudeView;
    private TextView gpsHdopView;
    private TextView connStateView;


    /**
     * Read from the arguments in onCreateView; it stays internal when there are no arguments.
     */
    private int callerType = CALLER_INTERNAL; // 0 : internal 1: external(other app called this fragment)

    public GpsInfoFrag() {
        // required empty public constructor
    }

    /**
     *
     * @return A new instance of fragment GpsInfoFrag.
     */
    public static Fragment newInstance(int caller) {
        Fragment fragment = new GpsInfoFrag();
        Bundle args = new Bundle();
        args.putInt(CALLER, caller);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0, which is CALLER_INTERNAL, when the key is absent.
            callerType = bundle.getInt(CALLER);
        }

        View view = inflater.inflate(R.layout.frag_gps_info, container, false);
        connStateView = (TextView) view.findViewById(R.id.pref_conn_state);

        signalStrengthView = (TextView) view.findViewById(R.id.pref_sen_strength);
        gpsTimeView = (TextView) view.findViewById(R.id.pref_gps_time);
        gpsSpeedView = (TextView) view.findViewById(R.id.pref_gps_speed);
        gpsAltitudeView = (TextView) view.findViewById(R.id.pref_gps_altitude);
        gpsHdopView = (TextView) view.findViewById(R.id.pref_gps_hdop);


        mActivity.applyTypefaceRecursive((ViewGroup) view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        mTitlebar.setTitle(R.string.menu_gps_info);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.REFRESH);
        mTitlebar.setListener(titlebarListener);

        // Draws the cached status at once, before the first loop result arrives.
        updateGpsViews();
        // The loop keeps itself going only through its isAdded() checks; pausing the fragment does
        // not stop it.
        startStatusLoop();
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();

        // When the camera connection drops to NotConnected, this screen leaves itself because all
        // its data comes from the camera.
        if (AmbaConnection.getInstance().getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            fragmentManager.popBackStack();
        }
    }

    private void startStatusLoop() {
        // Both the first call and each repeat pass through this guard, so the chain ends once the
        // fragment is detached.
        if (!isAdded()) {
            Logger.w(TAG, "Frag is not added. quitting loop");
            return;
        }

        requestGpsStatusUpdate();

        // Posting on a view runs the next round on that view's thread after 1000 ms; the schedule
        // does not depend on the status result listener.
        connStateView.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean loop = true;

                if (!isAdded()) {
                    loop = false;
                }

                if (loop) startStatusLoop();
            }
        }, 1000);
    }

    private void requestGpsStatusUpdate()
    {
        AmbaConnection connection = AmbaConnection.getInstance();

        connection.updateGpsStatus(new AmbaResultListener() {
            @Override
            public void onResult(boolean success) {
                // Redraws whether the update succeeded or not, because updateGpsViews reads the
                // cache and shows the failed state itself when the cache is null.
                if (isAdded()) updateGpsViews();
            }
        });
    }

    private void resetGps()
    {
        // The progress covers the screen until the reset result arrives, whether it succeeds or
        // fails.
        showFullProgress();

        AmbaConnection connection = AmbaConnection.getInstance();
        connection.resetGps(new AmbaResultListener() {
            @Override
            public void onResult(boolean success) {
                hideFullProgress();
            }
        });
    }

    private void clearGpsInfo() {
        connStateView.setText("-");
        gpsSpeedView.setText(R.string.undefined);
        gpsAltitudeView.setText(R.string.undefined);
        gpsHdopView.setText(R.string.undefined);
        gpsTimeView.setText(R.string.undefined);
        signalStrengthView.setText(R.string.undefined);
    }

    /**
     * Used when there is no cached status, or when the connection is neither Connected nor
     * Connecting.
     */
    private void showGpsFailed() {
        connStateView.setText(R.string.gps_failed);
        gpsSpeedView.setText(R.string.undefined);
        gpsAltitudeView.setText(R.string.undefined);
        gpsHdopView.setText(R.string.undefined);
        gpsTimeView.setText(R.string.undefined);
        signalStrengthView.setText(R.string.undefined);
    }

    private void applyTextColor(int color) {
        connStateView.setTextColor(color);
        gpsSpeedView.setTextColor(color);
        gpsAltitudeView.setTextColor(color);
        gpsHdopView.setTextColor(color);
        gpsTimeView.setTextColor(color);
        signalStrengthView .setTextColor(color);
    }

    private void updateGpsViews() {
        // get gps info
        AmbaConnection connection = AmbaConnection.getInstance();
        AmbaRemoteStatus.Gps gps = connection.getCachedGpsStatus();

        if (gps == null) {
            Logger.w(TAG, "No Recent GPS Info");

            showGpsFailed();

            return;
        }

        int gpsSignalDesc;

        // Strong maps to "strong", Medium to "normal", and any other sensitivity to "weak"; the
        // text is shown only when the GPS is connected.
        switch (gps.sensitivity) {
            case Strong:
                gpsSignalDesc = R.string.gps_signal_strong;
                break;
            case Medium:
                gpsSignalDesc = R.string.gps_signal_normal;
                break;
            default:
                gpsSignalDesc = R.string.gps_signal_weak;
                break;
        }

        Logger.v(TAG, "GpsConnection = " + gps.connection);

        // Connected shows the values carried by the cached object; Connecting shows the undefined
        // text in every field; any other state is treated as failed.
        switch (gps.connection) {
            case Connected:
                connStateView.setText(R.string.gps_connected);
                signalStrengthView.setText(gpsSignalDesc);
                gpsSpeedView.setText(gps.speed);
                gpsAltitudeView.setText(gps.altitude);
                gpsHdopView.setText(gps.hdop);
                gpsTimeView.setText(gps.time);
                break;
            case Connecting:
                connStateView.setText(R.string.gps_connecting);
                signalStrengthView.setText(R.string.undefined);
                gpsSpeedView.setText(R.string.undefined);
                gpsAltitudeView.setText(R.string.undefined);
                gpsHdopView.setText(R.string.undefined);
                gpsTimeView.setText(R.string.undefined);
                break;
            default:
                showGpsFailed();
                break;
        }
    }

    /**
     * BACK pops this screen; REFRESH resets the GPS on the camera instead of only re-reading the
     * status.
     */
    private TitleBarFrag.TitlebarListener titlebarListener = new TitleBarFrag.TitlebarListener() {
        @Override
        public void onButton(TitleBarFrag.ButtonIndex index, TitleBarFrag.ButtonType type) {
            if (type == TitleBarFrag.ButtonType.BACK) {
                // 이전 페이지로 이동
                FragmentActivity activity = mActivity;
                if (activity != null) {
                    try {
                        activity.getSupportFragmentManager().popBackStack();
                    } catch (Exception ignored) { }
                }
            }
            else if (type == TitleBarFrag.ButtonType.REFRESH) {
                resetGps();
            }
        }
    };
}

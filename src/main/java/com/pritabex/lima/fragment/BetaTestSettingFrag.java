/*
 * Shows one experimental switch that stores a connection-mode flag in the PREFS_DEVICE shared
 * preferences. onResume restores the switch from the stored value. Each click flips the switch and
 * writes it back, and if a dashcam is connected as client and Util.isSupportModel now rejects it,
 * disconnects. The screen pops itself on the back button or when the connection drops to
 * NotConnected.
 */
package com.pritabex.lima.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.util.Logger;

public class BetaTestSettingFrag extends MachLinkFragment {
    private static final String TAG = "BetaTestSettingFrag";

    /**
     * The same file and key are read in onResume and written on each click; the stored flag
     * defaults to false.
     */
    private static final String PREFS_FILE_NAME = "PREFS_DEVICE";
    private static final String PREF_KEY_CONNECTION_MODE = "PREF_CONNECTION_MODE";

    private ImageView toggleView;

    /**
     * 타이틀바 콜백
     */
    private TitleBarFrag.TitlebarListener titlebarListener = new TitleBarFrag.TitlebarListener() {
        @Override
        public void onButton(TitleBarFrag.ButtonIndex index, TitleBarFrag.ButtonType type) {
            switch (type) {
                case BACK:
                    if (mActivity != null) {
                        try {
                            FragmentManager manager = mActivity.getSupportFragmentManager();
                            manager.popBackStack();
                        } catch (Exception ignored) {}
                    }
                    break;
            }
        }
    };

    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();
        AmbaConnection ambaConnection = AmbaConnection.getInstance();
        Enums.AmbaConnectionState connState = ambaConnection.getConnectionState();

        // Leaves the screen once the dashcam is no longer connected.
        if (connState.equals(Enums.AmbaConnectionState.NotConnected)) {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_beta_test_setting, container, false);

        toggleView = (ImageView)view.findViewById(R.id.pref_sub_toggle);
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor e = prefs.edit();

                // The switch is flipped first, so the value stored below is the new state.
                if (toggleView.isSelected())
                    toggleView.setSelected(false);
                else
                    toggleView.setSelected(true);
                e.putBoolean(PREF_KEY_CONNECTION_MODE, toggleView.isSelected());
                // commit writes synchronously, so the new value is saved before the connection
                // check that follows.
                e.commit();

                Logger.d(TAG, "SUPPORT MODEL CHECKED: " + "지원모드 " + ((toggleView.isSelected()) ? "ON" : "OFF"));

                AmbaConnection ambaConnection = AmbaConnection.getInstance();
                Enums.AmbaConnectionState connState = ambaConnection.getConnectionState();
                // Only a client connection is checked. If the model no longer passes
                // Util.isSupportModel after the change, the connection is dropped.
                if(connState.equals(Enums.AmbaConnectionState.ClientConnected)) {
                    boolean isSupportModel = Util.isSupportModel(ambaConnection);
                    if(isSupportModel == false) {
                        ambaConnection.disconnect();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mTitlebar.setTitle("Experimental Features");
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.setListener(titlebarListener);

        // The switch shows the stored value, or false when none has been saved.
        SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        boolean value = prefs.getBoolean(PREF_KEY_CONNECTION_MODE, false);
        toggleView.setSelected(value);
    }
}

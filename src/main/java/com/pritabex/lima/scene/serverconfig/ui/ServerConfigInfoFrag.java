/*
 * Shows a server configuration that arrives as a JSON string. newInstance stores the string in the
 * fragment arguments under PARAM1, onCreate reads it back and takes the shared AmbaConnection, and
 * onCreateView parses the string into a JSONObject and hands it to the binding as result. If
 * parsing fails, the error is only printed and result stays unset. Like the other connection
 * screens, it pops itself off the back stack on resume or on any Amba state change while the
 * connection reports NotConnected.
 */
package com.pritabex.lima.scene.serverconfig.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.databinding.FragServerConfigInfoBinding;
import com.pritabex.lima.fragment.MachLinkFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server Config
 */
public class ServerConfigInfoFrag extends MachLinkFragment {
    /**
     * Argument key under which newInstance stores the JSON string and onCreate reads it back.
     */
    public static String PARAM1 = "param1";

    private AmbaConnection connection;
    private String configJson;

    /**
     * 연결이 끊길 경우 fragment 종료 처리
     */
    private void popIfDisconnected() {
        // Reads the connection field that onCreate sets, so this check depends on onCreate having
        // run first.
        if (connection.getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    public static Fragment newInstance(String param1) {
        Fragment fragment = new ServerConfigInfoFrag();
        Bundle args = new Bundle();
        args.putString(PARAM1, param1);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();
        popIfDisconnected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connection = AmbaConnection.getInstance();

        Bundle args = getArguments();
        // With no arguments, configJson stays null, and the parse in onCreateView then catches the
        // resulting exception.
        if (args != null)
            configJson = args.getString(PARAM1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // data binding
        FragServerConfigInfoBinding binding = DataBindingUtil.inflate(inflater, R.layout.frag_server_config_info, container, false);
        binding.setLifecycleOwner(this);
        View view = binding.getRoot();

        mTitlebar.setTitle(R.string.common_server_config);

        // Set Fonts
        mActivity.applyTypefaceRecursive((ViewGroup)view);

        // Set Json Result
        try {
            // Input that is not a JSON object, such as "[1]", throws JSONException, and null input
            // throws NullPointerException. Both are caught below, so the view is still returned
            // without a result.
            binding.setResult(new JSONObject(configJson));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        popIfDisconnected();
    }

}

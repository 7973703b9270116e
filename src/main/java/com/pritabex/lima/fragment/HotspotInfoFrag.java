/*
 * Shows one saved camera hotspot's SSID and password for editing, taking its index, SSID and
 * password from the argument bundle on each resume. The title-bar back button leaves the screen
 * only when both fields are non-empty. The delete button asks the AmbaConnection singleton to
 * delete the entry with the values as received, then sets deleted so that onDestroy skips saving.
 * Otherwise onDestroy checks the edited fields: both must be non-empty, the password must be 8 to
 * 64 characters, and there must be no special characters. If they pass, it sends a rename for the
 * received index; if not, a toast says which rule failed. Losing the connection pops the screen,
 * and onDestroy still runs its checks.
 */
package com.pritabex.lima.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.util.Logger;

public class HotspotInfoFrag extends MachLinkFragment implements View.OnClickListener {

    private final String tag = HotspotInfoFrag.class.getSimpleName();
    /**
     * Bundle keys filled by HotspotSettingFrag when it stacks this screen.
     */
    public static final String KEY_HOTSPOT_INDEX = "key_hotspot_index";
    public static final String KEY_HOTSPOT_SSID = "key_hotspot_ssid";
    public static final String KEY_HOTSPOT_PASSWORD = "key_hotspot_password";
    private EditText networkNameEdit;
    private EditText passwordEdit;
    private TextView deleteButton;
    /**
     * ssid and password keep the values as received, not as edited, so delete targets the original
     * entry even after the fields are changed.
     */
    private String ssid;
    private String password;
    private int hotspotIndex;
    /**
     * Set only by the delete callback and read by onDestroy to skip the rename.
     */
    private boolean deleted = false;

    private TitleBarFrag.TitlebarListener titlebarListener = new TitleBarFrag.TitlebarListener() {
        @Override
        public void onButton(TitleBarFrag.ButtonIndex index, TitleBarFrag.ButtonType type) {
            // Only BACK is handled, the one button onResume makes visible.
            if (type == TitleBarFrag.ButtonType.BACK) {
                // Only emptiness is checked here: a 5-character password still leaves the screen,
                // and onDestroy then rejects it with a toast instead of renaming.
                if (!TextUtils.isEmpty(networkNameEdit.getText().toString())
                        && !TextUtils.isEmpty(passwordEdit.getText().toString())
                ) {
                    FragmentActivity lc = mActivity;
                    if (lc == null) return;
                    // Any exception from popBackStack is swallowed, so the screen just stays.
                    try {
                        lc.getSupportFragmentManager().popBackStack();
                    } catch (Exception e) {
                    }
                } else {
                    com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.event_network_id_password_input));
                    return;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        Logger.d(tag, "onClick()");
        switch (v.getId()) {
            case R.id.delete_network:
                deleteHotspot(ssid, password);
                break;
        }
    }
    private void deleteHotspot(String hotspotSsid, String hotspotPwd) {
        // The result flag is not read: deleted is set and the screen pops whatever the camera
        // answers.
        AmbaConnection.getInstance().deleteHotspot(hotspotSsid, hotspotPwd, new AmbaResultListener() {
            @Override
            public void onResult(boolean result) {
                // TODO: CHECK RESULT
                deleted = true;
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void renameHotspot(int index, String hotspotSsid, String hotspotPwd) {
        // Fire-and-forget; nothing here reports whether the rename took effect.
        AmbaConnection.getInstance().renameHotspot(index, hotspotSsid, hotspotPwd);
    }

    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();
        // Leaving on NotConnected still leads to onDestroy, which applies its checks and may send
        // a rename.
        if (AmbaConnection.getInstance().getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deleted) return;
        // Array form of the two fields, passed as one argument to the special-character check.
        final String[] inputDatas = {
                networkNameEdit.getText().toString(), //ssid
                passwordEdit.getText().toString() //password
        };
        if(!TextUtils.isEmpty(networkNameEdit.getText().toString()) && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
            // EditText length is the text length, and both bounds are inclusive: 8 and 64 pass,
            // while 7 or 65 show the restriction toast.
            if(passwordEdit.length() >= 8 && passwordEdit.length() <= 64) {
                // A true result means a forbidden character was found, and the
                // str_do_not_contain_comma toast is shown.
                if (!com.pritabex.lima.util.Util.checkContainSpecialCharacters(inputDatas)) {
                    if (networkNameEdit.getText().length() > 0 && passwordEdit.getText().length() > 0) {
                        renameHotspot(hotspotIndex, networkNameEdit.getText().toString(), passwordEdit.getText().toString());
                    }
                } else {
                    com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext()
                            , getResources().getString(R.string.str_do_not_contain_comma));
                }
            }else{
                com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext()
                        , getString(R.string.str_netwokr_add_password_restrict));
            }
        } else {
            com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.event_network_id_password_input));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.frag_hotspot_info, container, false);
        deleteButton = v.findViewById(R.id.delete_network);
        deleteButton.setOnClickListener(this);
        networkNameEdit = v.findViewById(R.id.et_network_name);
        passwordEdit = v.findViewById(R.id.et_network_password);
        // Applies the runtime typeface to every view in the inflated tree.
        com.pritabex.lima.common.Util.applyTypefaceRecursive((ViewGroup)v, RuntimeEnv.getInstance(mActivity).getTypeface());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.setListener(titlebarListener);
        // Arguments are read on every resume, so edits typed before a pause are replaced by the
        // bundle values when the screen returns.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing index key yields 0; HotspotSettingFrag puts the listed or connected
            // entry's index.
            hotspotIndex = bundle.getInt(KEY_HOTSPOT_INDEX);
            ssid = bundle.getString(KEY_HOTSPOT_SSID);
            password = bundle.getString(KEY_HOTSPOT_PASSWORD);

            // The title shows the SSID as received, not as edited.
            mTitlebar.setTitle(ssid);
            networkNameEdit.setText(ssid);
            passwordEdit.setText(password);
        }
    }

    /**
     * Left empty, overriding the base handler, which is also empty.
     */
    @Override
    public void onBackPressed() {
        
    }
}

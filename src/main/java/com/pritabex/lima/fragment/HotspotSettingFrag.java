/*
 * Lists the hotspots stored on the camera and lets the user switch to, edit or add one. Each
 * resume requests the connected AP's SSID and password through BlakcboxApInfo and the stored list
 * through getHotspotList. List entries get 1-based ids in the order received, and the entry equal
 * to the connected AP is left out, with its id kept in connectedIndex. Tapping a row asks for
 * confirmation and then sends setHotspotIndex with that row's id. A row's info button, or the
 * connected-hotspot info button, stacks HotspotInfoFrag with the id, SSID and password, and the
 * ADD button opens NetworkAddActivity. Hiding uses whatever connectedSsid and connectedPassword
 * hold when the list callback runs.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritabex.lima.R;
import com.pritabex.lima.activity.NetworkAddActivity;
import com.pritabex.lima.adapter.PrefListAdapter;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.protocol.AmbaResultJsonListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HotspotSettingFrag extends MachLinkFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ImageView loadingView;
    private TextView connectedNameView;
    private Button connectedInfoButton;
    private ListView hotspotListView;
    private PrefListAdapter adapter;
    /**
     * Filled by loadApInfo; they decide which list entry is hidden.
     */
    private String connectedSsid;
    private String connectedPassword;
    /**
     * Set by the list callback to the hidden entry's id; it stays at the previous value, initially
     * 0, until a match is found.
     */
    private int connectedIndex;
    private final String tag = "HotspotSettingFrag";

    /**
     * Assigned in onCreate; every other method here dereferences it.
     */
    private AmbaConnection connection = null;

    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();
        // Hides the progress overlay first, because requestHotspotList may have shown it and its
        // callback may never run.
        if (connection.getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
            hideFullProgress();
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        Logger.d(tag, "onClick()");
        switch (v.getId()) {
            case R.id.connected_hotspot_info:
                // The info button takes SSID and password from Util.getHotspotInfo, not from
                // connectedSsid, and only the index comes from list matching.
                if (!TextUtils.isEmpty(com.pritabex.lima.util.Util.getHotspotInfo(mActivity))) {
                    // Expects "ssid|password" with the bar escaped for the regex: "Car|12345678"
                    // gives ["Car", "12345678"]. The password part must be non-empty, because
                    // split drops trailing empty strings and index 1 would be out of range.
                    String[] hotspotInfo = com.pritabex.lima.util.Util.getHotspotInfo(mActivity).split("\\|");
                    Bundle bundle = new Bundle();
                    bundle.putString(HotspotInfoFrag.KEY_HOTSPOT_SSID, hotspotInfo[0]);
                    bundle.putString(HotspotInfoFrag.KEY_HOTSPOT_PASSWORD, hotspotInfo[1]);
                    bundle.putInt(HotspotInfoFrag.KEY_HOTSPOT_INDEX, connectedIndex);
                    Fragment fragment = new HotspotInfoFrag();
                    fragment.setArguments(bundle);
                    mActivity.stackFragment(fragment);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = AmbaConnection.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        v = inflater.inflate(R.layout.frag_hotspot_setting, container, false);
        connectedNameView = v.findViewById(R.id.connected_hotspot_name);
        loadingView = v.findViewById(R.id.connected_hotspot_loading);
        connectedInfoButton = v.findViewById(R.id.connected_hotspot_info);
        connectedInfoButton.setOnClickListener(this);
        hotspotListView = v.findViewById(R.id.hotspot_listview);
        adapter = new PrefListAdapter(mActivity);
        // Each row's info button calls hotspotInfoListener with that row's id, SSID and password.
        adapter.setHotspotInfoClicklistener(hotspotInfoListener);
        hotspotListView.setAdapter(adapter);
        hotspotListView.setOnItemClickListener(this);
        mActivity.applyTypefaceRecursive((ViewGroup) v);
        adapter.setTypeface(RuntimeEnv.getInstance(mActivity).getTypeface());
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(tag, "onItemClick(" + position + ")");
        // Sends the item's id, not the ListView position. If the connected entry is second of
        // three, the rows hold ids 1 and 3, so tapping position 1 confirms id 3.
        showConfirmDialog(adapter.getItem(position).id);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitlebar.setTitle(R.string.str_hotspot_setting);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.ADD);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(titlebarListener);
        // Both requests are issued on every resume, so the list is refreshed after returning from
        // NetworkAddActivity or HotspotInfoFrag.
        loadApInfo();
        requestHotspotList();
        // requestHotspotList already returns early when not connected; this pop leaves the screen
        // in that case.
        if (connection.getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    private void loadApInfo() {
        connection.BlakcboxApInfo(new AmbaResultJsonListener() {
            @Override
            public void onResult(boolean result, JSONObject obj) {
                // Skips the update once the fragment is detached, since connectedNameView belongs
                // to a view that may be gone.
                if (isAdded()) {
                    try {
                        // On JSONException the previous SSID and password stay, and the label is
                        // set to them.
                        connectedSsid = obj.getString("SSID");
                        connectedPassword = obj.getString("PASSWORD");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    connectedNameView.setText(connectedSsid);
                }
            }
        });
    }

    protected void requestHotspotList() {
        Enums.AmbaConnectionState state = connection.getConnectionState();

        // Both Connected and ClientConnected allow the request; any other state only logs.
        if (state != Enums.AmbaConnectionState.Connected
                && state != Enums.AmbaConnectionState.ClientConnected) {
            Logger.w(tag, "State is not Connected on requestList(): "+state);
            return;
        }
        // A connection that is not ready returns silently, without the progress overlay.
        if(!connection.isReady()){
            return;
        }
        // Hidden again at the end of the callback, or by onAmbaStateChanged on disconnect.
        showFullProgress();
        connection.getHotspotList(new AmbaFile.HotspotResuleListener() {
            @Override
            public void onHotspotResult(byte[] result) {
                ArrayList<AmbaConnection.HotspotList> hotspotArray = connection.getArrayList(result);
                // The adapter is rebuilt from scratch on every result, so rows never duplicate
                // across resumes.
                adapter.clear();
                int id = 0;
                for (int i = 0; i < hotspotArray.size(); i++) {
                    // Incremented before use, so the first entry gets id 1, matching the index the
                    // camera commands receive.
                    id = id+1;
                    final PrefListItem item = PrefListItem.newInnerButton(id, hotspotArray.get(i).ssid, hotspotArray.get(i).password);
                    // An entry is hidden only when both SSID and password match the connected AP;
                    // the same SSID with a different password stays listed. The hidden entry's
                    // id is the index its info button edits.
                    if (!TextUtils.equals(connectedSsid, hotspotArray.get(i).ssid) || !TextUtils.equals(connectedPassword, hotspotArray.get(i).password)) {
                        adapter.add(item);
                    } else {
                        connectedIndex = id;
                    }
                }
                // Refreshes the ListView once, after all rows are added.
                adapter.notifyDataSetChanged();
                hideFullProgress();
            }
        }, "hotspot_info");
    }

    /**
     * index is the 1-based list id from onItemClick, not a ListView position.
     */
    private void showConfirmDialog(final int index) {
        Logger.v(tag, "showDataDownloadDialog()");
        String message1 = getResources().getString(R.string.dlg_wifi_config_messege1);
        String message2 = getResources().getString(R.string.dlg_wifi_config_messege2);

        MessageDialog dialog = new MessageDialog(mActivity);

        dialog.setTitle(R.string.btn_confirm);
        dialog.setMainText(message1);
        dialog.setSubCenterText(message2);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);
        dialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index1) {
                if (index1 == DialogBase.ButtonIndex.BUTTON_2) {
                    // Confirm sends the id with no result listener; this branch does not call
                    // dismiss itself.
                    connection.setHotspotIndex(index, null);
                    return true;
                } else if (index1 == DialogBase.ButtonIndex.BUTTON_1) {
                    dialog.dismiss();
                }
                // Every button returns true.
                return true;
            }
        });
        dialog.show();
    }


    private TitleBarFrag.TitlebarListener titlebarListener = new TitleBarFrag.TitlebarListener() {
        @Override
        public void onButton(TitleBarFrag.ButtonIndex index, TitleBarFrag.ButtonType type) {
            if (type == TitleBarFrag.ButtonType.BACK) {
                FragmentActivity lc = mActivity;
                if (lc == null) return;
                try {
                    lc.getSupportFragmentManager().popBackStack();
                }catch (Exception e){}
            }
            else if (type == TitleBarFrag.ButtonType.ADD) {
                // The new entry appears after returning, when onResume requests the list again.
                Intent intent = new Intent(mActivity, NetworkAddActivity.class);
                mActivity.startActivity(intent);
            }
        }
    };

    private PrefListAdapter.HotspotInfoListener hotspotInfoListener = new PrefListAdapter.HotspotInfoListener() {
        @Override
        public void onHotspotInfoClicked(int id, String ssid, String password) {
            Log.d("HotspotSettingFrag", "CHECK IDNEX = "+id+" SSID = "+ssid);
            Bundle bundle = new Bundle();
            // id is the 1-based list id the adapter row was built with.
            bundle.putInt(HotspotInfoFrag.KEY_HOTSPOT_INDEX, id);
            bundle.putString(HotspotInfoFrag.KEY_HOTSPOT_SSID, ssid);
            bundle.putString(HotspotInfoFrag.KEY_HOTSPOT_PASSWORD, password);
            Fragment fragment = new HotspotInfoFrag();
            fragment.setArguments(bundle);
            mActivity.stackFragment(fragment);
        }
    };
}

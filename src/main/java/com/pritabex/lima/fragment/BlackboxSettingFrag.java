/*
 * Builds the camera settings menu, showing entries the current model's ModelFunction allows and
 * opening the matching settings screen when one is chosen. Each list item is created with one of
 * the ITEM_ ids, and onItemSelected maps that id back to a fragment to stack. The title bar gets a
 * back button and a refresh button; refresh asks for confirmation and then resets all camera
 * settings, showing a progress overlay until the connection replies. The inherited mSetting cache
 * is cleared on every resume and after a reset.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.fragment.tiger.RecSettingFrag;
import com.pritabex.lima.fragment.tiger.SafeDriveSettingFrag;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;

public class BlackboxSettingFrag extends PrefBaseFrag {
    private static final String TAG = "BlackboxSettingFrag";
    
    private final static int ITEM_MEMORY_MENU = 1;
    /**
     * These ids are given to newArrow in setListItems and matched in onItemSelected, so the ids
     * used by the items must stay distinct.
     */
    private final static int ITEM_MEMORY = 1;
    private final static int ITEM_CAMERA = 2;
    private final static int ITEM_RECORD = 3;
    private final static int ITEM_SAFE_DRIVE = 4;
    private final static int ITEM_SYSTEM = 5;
    
    private PrefListItem memoryItem;
    private PrefListItem cameraItem;
    private PrefListItem recordItem;
    private PrefListItem safeDriveItem;
    private PrefListItem systemItem;
    
    private void resetSettings() {
        // The full-screen progress overlay stays up until the reset reply arrives. The reply's ret
        // is ignored, so the completion dialog appears whether or not the reset succeeded.
        showFullProgress();
        final AmbaConnection amba = AmbaConnection.getInstance();
        amba.resetSetting(new AmbaResultListener() {
            @Override
            public void onResult(boolean ret) {
                hideFullProgress();
                // Clears the inherited cached setting so the next read does not show values from
                // before the reset.
                mSetting = null;
                MessageDialog.makeConfirmDialog(mActivity, R.string.common_reset, R.string.msg_reset_completed, null).show();
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onItemSelected(int pos) {
        // f stays null for an id matching no case, and then nothing is stacked.
        Fragment f = null;
        switch (pos) {
            case ITEM_MEMORY:
                f = new ManageMemFrag();
                break;
            case ITEM_CAMERA:
                f = ModelFunction.get().createCameraSettingFrag();
                break;
            case ITEM_RECORD:
                f = new RecSettingFrag();
                break;
            case ITEM_SAFE_DRIVE:
                f = new SafeDriveSettingFrag();
                break;
            case ITEM_SYSTEM:
                f = ModelFunction.get().createSystemSettingFrag();
                break;
        }
        if (f != null) {
            mActivity.stackFragment(f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any cached setting so screens use current values each time this menu returns to
        // the front. onStart has already configured the title bar, since it runs before onResume.
        mSetting = null;
        mTitlebar.getButton(TitleBarFrag.ButtonIndex.RIGHT_RIGHT).setEnabled(true);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        mTitlebar.setTitle(R.string.menu_blackbox_setting);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.REFRESH);
        // This listener replaces the common one for REFRESH and BACK. Every other button type
        // still goes to mCommonTitleListener.
        mTitlebar.setListener(new TitleBarFrag.TitlebarListener() {
            @Override
            public void onButton(TitleBarFrag.ButtonIndex pos, TitleBarFrag.ButtonType type) {
                Logger.d(TAG, "Button clicked : " + type);
                if (type == TitleBarFrag.ButtonType.REFRESH) {
                    MessageDialog dlg = new MessageDialog(mActivity);
                    dlg.setTitle(R.string.common_reset);
                    dlg.setMainText(R.string.msg_config_reset_confirm);
                    dlg.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
                    dlg.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.common_reset);
                    dlg.setListener(new DialogBase.DialogListener() {
                        @Override
                        public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex pos) {
                            // Cancel only closes the dialog. The reset starts only from the second
                            // button.
                            if (pos == DialogBase.ButtonIndex.BUTTON_1) {
                            }
                            else if (pos == DialogBase.ButtonIndex.BUTTON_2) {
                                resetSettings();
                            }
                            return true;
                        }
                    });
                    dlg.show();
                }
                else if (type == TitleBarFrag.ButtonType.BACK) {
                    if (mActivity != null) {
                        // Any exception from popping the back stack is swallowed, such as the
                        // IllegalStateException thrown after the activity saved its state.
                        try {
                            mActivity.getSupportFragmentManager().popBackStack();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    mCommonTitleListener.onButton(pos, type);
                }
            }
        });
    }
    
    @Override
    protected void setListItems() {
        // The order of adds is the list order. Memory and camera are gated by the same
        // showsSettingMenuCamera check, so they appear or vanish together, while the system entry
        // is always added.
        Resources res = getActivity().getResources();
        ModelFunction mf = ModelFunction.get();

        if (mf.showsSettingMenuCamera()) {
            memoryItem = PrefListItem.newArrow(ITEM_MEMORY, res.getString(R.string.menu_mem_mamage));
            mListAdapter.add(memoryItem);
        }
        if (mf.showsSettingMenuCamera()) {
            cameraItem = PrefListItem.newArrow(ITEM_CAMERA, res.getString(R.string.pref_name_camera_setting));
            mListAdapter.add(cameraItem);
        }
        if (mf.showsSettingMenuRecord()) {
            recordItem = PrefListItem.newArrow(ITEM_RECORD, res.getString(R.string.pref_name_record_setting));
            mListAdapter.add(recordItem);
        }
        if (mf.showsSettingMenuSafeDriving()) {
            safeDriveItem = PrefListItem.newArrow(ITEM_SAFE_DRIVE, res.getString(R.string.pref_name_safedrive_setting));
            mListAdapter.add(safeDriveItem);
        }
        systemItem = PrefListItem.newArrow(ITEM_SYSTEM, res.getString(R.string.pref_name_system_setting));
        mListAdapter.add(systemItem);
    }
}

/*
 * Base for settings sub-screens. It keeps one working copy of the connection's setting, made on
 * first use, lets subclasses edit it, and sends it to the device only when it differs from the
 * connection's current setting. Back saves and then pops the back stack; onDestroy saves without
 * popping unless the connection state is NotConnected. The front-only and Wi-Fi save paths work
 * alike and differ only in their callback. applyConfigAndSystemReset chains a system reset after
 * the Wi-Fi save, and every success task runs once the save reports back, or at once when nothing
 * needs sending.
 */
package com.pritabex.lima.fragment.tiger;

import android.os.Bundle;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.fragment.MachLinkFragment;
import com.pritabex.lima.fragment.TitleBarFrag;
import com.pritabex.lima.util.Logger;

public class TigerConfigSubFragment extends MachLinkFragment {
    private static final String TAG = "TigerConfigSubFragment";

    /**
     * Null until getSetting() first runs; both save paths treat null as nothing to save.
     */
    protected AmbaSetting mSetting = null;

    public TigerConfigSubFragment() {
        super();
    }

    /**
     * Back saves and then leaves the screen; every other button goes to the shared common
     * listener.
     */
    private void handleTitlebarButton(TitleBarFrag.ButtonIndex index, TitleBarFrag.ButtonType type) {
        if (type == TitleBarFrag.ButtonType.BACK) {
            applyConfig(true);
        } else {
            mCommonTitleListener.onButton(index, type);
        }
    }

    /**
     * Saves the edited copy to the device when it changed, then leaves the screen if goBack is set.
     */
    protected void applyConfig(boolean goBack) {
        // The pop runs only after the save reports back, or at once when nothing changed.
        saveSettingIfChanged(() -> {
            if (goBack) {
                try {
                    mActivity.getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                }
            }
        });
    }

    protected void applyConfigAndSystemReset() {
        Logger.w(TAG, "applyConfigAndSystemReset()");
        // The reset is only requested after the save reports back, or at once when nothing
        // changed.
        saveSettingIfChangedWifi(() -> performSystemReset());
    }

    private static void performSystemReset() {
        AmbaConnection.getInstance().systemReset((boolean success) -> onSystemResetResult(success));
    }

    private static void onSystemResetResult(boolean success) {
        // The reset result is ignored.
    }

    /**
     * The front-only save, telling the user when a changed copy was sent to the device.
     */
    protected void saveSettingIfChanged(Runnable successTask) {
        // Worked out before saving, so the toast is added only when a changed copy is sent; when
        // nothing changed, the caller's task is passed on unchanged.
        boolean changed = mSetting != null && !AmbaConnection.getInstance().getSetting().equals(mSetting);
        saveSettingIfChangedFrontOnly(!changed ? successTask : () -> {
            // mActivity, not getString: the save may end after this screen was destroyed.
            Util.showToast(mActivity, mActivity.getString(R.string.msg_config_applied));
            if (successTask != null) {
                successTask.run();
            }
        });
    }

    protected void saveSettingIfChangedFrontOnly(final Runnable successTask) {
        if (mSetting == null) {
            if (successTask != null) {
                successTask.run();
            }
        } else {

            AmbaConnection connection = AmbaConnection.getInstance();
            if (!(connection.getSetting().equals(mSetting))) {

                // The checksum field is set to the copy's byte length before sending, so the copy
                // goes out with a value that matches its own bytes.
                int length = mSetting.getBytes().length;
                if(mSetting.get_checksum() != length) {
                    mSetting.set_checksum(length);
                }
                // Hidden again in onFrontSettingSaved.
                showFullProgress();
                Logger.v(TAG, "Setting Changed. Saving..");
                connection.saveSetting(mSetting,
                        (boolean success) -> onFrontSettingSaved(successTask, success));
            } else {
                Logger.v(TAG, "Setting Not Changed");
                if (successTask != null) {
                    successTask.run();
                }
            }
        }
    }

    protected void saveSettingIfChangedWifi(final Runnable successTask) {
        if (mSetting == null) {
            if (successTask != null) {
                successTask.run();
            }
        } else {
            AmbaConnection connection = AmbaConnection.getInstance();
            if (!(connection.getSetting().equals(mSetting))) {

                int length = mSetting.getBytes().length;
                if(mSetting.get_checksum() != length) {
                    mSetting.set_checksum(length);
                }
                showFullProgress();
                Logger.v(TAG, "Setting Changed. Saving..");
                // Same as the front-only path except that the result goes to onWifiSettingSaved.
                connection.saveSetting(mSetting,
                        (boolean success) -> onWifiSettingSaved(successTask, success));
            } else {
                Logger.v(TAG, "Setting Not Changed");
                if (successTask != null) {
                    successTask.run();
                }
            }
        }
    }

    /**
     * The success flag is not checked, so the task also runs after a failed save.
     */
    private void onFrontSettingSaved(Runnable successTask, boolean success) {
        Logger.v(TAG, "Setting Save Done.");
        hideFullProgress();
        if (successTask != null) {
            successTask.run();
        }
    }

    private void onWifiSettingSaved(Runnable successTask, boolean success) {
        Logger.v(TAG, "Setting Save Done.");
        hideFullProgress();
        if (successTask != null) {
            successTask.run();
        }
    }

    /**
     * The screen's one working copy of the connection's setting, taken on the first call and kept,
     * so every control's edit is in the copy that is saved.
     */
    protected AmbaSetting getSetting() {
        if (mSetting == null) {
            AmbaConnection connection = AmbaConnection.getInstance();
            mSetting = connection.getSetting().getCopy();
        }
        return mSetting;
    }

    private TitleBarFrag.TitlebarListener titlebarListener = this::handleTitlebarButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows only a back button; the other two slots are hidden.
        if (mTitlebar != null) {
            mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN,
                    TitleBarFrag.ButtonType.HIDDEN);
            mTitlebar.setListener(titlebarListener);
        }
    }

    @Override
    public void onDestroy() {
        AmbaConnection connection = AmbaConnection.getInstance();
        // When not connected, the edits are not sent. Otherwise they are saved without popping the
        // back stack, since the screen is already going away.
        if (connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected) {
            super.onDestroy();
        } else {
            applyConfig(false);
            super.onDestroy();
        }
    }
}

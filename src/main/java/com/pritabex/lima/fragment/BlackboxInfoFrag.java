/*
 * Shows read-only details of the connected camera: model, firmware, driving guide and micom
 * versions, storage, local id and GPS state, with rows that open GPS, modem and server config
 * screens. On each resume it either pops itself, when the connection is NotConnected, or starts
 * two independent request chains. One downloads the settings, fills the text rows, resolves the
 * micom version and then asks for the server config. The other fetches space status, writes the
 * memory text and then fetches GPS status. Replies arrive asynchronously, so most callbacks check
 * isAdded before touching views or resources.
 */
package com.pritabex.lima.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritabex.lima.BuildConfig;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.scene.serverconfig.ui.ServerConfigInfoFrag;
import com.pritabex.lima.util.Logger;

import java.util.Locale;

public class BlackboxInfoFrag extends MachLinkFragment {
	private static final String TAG = "BlackboxInfoFrag";
	
	/**
	 * Shared connection singleton, set in onCreate and used by every request and callback below.
	 */
	private AmbaConnection mAmba;
	
	private RelativeLayout mMicomLayout;
	private RelativeLayout mGpsInfoLayout;
	private RelativeLayout mServerConfigLayout;
	
	private TextView mModelName;
	private TextView mFirmwareVersion;
	private TextView mSafeCameraVersion;
	private TextView mMicomVersion;
	private TextView mMemorySize;
	private TextView mLocalId;
	private TextView mGpsInfo;
	private TextView mServerConfigState;
	private ImageView mServerConfigArrow;
	
	/**
	 * Lazily filled copy of the camera settings (see getSetting). Nothing here clears it, so later
	 * resumes reuse the first copy.
	 */
	private AmbaSetting mSetting;
	private AmbaRemoteStatus.Space mSpace;
	private AmbaRemoteStatus.Device mDevice;

	/**
	 * Holds the server config reply's JSON text, or null when the reply carried no JSON. It is
	 * passed to ServerConfigInfoFrag on click.
	 */
	private String mServerConfigUrl;
	
	private RelativeLayout modemInfoLayout;
	private TextView rsrpText;

	private int loopCount = 0;
	
	@Override
	public void onAmbaStateChanged() {
		super.onAmbaStateChanged();
		// Leaves the screen as soon as the link drops, the same check onResume makes before
		// requesting anything.
		if (mAmba.getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
			mActivity.getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAmba = AmbaConnection.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_blackbox_info, container, false);

		mMicomLayout = view.findViewById(R.id.relative_micom);
		mGpsInfoLayout = view.findViewById(R.id.relative_gps_info);
		mServerConfigLayout = view.findViewById(R.id.relative_server_config);
		
		mModelName = view.findViewById(R.id.pref_model_name);
		mFirmwareVersion = view.findViewById(R.id.pref_firmware_ver);
		mSafeCameraVersion = view.findViewById(R.id.pref_safe_camera_ver);
		mMicomVersion = view.findViewById(R.id.pref_micom_ver);
		mMemorySize = view.findViewById(R.id.pref_memory_size);
		mLocalId = view.findViewById(R.id.pref_local_id);
		mGpsInfo = view.findViewById(R.id.pref_gps_info);
		mServerConfigState = view.findViewById(R.id.pref_server_config_state);
		mServerConfigArrow = view.findViewById(R.id.pref_server_config_arrow);
		// Both rows start hidden. The micom row is shown only once a valid version arrives, the
		// server config row once the camera has answered for its server config.
		mServerConfigLayout.setVisibility(View.GONE);
		mMicomLayout.setVisibility(View.GONE);
		
		mGpsInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The GPS row always opens the GPS screen with argument 0.
				Fragment f = GpsInfoFrag.newInstance(0);
				mActivity.stackFragment(f);
			}
		});

		mServerConfigLayout.setOnClickListener(this::onServerConfigClick);

		// The typeface is applied to the whole inflated tree, so the modem row looked up
		// afterwards is styled too.
		mActivity.applyTypefaceRecursive((ViewGroup) view);
        modemInfoLayout = (RelativeLayout)view.findViewById(R.id.relative_modem_info);
        modemInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a build that supports modem info opens it.
                if (BuildConfig.isModemInfoSupported) {
                    mActivity.stackFragment(new ModemInfoFrag());
                }
            }
        });
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		mTitlebar.setTitle(R.string.menu_blackbox_info);
		mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
		mTitlebar.showBadgeButton(false);
		mTitlebar.setListener(mCommonTitleListener);
		
		if (mAmba.getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
			mActivity.getSupportFragmentManager().popBackStack();			
		}
		else {
			// The two chains run independently and their replies may land in either order, since
			// each touches different rows.
			loadSettingInfo();
			requestSpaceStatus();
			loopCount = 0;
		}
	}

    private void requestSpaceStatus() {
        mAmba.updateSpaceStatus(new AmbaResultListener() {
            @Override
            public void onResult(boolean ret) {
                // A reply can arrive after the fragment is detached. getResources in updateGpsInfo
                // needs an attached fragment, so this chain stops there.
                if (!isAdded()) return;
                updateMemorySize();
                requestGpsStatus();
            }
        });
    }
	
	private void loadSettingInfo() {
		mAmba.downloadSettingFile(new AmbaResultListener() {
            // Makes the server config row visible whatever the reply. A non-null path shows the
            // arrow and hides the state text; null does the opposite, and a click then does
            // nothing.
            private void onSettingFileLoaded(int pos, String path) {
                mServerConfigLayout.setVisibility(View.VISIBLE);
                mServerConfigUrl = path;

                if (mServerConfigUrl != null) {
                    mServerConfigState.setVisibility(View.GONE);
                    mServerConfigArrow.setVisibility(View.VISIBLE);
                } else {
                    mServerConfigState.setVisibility(View.VISIBLE);
                    mServerConfigArrow.setVisibility(View.GONE);
                }
            }

			@Override
			public void onResult(boolean ret) {
				// ret is not checked. The rows are filled from the cached setting copy and the
				// connection's model id either way.
				mSetting = getSetting();
								
				String modelName = AmbaConnection.getInstance().getModelId().toDisplayName();
				mModelName.setText(modelName);
				mFirmwareVersion.setText(mSetting.get_version());
				mSafeCameraVersion.setText(Util.getVersionString(mSetting.get_driving_guide_version()));
				mLocalId.setText(String.valueOf(mSetting.get_local_id()));
				updateMicomVersion();
				// The camera's server config, as JSON text, is what the server config row opens.
				mAmba.getStatusNewly("server_config", msg -> onSettingFileLoaded(msg.getInt("rval"),
						msg.getJsonParam() != null ? msg.getJsonParam().toString() : null));
			}
		});
	}

	private void updateGpsInfo() {
		String gpsinfo = "-";
		AmbaRemoteStatus.Gps gps = mAmba.getCachedGpsStatus();
		// Without a cached status whose extgps is 0, the row shows "-" and another request goes
		// out. Its reply re-enters this method, so requests repeat until such a status is cached.
		if (gps != null && gps.extgps == 0) {
			Logger.v(TAG, "getGpsConnString = " + gps.connection);
			// Any state other than Connected or Connecting is shown as failed.
			switch (gps.connection) {
				case Connected:
					gpsinfo = getResources().getString(R.string.gps_connected);
					break;
				case Connecting:
					gpsinfo = getResources().getString(R.string.gps_connecting);
					break;
				default:
					gpsinfo = getResources().getString(R.string.gps_failed);
					break;
			}

		} else {
			requestGpsStatus();
		}
		mGpsInfo.setText(gpsinfo);
	}
	
	private void updateMicomVersion() {
		// The cached device status is used when present. Only an empty cache triggers a device
		// status request.
		mDevice = mAmba.getCachedDeviceStatus();
		
		if (mDevice == null) {
			mAmba.updateDeviceStatus(new AmbaResultListener() {
				@Override
				public void onResult(boolean ret) {
					mDevice = mAmba.getCachedDeviceStatus();
					// The refreshed cache may still be null. There is no isAdded check,
					// unlike the other callbacks.
					if (mDevice != null && isValidVersion(mDevice.micomVersion)) {
						mMicomLayout.setVisibility(View.VISIBLE);
						mMicomVersion.setText(String.valueOf(mDevice.micomVersion));
					}
				}
			});
		}
		else if (isValidVersion(mDevice.micomVersion)) {
			mMicomLayout.setVisibility(View.VISIBLE);
			mMicomVersion.setText(String.valueOf(mDevice.micomVersion));
		}
	}
	
	private void updateModemRsrp() {
        AmbaRemoteStatus.ModemInfoRSRP modemInfo  = mAmba.getCachedModemInfoRSRPStatus();
        if(modemInfo == null){
            Logger.w(TAG,"No Recent Modem Info RSRP");
        }
        else {
            rsrpText.setText(modemInfo.RSRP);
        }
    }

	private void updateMemorySize() {
		mSpace = mAmba.getCachedSpaceStatus();
		// With no cached space status the memory text is left unchanged.
		if (mSpace == null) return;
		
		// Kilobytes divided twice by 1024 give gigabytes. For example, freeKb 31457280 and totalKb
		// 62914560 become "30.0GB/60.0GB", and the decimal separator follows the default locale.
		double remaining = (double) mSpace.freeKb / 1024.0 / 1024.0;
		double total = (double) mSpace.totalKb / 1024.0 / 1024.0;
		
		double[] sizes = new double[] { remaining, total };
		
		String symbol = "GB";
		String msg = String.format(Locale.getDefault(), "%.1f%s/%.1f%s", 
		        sizes[0], symbol, sizes[1], symbol);
		mMemorySize.setText(msg);
	}
	
	/**
	 * Copies the connection's setting only on first use. Later calls return the same copy until
	 * mSetting is set to null.
	 */
	protected AmbaSetting getSetting() {
		if (mSetting == null) {
			mSetting = AmbaConnection.getInstance().getSetting().getCopy();
		}
		return mSetting;
	}
	
	private boolean isValidVersion(int version) {
		// Only 0 and -2 are rejected. Every other value, negatives included, counts as a version
		// to show.
		return !(version == 0 || -2 == version);
	}
	
	private void onServerConfigClick(View v) {
		// TextUtils.isEmpty covers both the null reply case and an empty string, so the row opens
		// nothing until real JSON text has arrived.
		if (!TextUtils.isEmpty(mServerConfigUrl)) {
			Fragment f = ServerConfigInfoFrag.newInstance(mServerConfigUrl);
			mActivity.stackFragment(f);
		}
	}

	//camera modem 정보 업데이트
	private void startStatusLoop() {
        // Polls modem info once per second through rsrpText's view handler. The loop ends once the
        // fragment is no longer added, checked both on entry and before each repost.
        if(!isAdded()){
            Logger.w(TAG,"Frag is not added. quitting loop");
            return;
        }

        requestModemInfo();

        rsrpText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()){
                    startStatusLoop();
                }
            }
        }, 1000);
    }
	private void requestGpsStatus(){
		// Completion of this request is what finally sets the GPS row text, via updateGpsInfo.
		mAmba.updateGpsStatus(new AmbaResultListener() {
			@Override
			public void onResult(boolean ret) {
				if (!isAdded()) return;
				updateGpsInfo();
				
			}
		});
	}
	private void requestModemInfo() {
        mAmba.updateModemInfoRSRPStatus(new AmbaResultListener() {
            @Override
            public void onResult(boolean ret) {
                // updateModemRsrp only logs a warning when no RSRP status is cached, leaving the
                // text unchanged.
                updateModemRsrp();
            }
        });
    }


}

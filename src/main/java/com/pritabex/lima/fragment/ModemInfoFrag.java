/*
 * Shows modem status on demand: each of four buttons clears the text view, asks AmbaConnection to
 * refresh one status category, and on the callback reads that category's cached status and writes
 * it into the text view. The fragment leaves itself by popping the back stack when the camera
 * connection drops or the title bar's back button is pressed, and it re-installs its title bar
 * setup on every resume.
 */
package com.pritabex.lima.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.util.Logger;

public class ModemInfoFrag extends MachLinkFragment
        implements View.OnClickListener {
    private static final String TAG = "ModemInfoFrag";
    private Button modemInfoButton;
    private Button serviceInfoButton;
    private Button rsrpInfoButton;
    private Button usimInfoButton;
    private TextView infoText;
    
    /**
     * Emptying the view before each request keeps an earlier result from showing while the new one
     * is pending; if the cache is still null afterwards, the view stays empty.
     */
    private void clearInfoText() {
    	
    	infoText.setText("");
    }

    /**
     * The success flag b is ignored, so the display always reads whatever is cached. The isAdded
     * check keeps the callback from touching views once the fragment is detached.
     */
    private void requestModemInfo() {
        AmbaConnection.getInstance().updateModemInfoStatus(new AmbaResultListener() {
            @Override
            public void onResult(boolean b) {
                if (isAdded()) {
                    showModemInfo();
                }
            }
        });
    }

    /**
     * Same flow as requestModemInfo, but for the RSRP category only.
     */
    private void requestModemInfoRsrp() {
    	
        AmbaConnection.getInstance().updateModemInfoRSRPStatus(new AmbaResultListener() {
            @Override
            public void onResult(boolean b) {
                if (isAdded()) {
                    showModemInfoRsrp();
                }
            }
        });
    }

    /**
     * Same flow as requestModemInfo, but for the service category only.
     */
    private void requestModemInfoService() {
        AmbaConnection.getInstance().updateModemInfoServiceStatus(new AmbaResultListener() {
            @Override
            public void onResult(boolean b) {
                if (isAdded()) {
                    showModemInfoService();
                }
            }
        });
    }

    /**
     * Same flow as requestModemInfo, but for the USIM category only.
     */
    private void requestModemInfoUsim() {
        AmbaConnection.getInstance().updateModemInfoUSIMStatus(new AmbaResultListener() {
            @Override
            public void onResult(boolean b) {
                if (isAdded()) {
                    showModemInfoUsim();
                }
            }
        });
    }

    /**
     * Reads the cache filled by updateModemInfoStatus; a null cache only logs a warning and leaves
     * the view unchanged.
     */
    private void showModemInfo() {
        AmbaRemoteStatus.ModemInfo modemInfo = AmbaConnection.getInstance()
                .getCachedModemInfoStatus();
        if (modemInfo == null) {
            Logger.w(TAG, "No Recent Modem Info");
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        // Builds one line per field, each starting with a space; a null field prints as "null"
        // through string concatenation.
        stringBuffer.append(" model: " + modemInfo.model + "\n external: "+ modemInfo.external+ "\n PLMN: " + modemInfo.PLMN + "\n service: " + modemInfo.service + "\n RSRP: " + modemInfo.RSRP +
                "\n IMEI: " + modemInfo.IMEI + "\n USIM: " + modemInfo.USIM + "\n ICCID: " + modemInfo.ICCID + "\n MDN: " + modemInfo.MDN + "\n IP: " + modemInfo.IP + "\n SWVER: " + modemInfo.SWVER);
        String info = stringBuffer.toString();
        infoText.setText(info);
    }

    /**
     * Shows only the RSRP value from its own cached status object, which is separate from the full
     * ModemInfo cache.
     */
    private void showModemInfoRsrp() {
    	
    	AmbaRemoteStatus.ModemInfoRSRP modemInfoRSRP = AmbaConnection.getInstance()
                .getCachedModemInfoRSRPStatus();
        if (modemInfoRSRP == null) {
            Logger.w(TAG, "No Recent Modem Info RSRP");
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" RSRP: " + modemInfoRSRP.RSRP);
        String info = stringBuffer.toString();
        infoText.setText(info);
    }

    /**
     * Shows only the service value, with the same null handling as showModemInfo.
     */
    private void showModemInfoService() {
        AmbaRemoteStatus.ModemInfoService service = AmbaConnection.getInstance()
                .getCachedModemInfoServiceStatus();
        if (service == null) {
            Logger.w(TAG, "No Recent Modem Info Service");
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" service: " + service.service);

        String info = stringBuffer.toString();
        infoText.setText(info);
    }

    /**
     * Shows only the USIM value, with the same null handling as showModemInfo.
     */
    private void showModemInfoUsim() {
        AmbaRemoteStatus.ModemInfoUSIM usim = AmbaConnection.getInstance()
                .getCachedModemInfoUSIMStatus();
        if (usim == null) {
            Logger.w(TAG, "No Recent Modem Info USIM");
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" USIM: " + usim.USIM);

        String info = stringBuffer.toString();
        infoText.setText(info);
    }

    /**
     * Any state change that leaves the connection NotConnected pops this fragment, because none of
     * the requests can be answered without a connection.
     */
    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();
        if (AmbaConnection.getInstance().getConnectionState()
                .equals(Enums.AmbaConnectionState.NotConnected)) {
            // Close the current fragment
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        // Every case clears the text before requesting; a click from any other view id does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_modem_info:
            	clearInfoText();
                requestModemInfo();
                break;
            case R.id.btn_service_info:
            	clearInfoText();
                requestModemInfoService();
                break;
            case R.id.btn_rsrp_info:
            	clearInfoText();
                requestModemInfoRsrp();
                break;
            case R.id.btn_usim_info:
            	clearInfoText();
                requestModemInfoUsim();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.frag_modem_info, container, false);

        modemInfoButton = (Button) v.findViewById(R.id.btn_modem_info);
        serviceInfoButton = (Button) v.findViewById(R.id.btn_service_info);
        rsrpInfoButton = (Button) v.findViewById(R.id.btn_rsrp_info);
        usimInfoButton = (Button) v.findViewById(R.id.btn_usim_info);

        infoText = (TextView) v.findViewById(R.id.tv_info);

        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        modemInfoButton.setOnClickListener(this);
        serviceInfoButton.setOnClickListener(this);
        rsrpInfoButton.setOnClickListener(this);
        usimInfoButton.setOnClickListener(this);

        return v;
    }

    /**
     * Only BACK is acted on; any exception from popBackStack is swallowed, so the tap does nothing
     * rather than crashing.
     */
    private TitleBarFrag.TitlebarListener titlebarListener = new TitleBarFrag.TitlebarListener() {
        @Override
        public void onButton(TitleBarFrag.ButtonIndex buttonIndex,
                             TitleBarFrag.ButtonType buttonType) {
            if (buttonType == TitleBarFrag.ButtonType.BACK) {
                // Close the current fragment
                if (mActivity != null) {
                    try {
                        mActivity.getSupportFragmentManager().popBackStack();
                    }
                    catch (Exception e) {

                    }
                }
            }
        }
    };

    /**
     * The title bar is set again on every resume, so it shows this screen's title, only the back
     * button, and routes taps to titlebarListener.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTitlebar.setTitle("모뎀 정보");
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN,
                TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.setListener(titlebarListener);
    }
}

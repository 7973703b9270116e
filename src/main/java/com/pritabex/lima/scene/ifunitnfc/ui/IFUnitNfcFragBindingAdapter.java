package com.pritabex.lima.scene.ifunitnfc.ui;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.pritabex.lima.R;
import com.pritabex.lima.model.domain.IFUnitNfc;

/**
 * nfc 정보 표시
 */
public class IFUnitNfcFragBindingAdapter {
    /**
     * nfc status
     * @param view textView
     * @param nfc nfc data model
     */
    @BindingAdapter("nfc_status")
    public static void setStatus(TextView view, IFUnitNfc nfc) {
        // Only status 4 shows the read text; any other status, or a null model before the first
        // poll result, leaves the view blank.
        if (nfc != null && nfc.getStatus() == 4) {
            view.setText(R.string.ifunit_nfc_status_read);
        } else {
            view.setText("");
        }
    }

    /**
     * chipId
     * @param view textView
     * @param nfc nfc data model
     */
    @BindingAdapter("nfc_chip_id")
    public static void setChipId(TextView view, IFUnitNfc nfc) {
        // A null model or an empty chip id both show an empty string, so stale text never stays on
        // screen.
        view.setText(nfc != null && !TextUtils.isEmpty(nfc.getChipId()) ? nfc.getChipId() : "");
    }

    /**
     * deliveryDate
     * @param view textView
     * @param nfc nfc data model
     */
    @BindingAdapter("nfc_delivery_date")
    public static void setDeliveryDate(TextView view, IFUnitNfc nfc) {
        view.setText(nfc != null && !TextUtils.isEmpty(nfc.getDeliveryDate()) ? nfc.getDeliveryDate() : "");
    }

    @BindingAdapter("nfc_expiration_date")
    public static void setExpirationDate(TextView view, IFUnitNfc nfc) {
        // Same rule as the other fields: null model or empty value shows blank.
        view.setText(nfc != null && !TextUtils.isEmpty(nfc.getExpirationDate()) ? nfc.getExpirationDate() : "");
    }
}

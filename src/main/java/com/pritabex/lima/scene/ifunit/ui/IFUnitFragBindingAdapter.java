/*
 * Maps interface unit data onto TextViews and an ImageView through data-binding attributes. Null
 * or unrecognized values become empty text, an invisible image or the undefined label. The
 * adapters are static and keep no state, so the binding can re-run any of them on each data
 * change. Two adapters share the nfc_conn attribute and are chosen by view type: a TextView gets
 * text and an ImageView gets visibility.
 */
package com.pritabex.lima.scene.ifunit.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.pritabex.lima.R;
import com.pritabex.lima.model.domain.IFUnitGps;
import com.pritabex.lima.model.domain.IFUnitInfo;
import com.pritabex.lima.model.domain.IFUnitNfc;
import com.pritabex.lima.model.domain.IFUnitVehicle;

public class IFUnitFragBindingAdapter {

    @BindingAdapter("if_unit_name")
    public static void setName(TextView view, IFUnitInfo info) {
        view.setText(info != null && !TextUtils.isEmpty(info.getName()) ?
                info.getName() : "");
    }

    @BindingAdapter("if_unit_firmware_version")
    public static void setFirmwareVersion(TextView view, IFUnitInfo info) {
        view.setText(info != null && !TextUtils.isEmpty(info.getVersion()) ?
                info.getVersion() : "");
    }

    @BindingAdapter("turn_status")
    public static void setTurnStatus(TextView view, IFUnitVehicle vehicle) {
        if (vehicle != null) {
            // turn is read as two hex-digit flags: 0x01 right, 0x10 left, 0x11 both. For example
            // 0x10 shows the left string, while 0x00 or any other value clears the text.
            if (vehicle.getTurn() == 0x01) {
                view.setText(R.string.ifunit_turn_right);
            } else if (vehicle.getTurn() == 0x10) {
                view.setText(R.string.ifunit_turn_left);
            } else if (vehicle.getTurn() == 0x11) {
                view.setText(R.string.ifunit_turn_both);
            } else {
                view.setText("");
            }
        } else {
            view.setText("");
        }
    }

    @BindingAdapter("gear_reverse")
    public static void setGearStatus(TextView view, IFUnitVehicle vehicle) {
        // Only the value 0x01 counts as reverse; any other value clears the text.
        if (vehicle != null && vehicle.getReverse() == 0x01) {
            view.setText(R.string.ifunit_gear_reverse);
        } else {
            view.setText("");
        }
    }

    @BindingAdapter("nfc_conn")
    public static void setNfcStatus(TextView view, IFUnitNfc nfc) {
        if (nfc != null && nfc.getStatus()==4) {
            view.setText(R.string.ifunit_nfc_status_read);
        } else {
            view.setText("");
        }
    }

    /**
     * Shares the attribute with the TextView variant. INVISIBLE keeps the image's space in the
     * layout, so neighbouring views do not shift when the NFC status changes.
     */
    @BindingAdapter("nfc_conn")
    public static void setNfcStatusImage(ImageView view, IFUnitNfc nfc) {
        if (nfc != null && nfc.getStatus() == 4) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
    @BindingAdapter("odometer_status")
    public static void setOdometerStatus(TextView view, Boolean status) {
        // The boxed Boolean is null until the first odometer post, and the null check avoids an
        // unboxing failure. The text reuses the NFC read string.
        if (status != null && status) {
            view.setText(R.string.ifunit_nfc_status_read);
        } else {
            view.setText("");
        }
    }

    @BindingAdapter("gps_conn")
    public static void setGPSConnect(TextView view, IFUnitGps gps) {
        // A null gps leaves conn null, which falls through to the undefined label. Calling equals
        // on the literal keeps the comparison null-safe.
        String conn = gps != null ? gps.getConn() : null;
        if ("connected".equals(conn)) {
            view.setText(R.string.gps_connected);
        } else if ("connecting".equals(conn)) {
            view.setText(R.string.gps_connecting);
        } else if ("failed".equals(conn)) {
            view.setText(R.string.gps_failed);
        } else {
            view.setText(R.string.undefined);
        }
    }
}

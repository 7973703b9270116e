/*
 * Lets the user pick a time zone offset on three number pickers (sign, hour, minute) and, on
 * confirm, hands it to the listener as text such as "+ 05:30". The value arrays and the layout are
 * created in setContents during the base constructor, and the constructors then run initPickers,
 * which needs both. Pickers show strings through formatters over array indexes. onValueChange
 * keeps the ranges tied together: the hour may reach 13 only with "+", and the highest allowed
 * hour allows only minute 00.
 */
package com.pritabex.lima.common.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RelativeLayout;

import com.pritabex.lima.R;
import com.pritabex.lima.util.Logger;

import java.lang.reflect.Field;

public class TimeZoneDialog extends DialogBase implements OnValueChangeListener {
	
	public interface TimeZoneDialogListener {
		public void onSubmit(String tz);
	}
	
	private View pickerLayout;
	private NumberPicker signPicker;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
		
	/**
	 * Filled in setContents inside the base constructor, so these fields, like pickerLayout, must
	 * stay without initializers, or Java would wipe them after super returns.
	 */
	private String[] signValues;
	private String[] hourValues;
	private String[] minuteValues;
	
	/**
	 * Parts of the initial time zone, split on single spaces: three parts read as sign, hour,
	 * minute, and two parts as hour, minute.
	 */
	private String[] initialValues;
	
	private TimeZoneDialogListener listener = null;

	
	public TimeZoneDialog(Context context) {
		super(context, true);

		mButton1.setText(R.string.btn_cancel);
		mButton2.setText(R.string.btn_confirm);
		
		initPickers();
	}
	
	public TimeZoneDialog(Context context, String initialTimeZone) {
		super(context, true);

		mButton1.setText(R.string.btn_cancel);
		mButton2.setText(R.string.btn_confirm);
		
		if (initialTimeZone != null && !initialTimeZone.isEmpty())
			initialValues = initialTimeZone.split(" ");
		
		initPickers();
	}
	
	/**
	 * Any string not found maps to index 0, so an unknown part selects "-" or "00".
	 */
	private int indexOf(String[] arr, String str) {
		int i;
		for (i = 0; i < arr.length; i++) {
			if (arr[i].equals(str))
				return i;
		}
		return 0;
	}

	private void initPickers() {
		signPicker = (NumberPicker) pickerLayout.findViewById(R.id.sign);
		hourPicker = (NumberPicker) pickerLayout.findViewById(R.id.hour);
		minutePicker = (NumberPicker) pickerLayout.findViewById(R.id.minute);
		
		// Stops each picker's inner text field from taking focus.
		signPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		signPicker.setOnValueChangedListener(this);
		hourPicker.setOnValueChangedListener(this);
		minutePicker.setOnValueChangedListener(this);
	
		// The minimum stays at the default 0, so picker values are indexes into signValues, and
		// the formatter turns them into "-" or "+".
		signPicker.setMaxValue(signValues.length - 1);   	
		signPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return signValues[value];
			}
		});
		// sign
		if (initialValues != null && initialValues.length == 3) {
			signPicker.setValue(indexOf(signValues, initialValues[0]));
		} else
			signPicker.setValue(0);
		
		// hour
		hourPicker.setMinValue(0);
		hourPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return hourValues[value];
			}
		});
		
		// init picker value
		// three parts: sign, hour, minute; two parts: hour, minute
		if (initialValues != null && initialValues.length == 3) {
			// With "+" (the last sign) the hour may reach "13"; otherwise it stops at "12". E.g.
			// "+ 13 00" sets the hour max to 13 and the value to 13.
			if (signPicker.getValue() == signPicker.getMaxValue()) {
				hourPicker.setMaxValue(hourValues.length - 1);
			} else {
				hourPicker.setMaxValue(hourValues.length - 2);
			}
			hourPicker.setValue(indexOf(hourValues, initialValues[1]));
		} else if (initialValues != null && initialValues.length == 2) {
			if (signPicker.getValue() == signPicker.getMaxValue()) {
				hourPicker.setMaxValue(hourValues.length - 1);
			} else {
				hourPicker.setMaxValue(hourValues.length - 2);
			}
			hourPicker.setValue(indexOf(hourValues, initialValues[0]));
		} else {
			hourPicker.setMaxValue(hourValues.length - 2);
			hourPicker.setValue(0);
		}
		
		// minute
		minutePicker.setMinValue(0);
		minutePicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return minuteValues[value];
			}
		});
		
		// init picker value
		// three parts: sign, hour, minute; two parts: hour, minute
		if (initialValues != null && initialValues.length == 3) {
			// At the highest allowed hour the minute range shrinks to index 0, "00".
			if (hourPicker.getValue() == hourPicker.getMaxValue()) {
				minutePicker.setMaxValue(0);
			} else {
				minutePicker.setMaxValue(minuteValues.length - 1);
			}
			minutePicker.setValue(indexOf(minuteValues, initialValues[2]));
		} else if (initialValues != null && initialValues.length == 2) {
			if (hourPicker.getValue() == hourPicker.getMaxValue()) {
				minutePicker.setMaxValue(0);
			} else {
				minutePicker.setMaxValue(minuteValues.length - 1);
			}
			minutePicker.setValue(indexOf(minuteValues, initialValues[1]));
		} else {
			minutePicker.setMaxValue(minuteValues.length - 1);
			minutePicker.setValue(0);
		}
		
		try {
			// NumberPicker's private text field is reached by reflection to clear its input
			// filters. If the lookup fails, the error is only logged and the pickers still work
			// with their default filters.
			Field inputField = NumberPicker.class.getDeclaredField("mInputText");
			inputField.setAccessible(true);
			((EditText)inputField.get(signPicker)).setFilters(new InputFilter[0]);
			((EditText)inputField.get(hourPicker)).setFilters(new InputFilter[0]);
			((EditText)inputField.get(minutePicker)).setFilters(new InputFilter[0]);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TimeZoneDialog.class.getSimpleName(), e.getLocalizedMessage());
		}
	}
	
	@Override
	protected boolean onButton1Clicked() {
		return true;
	}
	
	@Override
	protected boolean onButton2Clicked() {
		if (listener != null) {
			// Indexes map back through the arrays; e.g. sign 1, hour 5, minute 2 give "+ 05:30".
			final String sign = signValues[signPicker.getValue()];
			final String hour= hourValues[hourPicker.getValue()];
			final String minute = minuteValues[minutePicker.getValue()];
			final StringBuilder tz = new StringBuilder(sign).append(" ").append(hour).append(":").append(minute);
			listener.onSubmit(tz.toString());
		}
		return true;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// A sign change resets only the hour range; the minute range is updated by the next hour
		// or minute change.
		if (picker == signPicker) {
			if (newVal == 0) // newVal == 0: '-' sign
				hourPicker.setMaxValue(12);
			else // newVal == 1: '+' sign
				hourPicker.setMaxValue(13);
			hourPicker.invalidate();
		} else if (picker == hourPicker) {
			// Reaching the top hour, 12 or 13 depending on the sign, limits minutes to "00".
			if (newVal == hourPicker.getMaxValue())
				minutePicker.setMaxValue(0);
			else
				minutePicker.setMaxValue(minuteValues.length - 1);
			
			minutePicker.invalidate();
		} else if (picker == minutePicker) {
			// Re-applies the same hour-based minute range on every minute change.
			if (hourPicker.getValue() == hourPicker.getMaxValue()) {
				minutePicker.setMaxValue(0);
				minutePicker.invalidate();
			} else {
				minutePicker.setMaxValue(minuteValues.length - 1);
				minutePicker.invalidate();
			}
		}
	}
	
	@Override
	protected void setContents(RelativeLayout layoutContentRoot) {
		signValues = new String[] {"-", "+"};
		minuteValues = new String[] {"00", "15", "30", "45"};
		hourValues = new String[] {"00","01","02","03","04","05","06","07","08","09","10","11","12","13"};
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pickerLayout = inflater.inflate(R.layout.popup_content_timezone, layoutContentRoot, true);
	}
	
	public void setListener(TimeZoneDialogListener listener) {
		this.listener = listener;
	}

}

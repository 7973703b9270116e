/*
 * Builds the pages of a step-by-step Wi-Fi connection guide shown in a ViewPager. The page count,
 * three or four, is fixed once in the constructor. It comes from the intent action and, for some
 * actions, the phone's hotspot info. Each page is inflated on demand in instantiateItem, and the
 * third position shows a credentials form, a disconnect notice or the hotspot page, depending on
 * that count and the action. Views made there are kept in fields, so the activity can later read
 * or fill the SSID and password and start the hotspot animation.
 */
package com.pritabex.lima.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.GuideLineActivity;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.util.Util;

import java.util.ArrayList;

public class GuideLineAdapter extends PagerAdapter {

	/**
	 * These are the positions the ViewPager passes in. The hotspot page is always the last one, at
	 * position 2 with three pages or 3 with four.
	 */
	public static final int CONNECT_PAGE_1 = 0;
	public static final int CONNECT_PAGE_2 = 1;
	public static final int CONNECT_PAGE_3 = 2;
	public static final int CONNECT_PAGE_4 = 3;

	private LayoutInflater inflater;
	private Typeface typeface;
	private View.OnClickListener clickListener;
	private EditText ssidInput;
	private EditText passwordInput;
	private ArrayList<Integer> pageIndexes;
	private RelativeLayout pageLayout;
	private GuideLineActivity activity;
	private AnimationDrawable hotspotAnimation;
	private String intentAction;

	public GuideLineAdapter(GuideLineActivity activity, String intent, View.OnClickListener listener) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		typeface = RuntimeEnv.getInstance(activity).getTypeface();
		clickListener = listener;
		intentAction = intent;
		initPages(intentAction);
	}

	/**
	 * The count starts at 3 for the two Wi-Fi call actions. Any other action, null included, gives
	 * 4. The register action stops there, while the others also fetch hotspot info. If that info
	 * splits into exactly two parts, the count becomes 4 when Util.checkContainSpecialCharacters
	 * reports special characters and 3 otherwise. Empty or malformed info keeps 4. Example: an
	 * unknown action with info "a|b" and no special characters yields positions 0, 1 and 2.
	 */
	private void initPages(String intent) {
		String ssidHotspot = "";
		boolean isSpecial = false;
		int count = 3;
		if (!("intent_call_wifi".equals(intent) || "intent_call_other_wifi".equals(intent))) {
			count = 4;
			if (!"intent_call_regist_wifi".equals(intent))
				ssidHotspot = Util.getHotspotInfo(activity);
		}

		if (!TextUtils.isEmpty(ssidHotspot)) {
			// The pipe is escaped because split takes a regular expression.
			String hotspotInfo[] = ssidHotspot.split("\\|");

			if (hotspotInfo != null && hotspotInfo.length == 2) {
				isSpecial = Util.checkContainSpecialCharacters(hotspotInfo);

				if (isSpecial)
					count = 4;
				else
					count = 3;
			}
		}

		// Holds 0 to count-1, and its size serves as the page count.
		pageIndexes = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			pageIndexes.add(i);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return pageIndexes.size();
	}
	
	/**
	 * Returns an empty string while the credentials page has not been built or the field is blank;
	 * getSSID behaves the same way.
	 */
	public String getPassword() {
		if(passwordInput != null && !TextUtils.isEmpty(passwordInput.getText()))
			return passwordInput.getText().toString();
		else
			return "";
	}
	
	public String getSSID(){
		if(ssidInput != null && !TextUtils.isEmpty(ssidInput.getText()))
			return ssidInput.getText().toString();
		else
			return "";
	}

	/**
	 * Positions run from 0 to getCount()-1, so one case assigns layout. The view itself is
	 * returned as the page key, which isViewFromObject compares by identity and destroyItem
	 * removes.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View layout = null;
		if (pageIndexes != null) {

			switch (position) {
			case CONNECT_PAGE_1:
				layout = inflater.inflate(
						R.layout.activity_guide_line_detail_1, null);

				TextView guide_line_detail_1_text_1 = (TextView) layout
						.findViewById(R.id.guide_line_detail_1_text_1);
				TextView guide_line_detail_1_text_2 = (TextView) layout
						.findViewById(R.id.guide_line_detail_1_text_2);

				String guide_line_detail_1_text_1_string = activity
						.getString(R.string.msg_blackbox_wifi_setting_2);

				SpannableString guide_line_detail_1_text_1_string_color = new SpannableString(
						guide_line_detail_1_text_1_string);
				// Colours exactly the five characters of the first "Wi-Fi" in the message. For
				// example, a match at index 10 gives a span from 10 to 15. The message must
				// contain it, because a start of -1 makes setSpan throw.
				int start_1 = guide_line_detail_1_text_1_string.indexOf("Wi-Fi");
				int len_1 = "Wi-Fi".length();
				guide_line_detail_1_text_1_string_color.setSpan(
						new ForegroundColorSpan(Color.parseColor("#3898d3")),
						start_1, start_1 + len_1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (!TextUtils.isEmpty(guide_line_detail_1_text_1_string_color)) {
					guide_line_detail_1_text_1
							.setText(guide_line_detail_1_text_1_string_color);
				}

				// Util.getPointColorString builds the coloured text from the resource, and it is
				// set only when the result is not empty.
				SpannableString guid_line_detail_1_text_2_string_color = com.pritabex.lima.common.Util
						.getPointColorString(
								R.string.msg_blackbox_wifi_setting_3, "#3898d3");
				if (!TextUtils.isEmpty(guid_line_detail_1_text_2_string_color)) {
					guide_line_detail_1_text_2
							.setText(guid_line_detail_1_text_2_string_color);
				}

				TextView guide_line_detail_1_text_4 = (TextView) layout
						.findViewById(R.id.guide_line_detail_1_text_4);
				// The SSID name resource fills the message's format argument.
				guide_line_detail_1_text_4.setText(activity.getString(
						R.string.msg_blackbox_wifi_setting_4,
						activity.getString(R.string.wifi_ssid_name)));
				break;
			case CONNECT_PAGE_2:
				layout = inflater.inflate(
						R.layout.activity_guide_line_detail_2, null);

				TextView guide_line_detail_2_text_1 = (TextView) layout
						.findViewById(R.id.guide_line_detail_2_text_1);
				TextView guide_line_detail_2_text_2 = (TextView) layout
						.findViewById(R.id.guide_line_detail_2_text_2);
				TextView guide_line_detail_2_text_3 = (TextView) layout
						.findViewById(R.id.guide_line_detail_2_text_3);

				String guide_line_detail_2_text_1_string = activity
						.getString(R.string.msg_blackbox_wifi_setting_6);

				SpannableString guide_line_detail_2_text_1_string_color = new SpannableString(
						guide_line_detail_2_text_1_string);
				int start_2 = guide_line_detail_2_text_1_string
						.indexOf("Wi-Fi");
				int len_2 = "Wi-Fi".length();
				guide_line_detail_2_text_1_string_color.setSpan(
						new ForegroundColorSpan(Color.parseColor("#3898d3")),
						start_2, start_2 + len_2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (!TextUtils.isEmpty(guide_line_detail_2_text_1_string_color)) {
					guide_line_detail_2_text_1
							.setText(guide_line_detail_2_text_1_string_color);
				}

				// The SSID name is formatted into the message, and then its first occurrence in
				// the formatted text is coloured. The span therefore follows wherever the
				// translation places the name.
				String wifi_name = activity.getString(R.string.wifi_ssid_name);
				String guide_line_detail_2_text_2_string = activity.getString(
						R.string.msg_blackbox_wifi_setting_7, wifi_name);

				SpannableString guide_line_detail_2_text_2_string_color = new SpannableString(
						guide_line_detail_2_text_2_string);
				int start_3 = guide_line_detail_2_text_2_string
						.indexOf(wifi_name);
				int len_3 = wifi_name.length();
				guide_line_detail_2_text_2_string_color.setSpan(
						new ForegroundColorSpan(Color.parseColor("#3898d3")),
						start_3, start_3 + len_3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (!TextUtils.isEmpty(guide_line_detail_2_text_2_string_color)) {
					guide_line_detail_2_text_2
							.setText(guide_line_detail_2_text_2_string_color);
				}

				SpannableString guid_line_detail_2_text_3_string_color = com.pritabex.lima.common.Util
						.getPointColorString(
								R.string.msg_blackbox_wifi_setting_8, "#3898d3");
				if (!TextUtils.isEmpty(guid_line_detail_2_text_3_string_color)) {
					guide_line_detail_2_text_3
							.setText(guid_line_detail_2_text_3_string_color);
				}

				// Every button on every page uses the same click listener passed in by the
				// activity.
				Button guide_line_detail_2_wifi_setting_btn = (Button) layout
						.findViewById(R.id.guide_line_detail_2_wifi_setting_btn);
				guide_line_detail_2_wifi_setting_btn
						.setOnClickListener(clickListener);
				break;
			case CONNECT_PAGE_3:
				// With three pages, position 2 is the last page and shows the hotspot layout, just
				// as position 3 does with four.
				if (getCount() == 3) {
					layout = inflater.inflate(
							R.layout.activity_guide_line_detail_4, null);

					ImageView guide_line_detail_4_image = (ImageView) layout
							.findViewById(R.id.guide_line_detail_4_image);
					// The image's background in this layout is cast to AnimationDrawable so
					// startHotspotAnim can run it later. Any other drawable type there throws
					// ClassCastException.
					hotspotAnimation = (AnimationDrawable) guide_line_detail_4_image
							.getBackground();

					Button guide_line_detail_4_hotspot_on_btn = (Button) layout
							.findViewById(R.id.guide_line_detail_4_hotspot_on_btn);
					guide_line_detail_4_hotspot_on_btn
							.setOnClickListener(clickListener);
				} else {
					// With four pages, the register action gets the disconnect page here and every
					// other action gets the SSID and password form.
					if ("intent_call_regist_wifi".equals(intentAction)) {
						layout = inflater
								.inflate(
										R.layout.activity_guide_line_detail_disconnect_wifi,
										null);

						TextView guide_line_detail_disconnect_wifi_bottom_text = (TextView) layout
								.findViewById(R.id.guide_line_detail_disconnect_wifi_bottom_text);
						SpannableString guide_line_detail_disconnect_wifi_bottom_color_text = com.pritabex.lima.common.Util
								.changeColorString(
										R.string.guide_line_disconnect_wifi_bottom_title,
										R.string.guide_line_disconnect_wifi_bottom_title_change_color_one,
										"#3898d3");
						if (!TextUtils
								.isEmpty(guide_line_detail_disconnect_wifi_bottom_color_text)) {
							guide_line_detail_disconnect_wifi_bottom_text
									.setText(guide_line_detail_disconnect_wifi_bottom_color_text);
						}

						// The second call colours another phrase on top of the first result, so
						// both phrases end up coloured, and the combined result replaces the text
						// set just above.
						guide_line_detail_disconnect_wifi_bottom_color_text = com.pritabex.lima.common.Util
								.changeColorString(
										guide_line_detail_disconnect_wifi_bottom_color_text,
										R.string.guide_line_disconnect_wifi_bottom_title,
										R.string.guide_line_disconnect_wifi_bottom_title_change_color_two,
										"#3898d3");
						if (!TextUtils
								.isEmpty(guide_line_detail_disconnect_wifi_bottom_color_text)) {
							guide_line_detail_disconnect_wifi_bottom_text
									.setText(guide_line_detail_disconnect_wifi_bottom_color_text);
						}

						Button guide_line_detail_disconnect_wifi_btn = (Button) layout
								.findViewById(R.id.guide_line_detail_disconnect_wifi_btn);
						guide_line_detail_disconnect_wifi_btn
								.setOnClickListener(clickListener);
					} else {
						layout = inflater.inflate(
								R.layout.activity_guide_line_detail_3, null);

						// Kept in fields so getSSID, getPassword, setSSID and setPassword reach
						// this form. Until this page is built, those calls return empty strings or
						// do nothing.
						ssidInput = (EditText) layout
								.findViewById(R.id.input_ssid);
						passwordInput = (EditText) layout
								.findViewById(R.id.input_password);
						
						// Saves whatever the new fields hold at inflation time into the shared
						// runtime settings, passing an empty second argument to setSsid.
						RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(DashcamApplication.getContext());
						runtimeEnv.setSsid(ssidInput.getText().toString(), "");
						runtimeEnv.setSsidPassword(passwordInput.getText().toString());
					}
				}
				break;
			case CONNECT_PAGE_4:
				layout = inflater.inflate(
						R.layout.activity_guide_line_detail_4, null);

				ImageView guide_line_detail_4_image = (ImageView) layout
						.findViewById(R.id.guide_line_detail_4_image);
				hotspotAnimation = (AnimationDrawable) guide_line_detail_4_image
						.getBackground();

				Button guide_line_detail_4_hotspot_on_btn = (Button) layout
						.findViewById(R.id.guide_line_detail_4_hotspot_on_btn);
				guide_line_detail_4_hotspot_on_btn
						.setOnClickListener(clickListener);
				break;
			}
		}

		layout.setTag(position);

		// Applies the typeface read fresh from RuntimeEnv rather than the typeface field, then the
		// page is added at child index 0 of the pager.
		com.pritabex.lima.common.Util.applyTypefaceRecursive(
				(ViewGroup) layout, RuntimeEnv.getInstance(
						DashcamApplication.getContext()).getTypeface());

		((ViewPager) container).addView(layout, 0);
		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * Ignores null or empty input, and does nothing before the credentials page exists; setSSID
	 * follows the same rule.
	 */
	public void setPassword(String password){
		if(passwordInput != null && !TextUtils.isEmpty(password)){
			passwordInput.setText(password);
		}
	}
	
	public void setSSID(String ssid){
		if(ssidInput != null && !TextUtils.isEmpty(ssid)){
			ssidInput.setText(ssid);
		}
	}

	/**
	 * Starts the animation of the most recently built hotspot page, and does nothing before one
	 * exists.
	 */
	public void startHotspotAnim() {
		if (hotspotAnimation != null) {
			hotspotAnimation.start();
		}
	}
}

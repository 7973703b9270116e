package com.pritabex.lima.common;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.LocaleUtil;
import com.pritabex.lima.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Util {
	
	public static final String TAG = "Util";

	private static final String RTSP_PATH_FORMAT = "rtsp://%s/tmp/SD0/%s/%s";
	private static final String DEVICE_PREFS_NAME = "PREFS_DEVICE";
	private static final String PREF_KEY_CONNECTION_MODE = "PREF_CONNECTION_MODE";

	// Generate a value suitable for use in setId
	// This value will not collide with ID values generated at build time by aapt
	// for R.id.
	private static final AtomicInteger NEXT_VIEW_ID = new AtomicInteger(1);

	/// @brief 토스트 메시지 객체를 나타낸다.
	private static Toast currentToast = null;

	private static String CONTINUOUS_REC_DIR = "cont_rec";
	private static String EVENT_REC_DIR = "evt_rec";
	private static String PARKING_REC_DIR = "parking_rec";
	private static String MOTION_REC_DIR = "motion_rec";
	private static String MOTION_TIMELAPSE_REC_DIR = "motion_timelapse_rec";
	private static String MANUAL_REC_DIR = "manual_rec";
	private static String SOS_REC_DIR = "sos_rec";
	private static String OPTION_REC_DIR = "option_rec";
	private static String DRIVING_DIR = "Driving";
	private static String DRIVING_SHOCK_DIR = "Driving_Shock";
	private static String PARKING_SHOCK_DIR = "Parking_Shock";
	private static String PARKING_MOTION_DIR = "Parking";
	private static String PARKING_TIMELAPSE_DIR = "Parking";
	private static String MANUAL_DIR = "Manual";
	
	public static String addDoubleQuota(String str)
	{
		// Existing quotes are stripped first, so an already quoted value is not quoted twice.
		str = removeDoubleQuota(str);
		return "\"" + str + "\"";
	}

	public static void applyTypefaceRecursive(ViewGroup viewGroup, Typeface tf)
	{
		int count = viewGroup.getChildCount();
		for (int index = 0; index < count; ++index)
		{
			View childView = viewGroup.getChildAt(index);
			
			// ViewGroup is checked first, so nested layouts are walked recursively before the text
			// views are styled.
			if (childView instanceof ViewGroup)
			{
				applyTypefaceRecursive((ViewGroup) childView, tf);
			}
			else if (childView instanceof TextView)
			{
				TextView textview = (TextView) childView;
				textview.setTypeface(tf);
			}
			else if (childView instanceof Button)
			{
				Button button = (Button) childView;
				button.setTypeface(tf);
			}
		}
	}

	public static SpannableString changeColorString(int wholeText, int partText,  String hexText){

		SpannableString spannableString = null;

		try {
			String entireText = DashcamApplication.getContext().getResources().getString(wholeText);
			String targetText = DashcamApplication.getContext().getResources().getString(partText);

			spannableString = new SpannableString(entireText);

			// If the part text is not found in the whole text, indexOf returns -1 and setSpan
			// throws. The exception is caught, so the method returns the string with no colour
			// span.
			int targetTextStartPoint = entireText.indexOf(targetText);
			int targetTextEndPoint = targetTextStartPoint + targetText.length();

			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(hexText)), targetTextStartPoint, targetTextEndPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return  spannableString;
	}

	public static SpannableString changeColorString(SpannableString spannableString, int wholeText, int partText,  String hexText){
		try {
			String entireText = DashcamApplication.getContext().getResources().getString(wholeText);
			String targetText = DashcamApplication.getContext().getResources().getString(partText);

			int targetTextStartPoint = entireText.indexOf(targetText);
			int targetTextEndPoint = targetTextStartPoint + targetText.length();

			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(hexText)), targetTextStartPoint, targetTextEndPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}catch (Exception e) {
			e.printStackTrace();

			// On any failure this overload returns null rather than the uncoloured input.
			spannableString = null;
		}
		return  spannableString;
	}

	/**
	 * @brief 주어진 이메일 주소의 형식을 판단한다.
	 * @param email 검사할 이메일 주소.
	 * @return 보내 준 email의 형식이 맞으면 true, 틀리면 false
	 */
	public static boolean checkEmail(String email)
	{
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean compareForcedUpgradeVersion(String currentVer,String forcedUpgradeVer){
		boolean available = false;
		try {
			String[] firstVersion = currentVer.split("\\.");
			String[] secondVersion = forcedUpgradeVer.split("\\.");

			// Any parse failure or missing component, including one hit here, is caught and leaves
			// the result false.
			Logger.d("FirmwareUpdate","compared second version = "+ Integer.parseInt(firstVersion[1])+" : "+ Integer.parseInt(secondVersion[1]));

			// This returns true when the current major is greater than the forced one, or when the
			// majors are equal and the current minor is strictly greater. Anything after the second
			// component is ignored. For example, "2.5" against "2.3" gives true, "2.3" against
			// "2.3" gives false, and "3.1" against "2.5" gives true.
			if(Integer.parseInt(firstVersion[0]) > Integer.parseInt(secondVersion[0])) {
				available = true;
			} else if(Integer.parseInt(firstVersion[0]) == Integer.parseInt(secondVersion[0])) {
				if (Integer.parseInt(firstVersion[1]) > Integer.parseInt(secondVersion[1])) {
					available = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return available;
	}

	/**
	 * @brief fileVersion 에 비해 currentVersion 버전 정보가 더 오래 됐으면 ture, 아니면 false.
	 * */
	public static boolean compareToFirmwareVersion(final String currentVersion, final String fileVersion) {

		boolean result = false;

		try {
			final String[] arrayCurrentVersion = currentVersion.split("\\."); // 버전 번호 3개 [0] 1 2
			final String[] arrayFileVersion = fileVersion.split("\\."); // 버전 번호 3개 [0] 1 2

			// The first differing component decides the result, and equal versions give false. For
			// example, "1.2.3" against "1.3.0" gives true. A malformed or shorter fileVersion
			// throws, and the exception is swallowed, leaving false.
			for (int i = 0; i < arrayCurrentVersion.length; i++) {

				Logger.d("FirmwareUpdate", "Version compare v1 = "+ arrayCurrentVersion[i] + "  :   v2 = " + arrayFileVersion[i]);

				if (Integer.parseInt(arrayCurrentVersion[i]) < Integer.parseInt(arrayFileVersion[i])) {
					result = true;
					break;
				}
				else if (Integer.parseInt(arrayCurrentVersion[i]) > Integer.parseInt(arrayFileVersion[i])) {
					result = false;
					break;
				}
			}
		}
		catch (Exception e) {
		}

		return result;
	}

	/**
	 * @brief SoftAP 상태를 설정한다.
	 * @param state 설정할 SoftAP 상태.
	 */
	public static boolean configApState(Context context, boolean state)
	{
		final WifiManager wifiManager = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		Intent intent;
		try {

			// Wi-Fi is turned off before turning the access point on.
			if(state){
				wifiManager.setWifiEnabled(false);
			}
			// Without permission to write system settings, the user is sent to grant it, and the
			// method returns false.
			if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
				intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				// On API 26 and later the settings screen is opened for the user and false is
				// returned. Turning the AP off opens Wi-Fi settings, and turning it on opens the
				// tethering screen.
				if(Build.VERSION.SDK_INT >= 26){ // 테더링 메뉴 직접 실행.
					try{
						Intent tetherSettings;
						if(!state) {
							tetherSettings = new Intent(Intent.ACTION_MAIN, null);
							tetherSettings.addCategory(Intent.CATEGORY_LAUNCHER);

							ComponentName cn = new ComponentName("com.android.settings","com.android.settings.wifi.WifiSettings");
							tetherSettings.setComponent(cn);

						}else{
							tetherSettings = new Intent(Intent.ACTION_MAIN, null);
							tetherSettings.addCategory(Intent.CATEGORY_LAUNCHER);

							ComponentName cn = new ComponentName("com.android.settings","com.android.settings.TetherSettings");
							tetherSettings.setComponent(cn);
						}
						tetherSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(tetherSettings);
						return false;

					}catch (Exception e){
						// If the tethering screen cannot be launched, the general settings screen
						// is opened instead.
						intent = new Intent(Settings.ACTION_SETTINGS);
					}
				}else {
					try {
						// Below API 26 the hidden setWifiApEnabled method is called by reflection
						// with a null configuration. Only this path returns true.
						Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
						method.invoke(wifiManager, null, state);
						return true;
					} catch (Exception e) {
						intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// This is reached only when a fallback intent was chosen above, and the method still
		// returns false.
		try {
			context.startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * @brief Wifi 보안 종류 WPA 를 사용하는 WifiConfiguration 을 생성한다.
	 * @param ssid WIFI 접속 시 필요한 SSID.
	 * @param password WIFI 접속 시 필요한 Password.
	 * @return WifiConfiguration 객체.
	 */
	public static WifiConfiguration createWifiConfigurationWPA(String ssid, String password)
	{
		final WifiConfiguration wfc = new WifiConfiguration();
		wfc.SSID = addDoubleQuota(ssid);
		wfc.preSharedKey = addDoubleQuota(password);
		// The network is marked hidden so a connection can be made even when the SSID is not
		// broadcast.
		wfc.hiddenSSID = true;
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

		return wfc;
	}

	/**
	 * @brief IPv4 형식의 IP 주소 정보가 담긴 32비트 정수를 실제 문자열 형태의 IPv4주소로 변환한다.
	 * @param source 변환할 32비트 정수.
	 * @return 변환된 문자열 형태 IP 주소.
	 */
	public static String formatIpv4(int source)
	{
		return String.format("%d.%d.%d.%d",
				(source & 0xff),
				(source & 0xff00) >> 8,
				(source & 0xff0000) >> 16,
				(source & 0xff000000) >>> 24);
	}

	/**
	 * @brief 매번 클래스에 Id 를 생성해주어야 하는 뷰 클래스에서 Id 를 생성한다.
	 * @return 생성된 Id 의 값
	 */
	public static int generateViewId()
	{
		// This is a compare-and-set loop, so concurrent callers never receive the same ID. A
		// caller that loses the race rereads the counter and tries again.
		for (; ; )
		{
			final int result = NEXT_VIEW_ID.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > 0x00ffffff) newValue = 1; // Roll over to 1, not 0.
			if (NEXT_VIEW_ID.compareAndSet(result, newValue))
			{
				return result;
			}
		}
	}

	/**
	 * @brief 주어진 파일 전체경로로 부터 파일이름을 구한다.
	 */
	public static String getFilename(String filePath)
	{
		final String[] splitted = filePath.split("/");
		return splitted[splitted.length - 1];
	}

	
	/**
	 * @brief Fetches index of given value stored in the array.
	 * @param values An array of values for choices.
	 * @param value A target value.
	 * @return -1 if not found, and its index if found.
	 */
	public static int getIndexByValue(int[] values, int value)
	{
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] == value)
			{
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * @brief 설정된 language 가 무엇인지 얻어온다.
	 */
	public static String getLanguage()
	{
		return DashcamApplication.getContext().getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * @brief 주어진 파일 전체경로로 부터 MD5 문자열을 구한다.
	 */
	@SuppressLint("DefaultLocale")
	public static String getMD5(String filePath)
	{
		MessageDigest messageDigest = null;
		FileInputStream fis = null;

		try
		{
			messageDigest = MessageDigest.getInstance("MD5");
			byte[] byteBuffer = new byte[512];
			fis = new FileInputStream(filePath);
			int nRead;
			// The loop reads 512-byte chunks until read returns 0 or -1.
			while ((nRead = fis.read(byteBuffer)) > 0)
			{
				messageDigest.update(byteBuffer, 0, nRead);
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			Logger.e(TAG, e.getLocalizedMessage());
		}
		catch (IOException e)
		{
			Logger.e(TAG, e.getLocalizedMessage());
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		byte[] digest = messageDigest.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++)
		{
			// The "%02x" format keeps leading zeros, so the result is always 32 hex characters for
			// MD5.
			hexString.append(String.format("%02x", 0xff & digest[i]));
		}
		String md5 = hexString.toString();
		Logger.d(TAG, "Generated MD5=" + md5);

		return md5;
	}

	@SuppressLint({"NewApi", "SuspiciousIndentation"})
	public static SpannableString getPointColorString(int stringID, String hexText){
		Locale localeForTextLayout = null;
		int indexForEachLanguage = 0;

		if (Build.VERSION.SDK_INT >= 24) {
			localeForTextLayout = LocaleUtil.getLocale().getResources().getConfiguration().getLocales().get(0);
		} else if(Build.VERSION.SDK_INT >= 17){
			localeForTextLayout = LocaleUtil.getLocale().getResources().getConfiguration().locale;
		} else{
			localeForTextLayout = null;
		}

		String language = localeForTextLayout.getLanguage();
		String country = localeForTextLayout.getCountry();

		String[] fixedLanguageArray = new String[] { "en", "ko", "de", "es", "fr", "it", "ja", "pt", "ru", "th"};
		List<String> fixedLanguageList = new ArrayList<>(Arrays.asList(fixedLanguageArray));
		// The default index is the size of the fixed list, 10. Simplified Chinese keeps it, and
		// Traditional Chinese becomes 11 through the increment below. Every table has 12 rows,
		// indexed 0 to 11, to match this layout.
		indexForEachLanguage = fixedLanguageList.size();
		int[][] totalPointArray = null;

		if(fixedLanguageList.contains(language)){
			indexForEachLanguage = fixedLanguageList.indexOf(language);
		} else if(TextUtils.equals(language, Locale.CHINA.getLanguage())){
			// 중국어는 고정 언어 목록 다음 인덱스를 사용하고, 번체는 그 다음 인덱스를 사용한다.
			if(TextUtils.equals(country, Locale.TRADITIONAL_CHINESE.getCountry())){
				// The country of a Traditional Chinese locale moves the index to the row after
				// Simplified Chinese.
				indexForEachLanguage++;
			}
		} else{
			// Languages with no row of their own fall back to row 0, the "en" row.
			indexForEachLanguage = 0;
		}

		switch (stringID) {
			case R.string.str_select_connect_mode_wifi_1:
				totalPointArray = new int[][] {
						new int[] {26,32}, new int[] {0,5},
						new int[] {4,10}, new int[] {13,19},
						new int[] {16,22}, new int[] {18,24},
						new int[] {0,5}, new int[] {19,25},
						new int[] {13,19}, new int[] {18,24},
						new int[] {3,9}, new int[] {6,12}
				};
				break;

			case R.string.str_select_connect_mode_hotspot_1:
				totalPointArray = new int[][] {
						new int[] {26,34}, new int[] {0,3},
						new int[] {4,12}, new int[] {13,19},
						new int[] {16,22}, new int[] {18,26},
						new int[] {0,7}, new int[] {19,27},
						new int[] {12,26}, new int[] {22,30},
						new int[] {3,5}, new int[] {6,8}
				};
				break;

			case R.string.str_connection_help_hotspot_connection:
				totalPointArray = new int[][] {
						new int[] {12,19}, new int[] {0,5},
						new int[] {5,12}, new int[] {13,25},
						new int[] {17,24}, new int[] {17,24},
						new int[] {0,7}, new int[] {12,19},
						new int[] {13,26}, new int[] {13,20},
						new int[] {2,4}, new int[] {2,4}
				};
				break;

			case R.string.str_connection_help_wifi_connection:
				totalPointArray = new int[][] {
						new int[] {12,17}, new int[] {0,7},
						new int[] {4,10}, new int[] {5,9},
						new int[] {17,22}, new int[] {17,22},
						new int[] {0,5}, new int[] {13,18},
						new int[] {15,20}, new int[] {14,19},
						new int[] {3,8}, new int[] {3,8}
				};
				break;

			case R.string.msg_blackbox_first_connect:
				totalPointArray = new int[][] {
						new int[] {0,7}, new int[] {6,10},
						new int[] {0,7}, new int[] {1,10},
						new int[] {11,22}, new int[] {0,7},
						new int[] {10,12}, new int[] {0,10},
						new int[] {44,53}, new int[] {13,23},
						new int[] {3,8}, new int[] {0,3}
				};
				break;

			case R.string.msg_blackbox_wifi_setting_8:
				totalPointArray = new int[][] {
						new int[] {3,21}, new int[] {14,27},
						new int[] {3,34}, new int[] {3,25},
						new int[] {3,30}, new int[] {29,47},
						new int[] {12,22}, new int[] {3,28},
						new int[] {3,31}, new int[] {3,13},
						new int[] {9,16}, new int[] {9,16}
				};
				break;

			case R.string.msg_blackbox_wifi_setting_7:
				totalPointArray = new int[][] {
						new int[] {0,0}, new int[] {3,29},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0}
				};
				break;

			case R.string.msg_blackbox_wifi_setting_6:
				totalPointArray = new int[][] {
						new int[] {0,0}, new int[] {9,14},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0}
				};
				break;

			case R.string.msg_blackbox_wifi_setting_3:
				totalPointArray = new int[][] {
						new int[] {0,0}, new int[] {18,20},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0}
				};
				break;

			case R.string.msg_blackbox_wifi_setting_2:
				totalPointArray = new int[][] {
						new int[] {0,0}, new int[] {15,23},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0},
						new int[] {0,0}, new int[] {0,0}
				};
				break;

			case R.string.permission_description_2:
				totalPointArray = new int[][] {
						new int[] {4,10}, new int[] {3,7},
						new int[] {15,21}, new int[] {6,17},
						new int[] {8,17}, new int[] {6,14},
						new int[] {9,13}, new int[] {9,16},
						new int[] {8,15}, new int[] {7,14},
						new int[] {2,7}, new int[] {3,8}
				};
				break;

			default:
				break;
		}

		// A string ID with no table, or an index past the last row, gives null instead of a
		// partially coloured string.
		if(totalPointArray != null && totalPointArray.length > indexForEachLanguage){
			// Each language row holds flat start/end pairs, so its length divided by 2 is the
			// number of spans. Every row has two numbers, which gives one span. For example, "ko"
			// is index 1, so row {0,5} of wifi_1 colours characters 0 to 5.
			int[][] totalPointArrayForEach = new int[(totalPointArray[indexForEachLanguage].length / 2)][2];

			for(int eachIndex = 0 ; eachIndex < totalPointArrayForEach.length ; ++eachIndex){

				totalPointArrayForEach[eachIndex][0] = totalPointArray[indexForEachLanguage][eachIndex*2];
				totalPointArrayForEach[eachIndex][1] = totalPointArray[indexForEachLanguage][eachIndex*2 + 1];

			}

			return getSpannableString(LocaleUtil.getLocale().getString(stringID), hexText, totalPointArrayForEach);
		} else{
			return null;
		}
	}

	public static String getRecFilePath(AmbaConnection ambaConnection, String cameraIp, String filePath) {
		String videoDir;

		if(filePath.startsWith("REC")){
			if(isQuantum4kModel(ambaConnection)){
				videoDir = DRIVING_DIR;
			}else{
				videoDir = CONTINUOUS_REC_DIR;
			}
		}else if(filePath.startsWith("EVT")){
			if(isQuantum4kModel(ambaConnection)){
				videoDir = DRIVING_SHOCK_DIR;
			}else{
				videoDir = EVENT_REC_DIR;
			}
		}else if(filePath.startsWith("PAK")){
			if(isQuantum4kModel(ambaConnection)){
				videoDir = PARKING_SHOCK_DIR;
			}else{
				videoDir = PARKING_REC_DIR;
			}
		}else if(filePath.startsWith("MOT")){
			if(isQuantum4kModel(ambaConnection)){
				videoDir = PARKING_MOTION_DIR;
			}else if (ModelFunction.get().supportsOnlyParkingMotion()) {
				videoDir = MOTION_REC_DIR;
			} else{
				videoDir = MOTION_TIMELAPSE_REC_DIR;
			}

		}else if(filePath.startsWith("MAN")){
			if(isQuantum4kModel(ambaConnection)){
				videoDir = MANUAL_DIR;
			}else{
				videoDir = MANUAL_REC_DIR;
			}
		}else if(filePath.startsWith("TIM")){
			if(isQuantum4kModel(ambaConnection)){
				videoDir = PARKING_TIMELAPSE_DIR;
			}else{
				videoDir = MOTION_TIMELAPSE_REC_DIR;
			}

		}else if(filePath.startsWith("SOS")){
			// T1000 counts as a Quantum 4K model but still keeps the SOS folder. Other Quantum 4K
			// models have no SOS path.
			if(!isQuantum4kModel(ambaConnection) || ambaConnection.getModelName().equals("T1000")) {
				videoDir = SOS_REC_DIR;
			}else{
				videoDir = "";
			}
		}else if (filePath.startsWith("OPT")) {
			// Option recordings only have a folder on DVR-C440.
			if (ambaConnection.getModelName().equals("DVR-C440")) {
				videoDir = OPTION_REC_DIR;
			}else{
				videoDir = "";
			}
		}else{
			videoDir = "";
		}


		// An unknown prefix, or a prefix the model does not support, gives an empty string rather
		// than a URL.
		if (TextUtils.isEmpty(videoDir)) {
			return "";
		}
		return String.format(RTSP_PATH_FORMAT, cameraIp, videoDir, filePath);
	}

	public static SpannableString getSpannableString(String entireText, String hexText, int[][] totalPointArray){
		SpannableString spannableString = null;

		if(TextUtils.isEmpty(entireText) == false && TextUtils.isEmpty(hexText) == false){
			// Only the first pair is checked against the text length. The other pairs are passed
			// to setSpan as they are.
			if(totalPointArray[0][0] >= 0 && totalPointArray[0][0] < entireText.length() && totalPointArray[0][1] >= totalPointArray[0][0] && totalPointArray[0][1] <= entireText.length()){
				spannableString = new SpannableString(entireText);

				for(int index = 0 ; index < totalPointArray.length; ++index){
					int startPoint = totalPointArray[index][0];
					int endPoint = totalPointArray[index][1];

					spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(hexText)), startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return spannableString;
	}

	/**
	 * @brief 버전의 32비트 정수를 문자열 형태로 변환한다.
	 * @param source 변환할 32비트 정수.
	 * @return 변환된 문자열.
	 */
	public static String getVersionString(int source)
	{
		return String.format("%d.%02d.%02d.%02d",
				(source & 0xff000000) >> 24,
				(source & 0xff0000) >> 16,
				(source & 0xff00) >> 8,
				(source & 0xff));
	}

	public static String getWifiApIpAddress(){
		String ipString = "";
		String hotspotIpAddress = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				// An IPv4 address on an swlan interface is returned at once. For wlan interfaces
				// the loop keeps scanning, and the last IPv4 address found wins.
				if (intf.getName().contains("swlan")) {

					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()
								&& (inetAddress.getAddress().length == 4)) {

							Log.d(TAG, inetAddress.getHostAddress());
							hotspotIpAddress = inetAddress.getHostAddress();
							return hotspotIpAddress;
						}
					}
				}

				if (intf.getName().contains("wlan")) {

					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()
								&& (inetAddress.getAddress().length == 4)) {

							Log.d(TAG, inetAddress.getHostAddress());
							hotspotIpAddress = inetAddress.getHostAddress();
							ipString = hotspotIpAddress;
						}
					}
				}
			}

		} catch (SocketException ex) {

			Log.e(TAG, ex.toString());

		}

		// If no IPv4 address was found on swlan or wlan, this fixed hotspot address is returned
		// instead of an empty string.
		if (TextUtils.isEmpty(hotspotIpAddress)) {
			return "192.168.43.1";
		}

		return ipString;
	}

	/**
	 * @brief wifi 활성화 여부를 체크한다.
	 * @param context 안드로이드 Context 객체.
	 * @return 현재 와이파이가 활성화되어 있으면 True, 아니면 False 가 반환된다.
	 */
	public static boolean getWificheck(Context context){
		
		WifiManager wifiMan = (WifiManager) context.getSystemService(
		        Context.WIFI_SERVICE);
		    int wifiState = wifiMan.getWifiState();
		    if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
		        // Find WiFi network info
		        wifiMan.getConnectionInfo();
		        return true;
		    }
		    else {
		        return false;
		    }
				
	}
	
	/**
	 * @brief 입력 받은 문자코드가 비밀번호 사용 가능 문자인지 판단한다.<br>
	 *        문자코드가 다음 조건 중 하나에 해당하는 경우 true를 반환한다.<br>
	 *        * 입력된 문자코드가 숫자<br>
	 *        * 입력된 문자코드가 소문자<br>
	 *        * 입력된 문자코드가 대문자<br>
	 *        * 입력된 문자코드가 '-'<br>
	 * @param charCode 입력 필터 검사를 위한 문자코드.
	 * @return 입력 받은 문자가 비밀번호 사용 가능 문자인 경우에만 true를 반환한다.
	 */
	public static boolean isPasswordCode(int charCode)
	{
		// 숫자
		if (charCode >= 48 && charCode <= 57)
		{
			return true;
		}
		// 소문자
		if (charCode >= 97 && charCode <= 122)
		{
			return true;
		}
		// 대문자
		if (charCode >= 65 && charCode <= 90)
		{
			return true;
		}
		// -
		return (charCode == 45);
	}

	public static boolean isQuantum4kModel(AmbaConnection ambaConnection) {
		if(ambaConnection == null) {
			return false;
		}else {
			String ambamodel;

			ambamodel = ambaConnection.getModelName();
			// Three spellings of the model name are accepted as Quantum 4K, and a null connection
			// is never one.
			if (Enums.AmbaModel.QUANTUM_4K.name().equals(ambamodel) || "QUANTUM-4K".equals(ambamodel) || "T1000".equals(ambamodel)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * @brief 클라우드 기능이 있는 모델인지 판단한다.
	 * @param context 안드로이드 Context 객체.
	 * @param modelName 확인할 모델의 이름.
	 * @return 클라우드 기능이 있다면 True, 없다면 False 를 반환한다.
	 */
	public static boolean isSupportCloudFunctionModel(Context context, String modelName){
		boolean result = false;

		try{
			String[] models = context.getResources().getStringArray(R.array.communication_models);

			for(String string: models)
			{
				if(string.equals(modelName))
				{
					result = true;
					break;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * @brief 연결된 기기가 지원하는 모델인지 판단한다.
	 * @param ambaConnection  ambaConnection 객체.
	 * @return SharedPreferences 에 연결 모드가 저장되어 있거나 지원하는 model 이면 true.
	 */
	public static boolean isSupportModel(AmbaConnection ambaConnection){
		boolean isSupportModel = false;
		SharedPreferences preferences = DashcamApplication.getContext().getSharedPreferences(DEVICE_PREFS_NAME, Context.MODE_PRIVATE);

		/**
		 * '연결방법선택' 기능으로 인해 지원 모델 확인을 하지 않는다.
		 * */
		if (!preferences.getBoolean(PREF_KEY_CONNECTION_MODE, false)) {

			String[] supportModels = DashcamApplication.getContext().getResources().getStringArray(R.array.support_models);

			for(String string: supportModels)
			{
				// The product name must match an entry in support_models exactly.
				if(string.equals(ambaConnection.getSetting().get_product_name()))
				{
					isSupportModel = true;
					break;
				}
			}

		} else {

			isSupportModel = true;

		}


		return isSupportModel;
	}

	/**
	 * @brief 와이파이 설정 화면으로 이동한다.
	 * @param context 안드로이드 Context 객체.
	 */
	public static void moveToWifiSetting(Context context){
		Intent wifi_intents = new Intent(Settings.ACTION_WIFI_SETTINGS);
		context.startActivity(wifi_intents);
	}

	/**
	 * @brief 주어진 문자열의 정수값을 반환한다.
	 *        주어진 문자열이 올바른 정수값이 아닌 경우 기본값이 반환한다.
	 * @param string 정수값을 구하고자 하는 문자열.
	 * @param defaultValue 올바르지 않은 평가시 반환하는 기본값.
	 * @return 정수값.
	 */
	public static int parseInt(final String string, int defaultValue)
	{
		try
		{
			return Integer.parseInt(string, 10);
		}
		catch (NumberFormatException e)
		{
			Logger.w(TAG, "Numberformatexception input=" + string + ", returns default value");
			return defaultValue;
		}
	}

	/**
	 * @brief 주어진 문자열의 정수값을 반환한다.
	 *        문자열이 올바른 정수값이 아닌 경우 기본값이 반환한다.
	 * @param string 정수값을 구하고자 하는 문자열.
	 * @param defaultValue 올바르지 않은 평가시 반환하는 정수값.
	 * @return 정수값.
	 */
	public static long parseLong(final String string, long defaultValue)
	{
		try
		{
			return Long.parseLong(string, 10);
		}
		catch (NumberFormatException e)
		{
			Logger.w(TAG, "NumberFormatException input=" + string + ", returns default value");
			return defaultValue;
		}
	}

	public static void releaseSingletons() {

	}

	/**
	 * @brief 앞 뒤로 붙은 큰 따옴표를 식별하고 붙어 있는 경우 제거하다.
	 * @param str 검사할 문자열.
	 * @return 결과 문자열.
	 */
	public static String removeDoubleQuota(String str)
	{
		if (str != null && str.length() > 0)
		{
			if (str.charAt(0) == '"')
			{
				str = str.substring(1);
			}
			if (str.charAt(str.length() - 1) == '"')
			{
				str = str.substring(0, str.length() - 1);
			}
		}
		return str;
	}

	public static String removeDoubleQuotes(String src)
	{
		if (src == null)
		{
			return "";
		}

		String str = src;
		int len = str.length();
		// Quotes are removed only when they are at both ends and the string has at least two
		// characters. A null input gives an empty string.
		if (len > 1 && str.charAt(0) == '"' && str.charAt(len - 1) == '"')
		{
			str = str.substring(1, len - 1);
		}

		return str;
	}

	/**
	 * @brief Wifi 를 활성화 또는 비활성화 시킨다.
	 * @param context 안드로이드 Context 객체.
	 * @param enable True, False 값
	 */
	public static void setWifiEnable(Context context, boolean enable){
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(enable);
	}

	/**
	 * @brief 에러 코드에 따른 메시지 다이얼로그를 보여준다.
	 * @param context 메시지 다이얼로그를 생성할 액티비티의 Context 객체.
	 * @param errorCode 발생한 에러 코드.
	 */
	public static void showErrorDialog(Context context, int errorCode)
	{
		final MessageDialog dialog = new MessageDialog(context);

		dialog.setTitle(R.string.error);
		dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
		dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);

		int stringId;

		switch (errorCode)
		{
			// Codes that are not listed here, and several listed ones, show the "undefined"
			// message.
			case -2:
				stringId = R.string.error_1;
				break;
			case -3:
				stringId = R.string.error_3;
				break;
			case -4:
				stringId = R.string.error_4;
				break;
			case -5:
				stringId = R.string.error_5;
				break;
			case -7:
				stringId = R.string.error_7;
				break;
			case -8:
				stringId = R.string.error_8;
				break;
			case -9:
				stringId = R.string.error_9;
				break;
			case -10:
				stringId = R.string.undefined;
				break;
			case -11:
				stringId = R.string.undefined;
				break;
			case -12:
				stringId = R.string.undefined;
				break;
			case -13:
				stringId = R.string.error_13;
				break;
			case -14:
				stringId = R.string.error_14;
				break;
			case -15:
				stringId = R.string.undefined;
				break;
			case -16:
				stringId = R.string.error_16;
				break;
			case -17:
				stringId = R.string.error_17;
				break;
			case -18:
				stringId = R.string.error_18;
				break;
			case -19:
				stringId = R.string.error_19;
				break;
			case -20:
				stringId = R.string.error_20;
				break;
			case -21:
				stringId = R.string.error_21;
				break;
			case -22:
				stringId = R.string.error_22;
				break;
			case -23:
				stringId = R.string.error_23;
				break;
			case -24:
				stringId = R.string.error_24;
				break;
			case -25:
				stringId = R.string.error_25;
				break;
			case -26:
				stringId = R.string.error_26;
				break;
			case -100:
				stringId = R.string.error_io;
				break;
			case -101:
				stringId = R.string.error_json;
				break;

			default:
				stringId = R.string.undefined;
		}

		dialog.setMainText(stringId);
		dialog.show();
	}

	/**
	 * @brief 단순히 토스트 메시지를 보여준다.
	 * @param context 토스트 메시지를 보여줄 액티비티의 Context 객체.
	 * @param string 보여줄 메시지 텍스트.
	 */
	public static void showToast(Context context, String string)
	{
		// A null context or empty text shows no toast.
		if (context == null) return;
		if (TextUtils.isEmpty(string)) return;

		Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
		View toastLayout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.custom_toast,null);

		TextView textView = (TextView) toastLayout.findViewById(R.id.toast_text);
		// The toast uses the app's typeface and the custom_toast layout instead of the default
		// toast view.
		textView.setTypeface(RuntimeEnv.getInstance(DashcamApplication.getContext()).getTypeface());
		textView.setText(string);

		View toastView = toastLayout.getRootView();
		toast.setView(toastView);
		toast.show();
	}

	/**
	 * @brief Wifi 리스트를 강도가 강한 순서로 정렬한다.
	 * @param scanResults WifiManager.getScanResults() 에서 받아온 Wifi 데이터.
	 */
	public static void sortWifiLevel(List<ScanResult> scanResults)
	{
		try
		{
			Collections.sort(scanResults, new Comparator<ScanResult>()
			{
				@Override
				public int compare(ScanResult o1, ScanResult o2)
				{
					// Stronger signals come first, so the order is descending by level.
					if (o1.level == o2.level)
					{
						return 0;
					}

					if (o1.level < o2.level)
					{
						return 1;
					}
					else
					{
						return -1;
					}
				}
			});
		}
		catch (java.lang.IllegalArgumentException e)
		{
			Logger.w(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * UI에서 이벤트가 발생한 것을 AMBA에 알려준다.
	 * AMBA 연결의 타임아웃을 연장한다.
	 */
	public static void updateUIEvent()
	{
		// Any UI event extends the camera connection timeout.
		AmbaConnection.getInstance().extendTimeout();
	}

	/**
	 * @brief 입력 받은 앱 버전이 애플리케이션 버전과 비교하고, 업그레이드 필요에 대한 결과를 반환한다.<br>
	 *        메이저, 마이너, 패치 버전 순으로 숫자를 비교한다.<br>
	 * @param version 앱 버전.
	 * @return equal  입력 버전이 애플리케이션 버전보다 높지 않은 경우<br>
	 *         major  입력 버전의 메이저 또는 마이너 번호가 더 높은 경우<br>
	 *         minor  입력 버전의 패치 번호만 더 높은 경우<br>
	 * <br> 버전 포맷 : XX.XX.XX <br>
	 */
	@SuppressLint("DefaultLocale")
	public static String versionAndUpgradeCheck(String version)
	{
		String result = "equal"; // default, "equal", "major", "minor".

		PackageInfo info = null;
		PackageManager manager = DashcamApplication.getContext().getPackageManager();
		try
		{
			info = manager.getPackageInfo(DashcamApplication.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		String ver = info.versionName;

		// 애플리케이션의 버전 값을 . 단위로 분리한다.
		int majorVer = Integer.parseInt(ver.substring(0, ver.indexOf(".")));
		ver = ver.substring(ver.indexOf(".") + 1);

		int minorVer = Integer.parseInt(ver.substring(0, ver.indexOf(".")));
		ver = ver.substring(ver.indexOf(".") + 1);

		int patchVer = Integer.parseInt(ver);

		// 입력 받은 버전 값을 . 단위로 분리한다.
		int major = Integer.parseInt(version.substring(0, version.indexOf(".")));
		version = version.substring(version.indexOf(".") + 1);

		int minor = Integer.parseInt(version.substring(0, version.indexOf(".")));
		version = version.substring(version.indexOf(".") + 1);

		int patch = Integer.parseInt(version);

		// 입력 받은 버전과 애플리케이션 버전을 비교한다.
		// major, minor, patch 순으로 비교한다.
		if (major > majorVer)
		{
			result = "major";
		}
		else if (major == majorVer)
		{

			if (minor > minorVer)
			{
				result = "major";
			}
			else if (minor == minorVer)
			{

				if (patch > patchVer)
				{
					result = "minor";
				}
			}
		}

		return result;
	}
}

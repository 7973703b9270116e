/*
 * Static helpers used across the app: status-code constants, view-id generation, MD5 and hex
 * encoding, stream and date conversion, and network, Wi-Fi, hotspot, permission and
 * reverse-geocoding queries. Most device queries get their Context from
 * DashcamApplication.getContext() rather than from a parameter, so they only work once that
 * application context exists. The only shared mutable state is the atomic view-id counter, which
 * generateViewId advances. Hotspot methods reach WifiManager members that are not public API
 * through reflection, and they return false, null or "" instead of throwing when that fails.
 * checkAllPermissionGranted must pass every runtime permission from getRequestPermissions before
 * it checks the battery-optimisation exemption.
 */
package com.pritabex.lima.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    private static final String LOG_TAG = "Util";

    public static final int NETWORK_TYPE_MOBILE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;

    /**
     * Family selectors for getLocalIpAddress; any other value makes that method return null.
     */
    public static final int INET4ADDRESS = 1;
    public static final int INET6ADDRESS = 2;

    /**
     * Hotspot states compared with the value returned by getWifiApState in isApOn; only
     * AP_STATE_ENABLED counts as on.
     */
    public static int AP_STATE_DISABLING = 10;
    public static int AP_STATE_DISABLED = 11;
    public static int AP_STATE_ENABLING = 12;
    public static int AP_STATE_ENABLED = 13;
    public static int AP_STATE_FAILED = 14;

    /**
     * Result codes are Strings, so they must be compared as text and leading zeros matter: "000"
     * does not equal "0".
     */
    public static final String NETWORK_UNKNOWN_ERROR = "100";
    public static final String NETWORK_NOT_VAILD_PARAM = "110";
    public static final String NETWORK_NO_PERMISSION = "120";
    public static final String NETWORK_TOKEN_EXPIRE = "130";
    public static final String NETWORK_RESULT_SUCCESS = "000";

    public static final String MEMBER_ACCOUNT_DUPLCATED = "210";
    public static final String MEMBER_NON_FORMATTED_PASSWORD = "203";
    public static final String MEMBER_NON_VALID_LENGTH_PASSWORD = "204";
    public static final String MEMBER_NOT_AUTH_EMAIL = "220";
    public static final String MEMBER_NON_IDENTITY_INFO = "230";
    public static final String MEMBER_NON_IDENTITY_NICKNAME = "231";
    public static final String MEMBER_NON_IDENTITY_ID = "232";
    public static final String MEMBER_DORMANCY_ACCOUNT= "250";
    public static final String MEMBER_ENCRYPTION_ERROR= "260";
    public static final String MEMBER_NOT_VAILD_ENCRYPTION_KEY= "270";
    public static final String MEMBER_NOT_VAILD_EMAIL_PASSWORD= "280";
    public static final String MEMBER_USED_TEMP_PASSWORD_ACCOUNT = "240";
    public static final String MEMBER_USED_TEMP_PASSWORD_EXPIRED_ACCOUNT = "241";

    public static final String BLACKBOX_DUPLICATE_ERROR = "310";
    public static final String BLACKBOX_DISCORD = "320";
    public static final String BLAKCBOX_ALREADY_REGISTERED = "330";
    public static final String PHONE_DUPLCATE_ERROR = "410";
    public static final String PHONE_DISCORD = "420";
    public static final String NETWORK_CONNECT_ANAVAILABLE_ERROR = "402";

    public static final String TERMS_AGREE_INFO_NOTHING = "703";


    /**
     * Starts at 1, so the first id handed out is 1; generateViewId keeps it within 1..0x00FFFFFF.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * Hands out unique ids without a lock; returns the value before the increment.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = viewIdCounter.get();

            int newValue = result + 1;
            // wrap around to stay within 24 bits
            if (newValue > 0x00FFFFFF)
            {
                newValue = 1;
            }

            // If another thread changed the counter between get and compareAndSet, the swap fails
            // and the loop retries with the fresh value, so two callers never get the same id
            // before wrap-around. Example: at 0x00FFFFFF the call returns 0x00FFFFFF and stores 1.
            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Hashes a file from byte offset position to its end and returns 32 lowercase hex digits; a
     * position of 0 or below hashes the whole file.
     */
    public static String getMd5(String fileName, int position) {
        MessageDigest digest = null;
        FileInputStream fis = null;
        byte[] buffer = new byte[512];
        int numRead = 0;
        try {
            digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(fileName);

            if (position > 0)
                fis.skip(position);

            // read returns -1 at end of file, so the loop ends there; each chunk of up to 512
            // bytes feeds the digest in order.
            while ((numRead = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }

        } catch (NoSuchAlgorithmException ex) {
            Logger.e(LOG_TAG, ex.getLocalizedMessage());
        } catch (IOException ex) {
            Logger.e(LOG_TAG, ex.getLocalizedMessage());
        } finally {
            // The stream is closed on every path, including after a read error; a failure to close
            // is ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
        }

        // If reading failed partway, the exception was only logged, and the hash covers just the
        // bytes already read.
        byte[] md5 = digest.digest();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < md5.length; ++i) {
            // Masking with 0xFF turns the signed byte into 0..255 so %02x always gives two digits;
            // byte -1 becomes 255 and prints "ff".
            sb.append(String.format("%02x", md5[i] & 0xFF));
        }
        String md5Str = sb.toString();
        Logger.d(LOG_TAG, "Generated MD5=" + md5Str);
        return md5Str;
    }

    /**
     * Returns "" if hashing throws; the exception is only logged.
     */
    public static String getMd5(byte[] data) {
      String md5 = "";

      try {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(data);

        byte[] md5Bytes = digest.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; ++i) {
          sb.append(String.format("%02x", md5Bytes[i] & 0xFF));
        }

        md5 = sb.toString();
      } catch (Exception e) {
        Logger.e(LOG_TAG, e.getLocalizedMessage());
      }

      return md5;
    }

    /**
     * Parses base 10 and falls back to defaultValue for null or malformed input; "42" gives 42,
     * "4x" gives defaultValue.
     */
    public static int parseInt(String input, int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(input, 10);
        } catch (NumberFormatException ose) {
            Logger.w(LOG_TAG, "NumberFormatException input=[" + input + "], returns default value (" + defaultValue + ")");
        }

        return value;
    }

    /**
     * Reads the same four bytes as getLong and narrows the result to int.
     */
    public static int getInt(byte[] data, int offset) {
        return (int) getLong(data, offset);
    }

    /**
     * Reads four bytes big-endian from offset to offset+3, so offset+3 must lie inside data.
     * Example: {0x00,0x00,0x01,0x02} at offset 0 gives 258.
     */
    public static long getLong(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    public static int checkPlayServices(Context context) {
        // Returns the Play services status code, which is ConnectionResult.SUCCESS when the
        // services are usable.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }


    /**
     * True only when the active network exists, is of mobile type and is connected; any exception
     * gives false.
     */
    public static boolean isMobileConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager)DashcamApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = manager.getActiveNetworkInfo(); // availability info of data network
            if (info == null) {
                return false;
            }

            // A connected Wi-Fi network counts as not mobile here, even if mobile data is also up.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return false;
            }
            else {
                return info.isConnected();
            }
        }
        catch(Exception e) {
            Logger.e(LOG_TAG, "Exception during isMobileEnabled(). - " + e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * Same check as isMobileConnected, but for the Wi-Fi network type.
     */
    public static boolean isWifiConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager)DashcamApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = manager.getActiveNetworkInfo(); // availability info of WIFI network
            if (info == null) {
                return false;
            }

            if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                return false;
            }
            else {
                return info.isConnected();
            }
        }
        catch(Exception e) {
            Logger.e(LOG_TAG, "Exception during isMobileEnabled(). - " + e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * The runtime permissions checkAllPermissionGranted checks, for the launcher to ask for.
     */
    public static ArrayList<String> getRequestPermissions() {
        // The two location permissions are always requested; the storage entries below depend on
        // the API level.
        String[] requestPermissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        String[] storagePermission = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // On Android 13 and later, the three media permissions replace the read and write
        // external-storage permissions.
        ArrayList<String> permissionsList = new ArrayList<>(Arrays.asList(requestPermissions));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissionsList.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissionsList.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
        else {
            permissionsList.add(storagePermission[0]);
            permissionsList.add(storagePermission[1]);
        }
        return permissionsList;
    }

    public static boolean checkAllPermissionGranted() {
        // Runtime permissions are checked only above API 22.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Returns false at the first permission not granted, so the battery check runs only
            // when all of them are held.
            ArrayList<String> permissionsList = getRequestPermissions();
            for (int i = 0; i < permissionsList.size(); i++) {
                if (ContextCompat.checkSelfPermission(DashcamApplication.getContext(), permissionsList.get(i)) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        // Even with every permission granted, the result is false unless the app is exempt from
        // battery optimisation.
        return isIgnoringBatteryOptimizations();
    }

    /**
     * The battery-optimisation exemption checkAllPermissionGranted checks last, for the launcher to
     * ask for; below API 23 there is none to have.
     */
    public static boolean isIgnoringBatteryOptimizations() {
        PowerManager pm = (PowerManager) DashcamApplication.getContext().getSystemService(Context.POWER_SERVICE);
        // The API check comes first and short-circuits, so isIgnoringBatteryOptimizations, added
        // in API 23, is never called on older versions.
        return Build.VERSION.SDK_INT < 23 || pm.isIgnoringBatteryOptimizations(DashcamApplication.getContext().getPackageName());
    }

    /**
     * Formats the current time with Locale.US, so digits and month names do not follow the device
     * language; "yyyyMMdd" gives eight digits.
     */
    public static String getCurrentDate(String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);

        return formatter.format(calendar.getTime());
    }


    /**
     * Parses with Locale.US; when parsing fails, the stack trace is printed and the current date
     * and time are returned.
     */
    public static Date convertToDate(String date,  String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
        Date newDate = new Date();
        try {
            newDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Formats with Locale.US, the same locale convertToDate parses with, so a string this makes
     * can be parsed back with the same pattern.
     */
    public static String convertToString(Date date, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
        return formatter.format(date);
    }

    public static String getCountryCode() {
        // getNetworkCountryIso gives the lowercase ISO country code of the registered network, or
        // an empty string when there is none; getRadiusData relies on it.
        TelephonyManager manager = (TelephonyManager) DashcamApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        Logger.d(LOG_TAG,  "getCouuntryCode : " + manager.getNetworkCountryIso());
        return manager.getNetworkCountryIso();
    }

    /**
     * Reverse-geocodes to the first address line of the best match; returns "" when there is no
     * match or the lookup throws IOException.
     */
    public static String getAddressFromGeofence(Context context, double lat, double lon) {
        String result = "";
        Locale calcLocale = Locale.getDefault();
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            if (addresses != null && !addresses.isEmpty()) {
                result = addresses.get(0).getAddressLine(0);


                // Locale.KOREA prints as "ko_KR" and Locale.KOREAN as "ko"; for either default
                // locale, the R.string.republic_of_korea text is removed and the remaining spaces
                // trimmed.
                if ((TextUtils.equals(calcLocale.toString(), Locale.KOREA.toString())
                        || TextUtils.equals(calcLocale.toString(), Locale.KOREAN.toString())) && result.contains(context.getString(R.string.republic_of_korea))) {
                    result = result.replace(context.getString(R.string.republic_of_korea), "");
                    result = result.trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getStringFromBoolean(boolean bool) {
        // Encodes a boolean as "Y" or "N", the form getBooleanFromString reads back.
        return (bool)? "Y" : "N";
    }

    public static boolean getBooleanFromString(String str) {
        // Only the exact string "Y" is true; "y", "N", "" and null all give false.
        return TextUtils.equals("Y", str);
    }

    //Blackbox ==============================================================================
    public static boolean isNetworkAvailable(Context context) {
        // True for any connected active network, whatever its type.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // && binds tighter than ||, so this is true when mobile is connected or when Wi-Fi is
        // connected, whichever network is active.
        return mobileInfo != null && mobileInfo.isConnected() || wifiInfo.isConnected();
    }


    /**
     * True only when Wi-Fi is on, the current SSID matches an entry of
     * R.array.supported_wifi_ssids, and an IP address has been assigned.
     */
    public static boolean isBlackboxApConnected() {
        WifiManager wifiManager = (WifiManager) DashcamApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled() == false) {
            return false;
        }

        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return false;
        }

        // getSSID wraps a UTF-8 SSID in double quotes, which is why the pattern below allows an
        // optional quote at each end.
        String ssid = info.getSSID();
        boolean checkCorrect = false;

        String[] supportedWifiSsidList = DashcamApplication.getContext().getResources().getStringArray(R.array.supported_wifi_ssids);
        for (String ssidExp : supportedWifiSsidList) {
            // Each entry is a regex prefix followed by any one character and one or more word
            // characters, matched without regard to case. Example: entry "CAM" matches
            // "\"cam_AB12\"", because "_" fills the single-character slot and "AB12" the word
            // characters. Entries are not escaped, so regex metacharacters in them take effect.
            String regex = "^\"?" + ssidExp + ".\\w+\"?$";
            boolean valid = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(ssid).matches();
            if (valid) {
                checkCorrect = valid;
                break;
            }
        }
        if (checkCorrect == false)
            return false;

        // An address of 0 means the connection has no IP yet, so it does not count.
        int ipAddress = info.getIpAddress();
        if (ipAddress == 0)
            return false;

        return true;
    }

    /**
     * Asks WifiManager for the hotspot state through reflection: isWifiApEnabled below Android O,
     * getWifiApState from O on. Any failure gives false.
     */
    public static boolean isApOn(Context context) {
        Logger.d(LOG_TAG, "isApOn()");
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiStatusCode = 0;
        Method method = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
                method.setAccessible(true);
                Logger.d(LOG_TAG, "isApOn() return : TRUE");
                // Below O, any Throwable from the lookup or the call is swallowed, and the method
                // returns false.
                return (Boolean) method.invoke(wifimanager);
            } catch (Throwable ignored) {
            }
        }
        else {
            try {
                method = wifimanager.getClass().getDeclaredMethod("getWifiApState");
                method.setAccessible(true);
                wifiStatusCode = (Integer) method.invoke(wifimanager);
                Logger.d(LOG_TAG, "isApOn() wifiStatusCode : " + wifiStatusCode);
                // From O on, only the state value equal to AP_STATE_ENABLED (13) returns true;
                // enabling or disabling states return false.
                if (wifiStatusCode == AP_STATE_ENABLED) {
                    Logger.d(LOG_TAG, "isApOn() return : TRUE");
                    return true;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        Logger.d(LOG_TAG, "isApOn() return : FALSE");
        return false;
    }

    /**
     * Returns the first non-loopback address of the requested family, in the order interfaces and
     * addresses are listed; returns null if none is found or the listing throws SocketException.
     */
    public static String getLocalIpAddress(int connectType) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                            switch(connectType){
                                case INET4ADDRESS:
                                    if (inetAddress instanceof Inet4Address) {
                                        return inetAddress.getHostAddress().toString();
                                    }
                                    break;
                                case INET6ADDRESS:
                                    if (inetAddress instanceof Inet6Address) {
                                        return inetAddress.getHostAddress().toString();
                                    }
                                    break;
                            }
                        }

                    }
                }
            } catch (SocketException ex) {
        }
        return null;
    }

    public static boolean enableWifiAp(Context context, boolean enabled) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String errorstr = "";

        if (enabled) {
            // When turning the hotspot on, Wi-Fi client mode is switched off first.
            wifimanager.setWifiEnabled(false);
        }

        try {
            Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Calls setWifiApEnabled by reflection with a null configuration; any exception is
            // logged and the method returns false.
            return (Boolean) method.invoke(wifimanager, null, enabled);
        } catch (NoSuchMethodException e) {
            errorstr = e.toString();
        } catch (InvocationTargetException e) {
            errorstr = e.toString();
        } catch (IllegalAccessException e) {
            errorstr = e.toString();
        } catch (Exception e) {
            errorstr = e.toString();
        }

        Logger.e(LOG_TAG, errorstr);
        return false;
    }

    public static String getHotspotSSID(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Method wifiApConfigurationMethod = null;
        String SSID = null;

        // Scans the declared methods by name; if more than one matches, the last one listed is
        // used.
        for (Method method : wifimanager.getClass().getDeclaredMethods()) {
            if (method.getName().equals("getWifiApConfiguration")) {
                wifiApConfigurationMethod = method;
            }
        }

        if (wifiApConfigurationMethod != null) {
            try {
                // If the call or the field read fails, including on a null configuration, the
                // exception is printed and null is returned.
                WifiConfiguration wifiConfig = (WifiConfiguration) wifiApConfigurationMethod.invoke(wifimanager);
                SSID = wifiConfig.SSID;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return SSID;
    }

    /**
     * 핫스팟 SSID 및 PW 정보 추출
     */
    public static String getHotspotInfo(Context context) {
        // Returns "SSID|preSharedKey" joined by a vertical bar, or "" when the method is missing
        // or the call fails; only the SSID is logged.
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Method wifiApConfigurationMethod = null;
        String hotspot = "";

        for (Method method : wifimanager.getClass().getDeclaredMethods()) {
            if (method.getName().equals("getWifiApConfiguration"))
                wifiApConfigurationMethod = method;
        }

        if (wifiApConfigurationMethod != null) {
            try {
                WifiConfiguration wifiConfig = (WifiConfiguration) wifiApConfigurationMethod.invoke(wifimanager);

                hotspot = wifiConfig.SSID+"|"+wifiConfig.preSharedKey;
                Logger.d(LOG_TAG, "getHotspotInfo() = " + wifiConfig.SSID);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hotspot;
    }

    public static byte[] convertInputStreamToByteArray(InputStream inputStream) {
        byte[] byteData = null;
        try {
            // For a ByteArrayInputStream, available() equals the bytes left, so one read of that
            // size takes everything.
            if( inputStream instanceof ByteArrayInputStream) {
                int size = inputStream.available();
                byteData = new byte[size];
                inputStream.read(byteData, 0, size);
            }
            else {
                // Other streams are copied in 1024-byte chunks until read returns -1. The stream
                // is not closed here, and an IOException gives null.
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    bo.write(buffer, 0, len);
                }
                byteData = bo.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteData;
    }

    /**
     * Decodes the whole stream as UTF-8; returns null for null input or on a read error. The
     * stream is not closed.
     */
    public static String convertStreamToString(InputStream is) {
        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];

            try {
                Reader reader = new BufferedReader(	new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return writer.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns null for null or empty input; otherwise gives two lowercase hex digits per byte.
     */
    public static String byteArrayToHex(byte[] ba) {
        if (ba == null || ba.length == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++) {
            // Prefixing "0" and keeping the last two characters pads single digits: 0x0a gives
            // "00a" then "0a", and 0xff gives "0ff" then "ff".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }

    public static boolean isContainSpecialCharacters(String[] str) {
        // The Java literal becomes the regex [;,\\], which matches a semicolon, a comma or a
        // backslash.
        Pattern pattern = Pattern.compile("[;,\\\\]");
        boolean match = false;
        // Returns true at the first element containing one of these characters; an empty array
        // gives false, and a null element throws.
        for (int i = 0; i < str.length; i++) {
            Matcher matcher = pattern.matcher(str[i]);
            if (matcher.find()) return true;
        }
        return match;
    }

    /**
     * Rows are {label, metres}. "km" and "mile" share the same metre values with different labels,
     * and any other argument gives null. Example: "1000" is labelled "1Km" or "0.6mile".
     */
    public static String[][] getRadius(String countryCode) {
        return TextUtils.equals(countryCode, "km") ?
                new String[][] {{"100m","100"},{"200m","200"},{"300m","300"},{"500m","500"},{"1Km","1000"},{"5Km","5000"},{"10Km","10000"},{"50Km","50000"},{"100Km","100000"},{"200Km","200000"},{"300Km","300000"},{"600Km","600000"}}
                :TextUtils.equals(countryCode, "mile") ?
                new String[][] {{"110yd", "100"},{"220yd", "200"},{"330yd", "300"},{"550yd", "500"},{"0.6mile", "1000"},{"3mile", "5000"},{"6mile", "10000"},{"30mile", "50000"},{"60mile", "100000"}
                ,{"125mile", "200000"},{"185mile", "300000"}, {"310mile", "600000"}} : null;
    }

    public static String getRadiusData(String radius) {
        String countryCodeStr =  Util.getCountryCode();
        String[][] arrRadius = null;

        // Network country "gb" or "us" selects mile labels; any other code, including an empty
        // one, selects km labels.
        if(countryCodeStr.equalsIgnoreCase("gb") || countryCodeStr.equalsIgnoreCase("us")) {
            arrRadius = getRadius("mile");

        }
        else {
            arrRadius = getRadius("km");

        }
        // Maps a metre string to its label; input with no matching row comes back unchanged.
        // Example: "5000" in the us gives "3mile", and "750" gives "750".
        for (int index = 0; index < arrRadius.length; index++) {
            if (TextUtils.equals(radius, arrRadius[index][1])) {
                return arrRadius[index][0];
            }
        }

        return radius;
    }

    public static String clippingText(String msg) {
        // Strings of 128 characters or fewer are returned as is; longer ones are cut with
        // substring.
        if(msg.length() > 128) {
            return msg.substring(0, 127);
        }
        return msg;
    }

    /**
     * Checks the same three characters as isContainSpecialCharacters, but with contains: comma,
     * then backslash, then semicolon for each element. It logs which one matched and returns true
     * at the first hit.
     */
    public static boolean checkContainSpecialCharacters(String[] str) {
        for(int i=0;i<str.length;i++){
            if(str[i].contains(",")){
                Logger.d(LOG_TAG,"Contained ,");
                return true;
            }
            else if(str[i].contains("\\")){
                Logger.d(LOG_TAG,"Contained \\");
                return true;
            }
            else if(str[i].contains(";")){
                Logger.d(LOG_TAG,"Contained \\");
                return true;
            }
            else{
                continue;
            }
        }
        Logger.d(LOG_TAG,"Not Contained ,");
        return false;
    }
}

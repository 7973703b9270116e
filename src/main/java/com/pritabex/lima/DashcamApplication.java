/*
 * Application subclass that keeps a static reference to itself, so code without a Context can call
 * getContext(), and calls LocaleUtil.setLocale at startup. It also declares shared constants:
 * broadcast action strings, Intent extra keys and a fixed network address.
 */
package com.pritabex.lima;

import android.app.Application;
import android.content.Context;

import com.pritabex.lima.util.LocaleUtil;

public class DashcamApplication extends Application {

    public static final String T700_ADDRESS = "192.168.225.10";

    public static final String ACTION_PUSH = "com.pritabex.lima.ACTION_PUSH";
    public static final String ACTION_EXIST_NOT_REG_DEVICE = "com.pritabex.lima.ACTION_EXIST_NOT_REG_DEVICE";
    public static final String ACTION_MOVE_MENU = "com.pritabex.lima.ACTION_MOVE_MENU";                // 서버에서 넘어온 메시지에 대해 해당 메뉴로 이동하기 위한 액션
    public static final String ACTION_DEVICE_REGI = "com.pritabex.lima.ACTION_DEVICE_REGI";             // 기기등록 액션
    public static final String ACTION_APPLICATION_FINISH = "com.pritabex.lima.ACTION_APPLICATION_FINISH";       // app 종료 액션

    public static final String ACTION_WITHDRAWAL = "com.pritabex.lima.ACTION_WITHDRAWAL";                      // 회원 탈퇴 액션
    public static final String ACTION_FIRMWARE_UPDATE = "com.pritabex.lima.ACTION_FIRMWARE_UPDATE";             // firmware update 액션
    public static final String ACTION_MAPFRAGMNET_UPDATE = "com.pritabex.lima.ACTION_MAPFRAGMEN_UPDATE";        // map Fragment 업데이트 액션

    public static final String ACTION_ACCEPT_TERMS = "com.pritabex.lima.ACTION_ACCEPT_TERMS";  //terms 동의

    /**
     * These three keys name the uuid, nickname and model extras, so senders and receivers must use
     * the same constants.
     */
    public static final String INTENT_KEY_UUID = "uuid";
    public static final String INTENT_KEY_NICKNAME = "nickname";
    public static final String INTENT_KEY_MODEL = "model";

    /**
     * This holds null until onCreate assigns it, so any getContext() call made before the
     * Application is created returns null.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The Application object lives as long as the process, so keeping it in a static field
        // does not hold on to a shorter-lived Activity.
        context = this;
        // common.Util.getPointColorString reads its strings through this context.
        LocaleUtil.setLocale(this);
    }
}

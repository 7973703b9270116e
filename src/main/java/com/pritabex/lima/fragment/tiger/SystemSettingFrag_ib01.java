/*
 * Ties the driving guide to the language. Choosing Korean turns the guide on in the working copy;
 * any other language turns it off. When the view is set up, the check box is enabled only for
 * Korean and is cleared and locked for other languages.
 */
package com.pritabex.lima.fragment.tiger;

import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.util.Logger;

public class SystemSettingFrag_ib01 extends SystemSettingFrag {
    private static final String TAG = "SystemSettingFrag_ib01";

    @Override
    protected void onLanguageChange() {
        String language = getCurrentLanguageCode();
        Logger.v(TAG, "Language in onLanguageChange() = " + language);
        // Only "ko" gives 1; the "en" fallback from getCurrentLanguageCode gives 0.
        int useGuide = "ko".equals(language) ? 1 : 0;

        AmbaSetting setting = getSetting();
        setting.set_enable_driving_guide(useGuide);

        setSafeDrivingPreference();
    }

    @Override
    protected void setSafeDrivingPreference() {
        String language = getCurrentLanguageCode();
        Logger.v(TAG, "Language = " + language);

        if(!"ko".equals(language)) {
            mSafedriveGuide.setChecked(false);
            mSafedriveGuide.setEnabled(false);
        } else {
            AmbaSetting setting = getSetting();
            mSafedriveGuide.setEnabled(true);
            mSafedriveGuide.setChangeListener(mSafedriveGuideChanged);
            mSafedriveGuide.setChecked(setting.get_enable_driving_guide() == 1 ? true : false);
        }
    }
}

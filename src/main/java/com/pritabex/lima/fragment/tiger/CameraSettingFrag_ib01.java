/*
 * Camera settings variant that shows the drive-sensitivity control instead of hiding it, as a
 * five-step selector whose step is stored through set_acceleration_sensor.
 */
package com.pritabex.lima.fragment.tiger;

import android.content.res.Resources;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.widget.StepSelect;

public class CameraSettingFrag_ib01 extends CameraSettingFrag  {

    /**
     * Maps a step index to the stored value: index 0 stores 1 and index 4 stores 5, so the middle
     * step 2 stores 3.
     */
    private int[] sensitivityValues = { 1, 2, 3, 4, 5 };

    private StepSelect.OnProgressChanged accelerationListener = new StepSelect.OnProgressChanged() {

        @Override
        public void onProgressChanged(int value) {
            getSetting().set_acceleration_sensor(sensitivityValues[value]);
        }
    };

    @Override
    protected void setSensitivityControl() {
        Resources res = getResources();
        String str_very_low_sens  = res.getString(R.string.common_very_insensitive);
        String str_low_sens       = res.getString(R.string.common_insensitive);
        String str_normal_sens    = res.getString(R.string.common_sens_normal);
        String str_high_sens      = res.getString(R.string.common_sensitive);
        String str_very_high_sens = res.getString(R.string.common_very_sensitive);

        mDriveSensitivity.setStepCount(sensitivityValues.length);
        mDriveSensitivity.setCenterTextVisible(true);
        mDriveSensitivity.setStepString(new String[] { str_very_low_sens, str_low_sens,
                str_normal_sens, str_high_sens, str_very_high_sens });
        mDriveSensitivity.setListener(accelerationListener);

        AmbaSetting setting = getSetting();
        // The stored sensor value is mapped back to a step index through the same array.
        mDriveSensitivity.setProgress(Util.getIndexByValue(sensitivityValues,
                setting.get_acceleration_sensor()));
    }

}

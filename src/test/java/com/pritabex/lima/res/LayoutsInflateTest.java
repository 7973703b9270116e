/*
 * Reflects over every field of R.layout and inflates each layout id through a themed inflater,
 * turning any runtime failure into an assertion error that names the layout.
 */
package com.pritabex.lima.res;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.pritabex.lima.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates, each view of the class its tag names (fragments in an activity). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A Material theme, so the theme attributes in the layouts have values to resolve to.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_NoActionBar));
        for (Field field : R.layout.class.getFields()) {
            try {
                // A FrameLayout parent with attachToRoot false builds layout parameters without
                // adding the view anywhere.
                assertNotNull(inflater.inflate(field.getInt(null), new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + field.getName(), e);
            }
        }
    }
}

/*
 * Checks how DialogBase decides whether a button click closes the dialog. When a listener is set,
 * its boolean answer decides. Without one, the subclass's onButtonNClicked hooks decide. The
 * confirm dialog hides button 2. A plain set-up Activity hosts the dialogs.
 */
package com.pritabex.lima.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogBaseTest {

    /**
     * JUnit makes a new test-class instance for each test, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void listenerAnswerDecidesWhetherTheDialogCloses() {
        final List<DialogBase.ButtonIndex> clicks = new ArrayList<>();
        // A one-element array, so the lambda can read a value the test changes between the two
        // clicks.
        final boolean[] close = {false};
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setListener((d, index) -> {
            clicks.add(index);
            return close[0];
        });
        dialog.show();

        dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).performClick();
        // The listener returned false, so the dialog stays open.
        assertTrue(dialog.isShowing());

        close[0] = true;
        dialog.getButton(DialogBase.ButtonIndex.BUTTON_1).performClick();
        assertFalse(dialog.isShowing());
        // The listener gets every click in order, including the one that left the dialog open.
        assertEquals(List.of(DialogBase.ButtonIndex.BUTTON_2, DialogBase.ButtonIndex.BUTTON_1), clicks);
    }

    @Test
    public void withoutListenerTheSubclassHookDecides() {
        DialogBase dialog = new DialogBase(activity, true) {
            @Override
            protected void setContents(RelativeLayout layoutContentRoot) {
            }

            @Override
            protected boolean onButton1Clicked() {
                // Returning false keeps the dialog open on button 1. Button 2 is not overridden,
                // and the clicks below show that it closes the dialog.
                return false;
            }
        };
        dialog.show();

        dialog.getButton(DialogBase.ButtonIndex.BUTTON_1).performClick();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmDialogHasOneButtonAndCloses() {
        // No listener is given, and the dialog must still close on button 1.
        MessageDialog dialog = MessageDialog.makeConfirmDialog(activity, android.R.string.ok, android.R.string.cancel, null);
        dialog.show();

        assertEquals(android.view.View.GONE, dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).getVisibility());
        dialog.getButton(DialogBase.ButtonIndex.BUTTON_1).performClick();
        assertFalse(dialog.isShowing());
    }
}

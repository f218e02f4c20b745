/*
 * Checks the custom AlertDialog builder under Robolectric by reading the shown dialog's own views.
 * Each test builds a dialog on a set-up activity and takes it as the latest dialog Robolectric
 * recorded. It then checks texts, colours and visibility, and clicks one button. A single listener
 * appends a letter per callback to a shared buffer, so the buffer shows which button's callback
 * ran and how many times.
 */
package com.pelmelix.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pelmelix.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit makes a new test object for each test method, so every test starts with an empty
     * buffer.
     */
    private final StringBuilder clicks = new StringBuilder();
    private final AlertDialog.DialogClickListner listener = new AlertDialog.DialogClickListner() {
        @Override
        public void onLeftClick() {
            clicks.append("L");
        }

        @Override
        public void onRightClick() {
            clicks.append("R");
        }
    };

    /** Every part shown as set; the left button calls its listener and closes the dialog. */
    @Test
    public void showsWhatIsSetAndLeftClicks() {
        new AlertDialog.Builder(activity).setTitle("提示").setContent("确定退出导航？")
                .setLeftContent("继续").setRightContent("退出").setLeftTextColor(R.color.color_00C46F)
                .setRightTextColor(R.color.color_333333).setClickListner(listener).build();
        // The value build() returns is not used: the dialog is taken from Robolectric's record of
        // the dialog shown last, so build() must also show it.
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertShown(dialog, R.id.dialog_custom_title, "提示");
        assertShown(dialog, R.id.dialog_custom_content, "确定退出导航？");
        // assertShown returns the view's current ARGB text colour, so the colour resource is
        // resolved through the activity before the two are compared.
        assertEquals(activity.getColor(R.color.color_00C46F), assertShown(dialog, R.id.btn_cancel, "继续"));
        assertEquals(activity.getColor(R.color.color_333333), assertShown(dialog, R.id.btn_ok, "退出"));
        // performClick runs the click handler synchronously, so the buffer and the showing state
        // can be checked right after.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("L", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    /** Empty title/content hidden, button texts kept, setShowLeft(false) hides left; right clicks. */
    @Test
    public void emptyPartsAndHiddenLeftThenRightClicks() {
        // Content and both button texts are never set here. Content still ends up hidden like the
        // empty title, and the right button falls back to its default text.
        new AlertDialog.Builder(activity).setTitle("").setShowLeft(false).setClickListner(listener).build();
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_custom_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_custom_content).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertShown(dialog, R.id.btn_ok, "确定");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("R", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    /**
     * Fails unless the view is visible and shows exactly the given text. It returns the text
     * colour so callers can also assert on colour.
     */
    private static int assertShown(Dialog dialog, int id, String text) {
        TextView view = dialog.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.getText().toString());
        return view.getCurrentTextColor();
    }
}

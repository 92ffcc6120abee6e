/*
 * Drives the feedback activity under Robolectric: it builds and sets up the activity, drains the
 * main looper, then edits the feedback field and watches the send button and the dialog a click
 * brings up. The field's text alone decides whether send is enabled, so the test moves it from
 * empty to whitespace to real text and back to empty. ShadowDialog records the most recent dialog,
 * which is how the sending dialog is found after the click.
 */
package com.jalvelia.excalibur.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalvelia.excalibur.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The feedback screen: send waits for real text, then shows that it is sending. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendIsEnabledOnlyForTextAndShowsTheSendingDialog() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup, so the views are in their
        // settled state before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("意见反馈", activity.toolbar.getTitle().toString());
        EditText input = activity.findViewById(R.id.et_feedback);
        ImageButton send = activity.findViewById(R.id.ib_send);

        assertFalse(send.isEnabled());
        // Whitespace alone counts as no text: the button stays disabled, and no dialog has been
        // shown at all yet.
        input.setText("   ");
        assertFalse(send.isEnabled());
        assertNull(ShadowDialog.getLatestDialog());

        input.setText("第二集没有声音");
        assertTrue(send.isEnabled());
        send.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        assertEquals("发送中...", shadowOf((ProgressDialog) dialog).getMessage().toString());

        // After a send, clearing the field disables the button again, so the enabled state keeps
        // following the text.
        input.setText("");
        assertFalse(send.isEnabled());
    }
}

/*
 * Checks AlertCommDialog on a bare Robolectric activity. The title and content set before show()
 * must appear in the dialog's layout views, and clicking OK must run the callback and close the
 * dialog. Native graphics mode makes Robolectric draw views with real Android graphics.
 */
package com.dd369.doying.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.example.doying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertCommDialogTest {

    @Test
    public void showsTextsFromItsLayoutAndOkRunsCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertCommDialog d = new AlertCommDialog(activity);
        d.setTitle("城市切换");
        d.setContent("切换到广州市?");
        // A one-element array lets the anonymous callback change a flag the test can read, because
        // a plain local boolean cannot be assigned inside it.
        final boolean[] ok = {false};
        d.setEventOk(new AlertCommDialog.OnclickOk() {
            @Override
            public void event() {
                ok[0] = true;
            }
        });
        AlertDialog dialog = d.show();
        assertEquals("城市切换", ((TextView) dialog.findViewById(R.id.comm_alert_title_text)).getText().toString());
        assertEquals("切换到广州市?", ((TextView) dialog.findViewById(R.id.comm_alert_content)).getText().toString());
        dialog.findViewById(R.id.comm_alert_ok).performClick();
        assertTrue(ok[0]);
        // OK both runs the callback and dismisses the dialog, so the dialog is no longer showing.
        assertFalse(dialog.isShowing());
    }
}

/*
 * Exercises the line-switch panel that SwitchLineMgr adds to the app activity. Line ID and the
 * Kfx, Csx and Jxx addresses are read from and written to Cocos2dxHelper storage. A radio group
 * and text fields show those values, and the OK, cancel and log buttons act on them. restart seeds
 * storage and clears the singleton so a fresh activity rebuilds the panel from the stored values.
 */
package com.prisarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sparrowkwx2dx.maijie.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SwitchLineTest extends AppHarness {
    /**
     * Clearing _INS_ is what makes the new activity build a new panel instead of reusing the one
     * bound to the old activity.
     */
    private AppActivity restart(int lineId) {
        Cocos2dxHelper.setIntegerForKey("APK::LineID", lineId);
        Cocos2dxHelper.setStringForKey("APK::LineCsxIP", "127.0.0.2");
        SwitchLineMgr._INS_ = null;
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static View view(int id) {
        return SwitchLineMgr.getView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void panelShowsStoredLineAndAddresses() {
        assertEquals(View.VISIBLE, SwitchLineMgr.getView().getVisibility());
        // With no stored line ID, no radio button is checked, and Kfx shows its default address.
        assertEquals(-1, ((RadioGroup) view(R.id.group_linecheck)).getCheckedRadioButtonId());
        assertEquals("192.168.1.156", text(R.id.etKfx));
        restart(1);
        // Line ID 1 maps to the Csx radio button.
        assertEquals(R.id.radio_csx, ((RadioGroup) view(R.id.group_linecheck)).getCheckedRadioButtonId());
        assertEquals("127.0.0.2", text(R.id.etCsx));
        assertEquals("203.0.113.56", text(R.id.etJxx));
    }

    @Test
    public void okSavesLineAndAddressesThenFinishes() {
        AppActivity app = restart(2);
        ((RadioGroup) view(R.id.group_linecheck)).check(R.id.radio_kfx);
        ((EditText) view(R.id.etKfx)).setText("127.0.0.9");
        view(R.id.btn_ok).performClick();
        // Checking Kfx saves line ID 0, and each address field is saved under its own key.
        assertEquals(0, Cocos2dxHelper.getIntegerForKey("APK::LineID", 3));
        assertEquals("127.0.0.9", Cocos2dxHelper.getStringForKey("APK::LineKfxIP", ""));
        assertEquals("127.0.0.2", Cocos2dxHelper.getStringForKey("APK::LineCsxIP", ""));
        assertFalse(app.isFinishing());
        // The activity finishes only after the main looper advances 1000 ms, not at the click.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(app.isFinishing());
        restart(2);
        ((RadioGroup) view(R.id.group_linecheck)).clearCheck();
        ((EditText) view(R.id.etJxx)).setText("127.0.0.3");
        view(R.id.btn_ok).performClick();
        // With no radio checked, OK keeps the stored line ID 2, while the edited Jxx address is
        // still saved.
        assertEquals(2, Cocos2dxHelper.getIntegerForKey("APK::LineID", 3));
        assertEquals("127.0.0.3", Cocos2dxHelper.getStringForKey("APK::LineJxxIP", ""));
    }

    @Test
    public void cancelLogPanelAndClear() {
        view(R.id.btnLeft).performClick();
        // The left and right buttons set the log panel's gravity in its FrameLayout.
        assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) view(R.id.pnlLog).getLayoutParams()).gravity);
        view(R.id.btnRight).performClick();
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) view(R.id.pnlLog).getLayoutParams()).gravity);
        SwitchLineMgr.getInstance().AddLog("one");
        SwitchLineMgr.getInstance().AddLog("two");
        // AddLog puts "\r\n" before each line, so the text starts with a line break.
        assertEquals("\r\none\r\ntwo", text(R.id.tvLog));
        view(R.id.btnClear).performClick();
        assertEquals("", text(R.id.tvLog));
        view(R.id.btn_cancel).performClick();
        // Cancel hides the panel with GONE rather than removing it.
        assertEquals(View.GONE, SwitchLineMgr.getView().getVisibility());
    }
}

/*
 * Checks three pieces of app setup. The flag-to-message table loaded from assets, the
 * application's info string, and CenterDialog's message, hidden cancel button and confirm
 * callback.
 */
package com.syremex;

import android.view.View;

import com.syremex.activity.VersionActivity;
import com.syremex.network.MsgConst;
import com.syremex.utils.CenterDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppPartsTest extends AppTestBase {

    @Test
    public void errorMessagesLoadFromAssets() {
        MsgConst.loadErrorMsg(app);
        assertEquals("请求成功", MsgConst.flagMessages.get("1"));
        assertEquals("请求失败", MsgConst.flagMessages.get("0"));
        // A key missing from the table gives null rather than a default message.
        assertEquals(null, MsgConst.flagMessages.get("code"));
    }

    @Test
    public void appInfoNamesPackageAndVersion() {
        assertEquals("com.syremex   1.0  1", ((FCBApplication) app).getAppInfo());
    }

    @Test
    public void centerDialogShowsTextAndConfirms() {
        // A one-element array lets the lambda record the click, since a captured local must be
        // effectively final.
        boolean[] confirmed = {false};
        CenterDialog dialog = new CenterDialog(Robolectric.setupActivity(VersionActivity.class), "提示", "已保存", false,
                v -> confirmed[0] = true);
        dialog.show();
        assertEquals("已保存", dialogMessage());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(confirmed[0]);
    }
}

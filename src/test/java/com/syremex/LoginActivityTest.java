/*
 * Tests the login screen's verification-code flow against the stub server, which records the last
 * code it issued for each mobile. The type extra decides where a successful login leads: type 1
 * goes on to the person entry screen and passes the type along, while type 3 only finishes. Field
 * checks must fail with a toast before any request reaches the server. A wrong code or a stopped
 * server leaves the screen open.
 */
package com.syremex;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.syremex.activity.LoginActivity;
import com.syremex.activity.TestPersonListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /**
     * Builds and starts the login screen with the given type extra.
     */
    private LoginActivity open(int type) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    @Test
    public void codeThenLoginFromCameraGoesOnToPersonEntry() throws Exception {
        LoginActivity login = open(1);
        TextView getCode = login.findViewById(R.id.tv_getverifycode);
        type(login, R.id.et_phone, "13800000001");
        getCode.performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // While the countdown runs, the get-code link stays disabled and shows the remaining
        // seconds.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        // Idling 61 seconds of fake main-looper time runs the countdown out, re-enabling the link
        // with its starting text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        // The issued code is read back from the server, the only place the test can learn it.
        type(login, R.id.et_verifycode, server.lastCode("13800000001"));
        login.findViewById(R.id.btn_confirm).performClick();
        // Login completes asynchronously, and the screen finishing marks success.
        waitUntil(login::isFinishing);
        assertEquals("13800000001", saved("mobile"));
        assertEquals(1, next(login, TestPersonListActivity.class).getIntent().getIntExtra("type", 0));
    }

    @Test
    public void loginFromRegisterLinkReturnsToMainScreen() throws Exception {
        LoginActivity login = open(3);
        type(login, R.id.et_phone, "13800000002");
        login.findViewById(R.id.tv_getverifycode).performClick();
        waitUntil(() -> server.lastCode("13800000002") != null);
        type(login, R.id.et_verifycode, server.lastCode("13800000002"));
        login.findViewById(R.id.btn_confirm).performClick();
        waitUntil(login::isFinishing);
        // Type 3 starts no further screen, so the saved login flag of 1 is the only outcome.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(1, app.getSharedPreferences("data", 0).getInt("login", 0));
    }

    @Test
    public void fieldChecksStopBeforeTheServer() {
        LoginActivity login = open(1);
        // With the phone empty, confirm refuses first; then a seven-digit number is refused by the
        // code link, and a valid number with no code is refused by confirm.
        login.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "1380000");
        login.findViewById(R.id.tv_getverifycode).performClick();
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13800000001");
        login.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // No code was ever requested, so the server has none recorded for the mobile.
        assertNull(server.lastCode("13800000001"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        LoginActivity login = open(1);
        type(login, R.id.et_phone, "13800000001");
        login.findViewById(R.id.tv_getverifycode).performClick();
        waitUntil(() -> server.lastCode("13800000001") != null);
        // Picks a six-digit string that differs from the issued code, whatever that code is.
        String wrong = server.lastCode("13800000001").equals("000000") ? "111111" : "000000";
        type(login, R.id.et_verifycode, wrong);
        login.findViewById(R.id.btn_confirm).performClick();
        // Lets pending work finish, so a login that was wrongly accepted would show before the
        // asserts run.
        settle();
        assertFalse(login.isFinishing());
        assertEquals(0, app.getSharedPreferences("data", 0).getInt("login", 0));
    }

    @Test
    public void codeRequestWithServerDownSaysTryLater() throws Exception {
        server.stop();
        LoginActivity login = open(1);
        type(login, R.id.et_phone, "13800000001");
        login.findViewById(R.id.tv_getverifycode).performClick();
        waitUntil(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed request re-enables the link instead of leaving it in countdown.
        assertTrue(login.findViewById(R.id.tv_getverifycode).isEnabled());
    }
}

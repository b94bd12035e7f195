/*
 * Tests the person entry screen shown after login, started with type 2 while logged in. A person
 * comes either from a dropdown of the mobile's two listed people or typed by hand. Confirming
 * checks the person with the server and shows the answer in the address field. A picked person
 * opens the content page at once with loginType 0. A typed person opens it one second after the
 * answer, with loginType 1 unless it matches a listed person, and a refusal shows a red message
 * with a clickable hotline and saves nothing.
 */
package com.syremex;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syremex.activity.ContentActivity;
import com.syremex.activity.TestPersonListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestPersonListActivityTest extends AppTestBase {

    private TestPersonListActivity open() throws Exception {
        loggedIn("13800000001");
        TestPersonListActivity screen = Robolectric.buildActivity(TestPersonListActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        // The dropdown button enables once the mobile's people have loaded, and opening it earlier
        // would not show them.
        waitUntil(() -> screen.findViewById(R.id.morename).isEnabled());
        return screen;
    }

    private static void type(TestPersonListActivity screen, String name, String number) {
        ((EditText) screen.findViewById(R.id.nametv)).setText(name);
        ((EditText) screen.findViewById(R.id.numbertv)).setText(number);
    }

    @Test
    public void pickFromDropdownThenConfirmSavesAndOpensPage() throws Exception {
        TestPersonListActivity screen = open();
        screen.findViewById(R.id.morename).performClick();
        // The dropdown is a popup window, reached through the application shadow rather than
        // through the activity's views.
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is p2; picking it fills the fields and fetches the address.
        shadowOf(list).performItemClick(1);
        TextView address = screen.findViewById(R.id.address);
        waitUntil(() -> "福村二组5号".equals(address.getText().toString()));
        assertEquals("李四", ((EditText) screen.findViewById(R.id.nametv)).getText().toString());

        screen.findViewById(R.id.btn_confirm).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("p2", saved("id"));
        assertEquals("110101198002022345", saved("identitycard"));
        ContentActivity page = next(screen, ContentActivity.class);
        assertEquals(2, page.getIntent().getIntExtra("type", 0));
        // A person picked from the list carries loginType 0.
        assertEquals(0, page.getIntent().getIntExtra("loginType", -1));
    }

    /** Types and confirms; the check's answer shows, and the page opens a second later. */
    private static Intent confirmTyped(TestPersonListActivity screen, String name, String number, String address) throws Exception {
        type(screen, name, number);
        screen.findViewById(R.id.btn_confirm).performClick();
        TextView shown = screen.findViewById(R.id.address);
        waitUntil(() -> address.equals(shown.getText().toString()));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void typedPersonNotInTheListWaitsASecond() throws Exception {
        Intent page = confirmTyped(open(), "王五", "110101197503033456", "福村三组8号");
        assertEquals("王五", saved("name"));
        // A typed person who is not in the list is saved and gets loginType 1.
        assertEquals(1, page.getIntExtra("loginType", -1));
    }

    @Test
    public void typedIdNumberIsCheckedWithoutRegardToCase() throws Exception {
        // The typed upper-case X still matches a listed id ending in lower-case x, so the person
        // counts as listed: the saved number keeps the list's lower case and loginType is 0.
        Intent page = confirmTyped(open(), "张三", "11010119800101123X", "福村一组1号");
        assertEquals("11010119800101123x", saved("identitycard"));
        assertEquals(0, page.getIntExtra("loginType", -1));
    }

    @Test
    public void refusalShowsHotlineThatDials() throws Exception {
        TestPersonListActivity screen = open();
        type(screen, "赵六", "110101190001010000");
        screen.findViewById(R.id.btn_confirm).performClick();
        TextView address = screen.findViewById(R.id.address);
        // The refusal text ends with the hotline number and a full stop, and it is drawn in red.
        waitUntil(() -> address.getText().toString().endsWith("13900000000。"));
        assertEquals(Color.RED, address.getCurrentTextColor());
        SpannableString text = (SpannableString) address.getText();
        // The first clickable span must cover exactly the number.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("13900000000", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        // With CALL_PHONE granted, clicking the span starts a call intent directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        spans[0].onClick(address);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000000", call.getDataString());
        settle();
        // A refused person is never saved.
        assertNull(saved("name"));
    }
}

/*
 * Starts the person list and person check screens directly by intent and checks what each one
 * saves and opens. personList logs in as a fixed mobile, waits for three rows and creates their
 * child views so tests can click them by index. Row 0 is a manual entry row with its own fields
 * and its own confirm button. confirm finds the screen's confirm button by its position under the
 * list's parent.
 */
package com.syremex;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syremex.activity.ContentActivity;
import com.syremex.activity.PersonListActivity;
import com.syremex.activity.ShowInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens that nothing in the app starts, started by intent. */
public class IntentScreensTest extends AppTestBase {

    /** The person list once the mobile's people have loaded. */
    private ListView personList() throws Exception {
        // People are loaded for this logged-in mobile, and the count of three depends on it.
        loggedIn("13800000001");
        PersonListActivity screen = Robolectric.setupActivity(PersonListActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Robolectric does not lay out list children by itself; populateItems creates them so
        // getChildAt works.
        shadowOf(list).populateItems();
        return list;
    }

    /** The manual row has a button of that id too; the screen's own comes after the list. */
    private static View confirm(ListView list) {
        // Relies on layout order: child 2 of the list's parent is the screen's button, whereas a
        // lookup by id would find the manual row's button first.
        return ((ViewGroup) list.getParent()).getChildAt(2);
    }

    @Test
    public void personListPickSavesAndOpensPage() throws Exception {
        ListView list = personList();
        PersonListActivity screen = (PersonListActivity) list.getContext();
        View confirm = confirm(list);
        // Nothing is chosen yet, so confirm starts disabled and enables only after a row is
        // picked.
        assertFalse(confirm.isEnabled());
        list.getChildAt(2).performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // Row 2 is person p2, and confirming saves its id and name before opening the content
        // page.
        assertEquals("p2", saved("id"));
        assertEquals("李四", saved("name"));
        next(screen, ContentActivity.class);
    }

    @Test
    public void personListTypedPersonStaysChosenWhenItsFieldIsTapped() throws Exception {
        ListView list = personList();
        View manual = list.getChildAt(0);
        ((EditText) manual.findViewById(R.id.nametv)).setText("王五");
        ((EditText) manual.findViewById(R.id.numbertv)).setText("110101197503033456");
        manual.findViewById(R.id.btn_confirm).performClick();
        TextView address = manual.findViewById(R.id.address);
        // Confirming the manual row checks the typed person with the server, and the shown address
        // marks the answer.
        waitUntil(() -> "福村三组8号".equals(address.getText().toString()));
        list.getChildAt(2).performClick();
        // Picking row 2 and then tapping the manual name field switches the choice back to the
        // typed person, so p3 is saved, not p2.
        manual.findViewById(R.id.nametv).performClick();
        assertTrue(confirm(list).isEnabled());
        confirm(list).performClick();
        assertEquals("p3", saved("id"));
        assertEquals("王五", saved("name"));
    }

    @Test
    public void showInfoChecksPersonThenOpensPage() throws Exception {
        ShowInfoActivity screen = Robolectric.buildActivity(ShowInfoActivity.class, new Intent().putExtra("type", 2)
                .putExtra("name", "王五").putExtra("identitycard", "110101197503033456")).setup().get();
        screen.findViewById(R.id.btn_confirm).performClick();
        TextView address = screen.findViewById(R.id.address);
        waitUntil(() -> "福村三组8号".equals(address.getText().toString()));
        assertEquals("p3", saved("id"));
        // The content page opens only after a delay; one second of main-looper time lets it start,
        // carrying the type extra 2 through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, next(screen, ContentActivity.class).getIntent().getIntExtra("type", 0));
    }
}

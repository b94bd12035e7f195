/*
 * Checks the main screen's title, the register link that shows only while logged out, and the
 * unread-message badge. badge logs in, saves person p1 and expects the badge to read 2. Each badge
 * test then marks the messages read by requesting a page and closes another screen, and expects
 * the main screen to refresh and hide the badge.
 */
package com.syremex;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syremex.activity.ContentActivity;
import com.syremex.activity.FCBContentActivity;
import com.syremex.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTitleAndRegisterLinkWhileLoggedOut() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("福村宝", ((TextView) main.findViewById(R.id.titlebar_title)).getText().toString());
        // While logged out, the register link shows and the badge stays hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.registertv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.notice_number_tv).getVisibility());
    }

    /** The main screen of a logged-in user whose saved person has two unread messages. */
    private TextView badge() throws Exception {
        loggedIn("13800000001");
        personSaved("张三", "p1", "11010119800101123x");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.registertv).getVisibility());
        TextView badge = main.findViewById(R.id.notice_number_tv);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        return badge;
    }

    @Test
    public void badgeHidesWhenReadHelpPageCloses() throws Exception {
        TextView badge = badge();
        ActivityController<ContentActivity> help = Robolectric.buildActivity(ContentActivity.class,
                new Intent().putExtra("type", 2)).setup();
        // Requests the url the help page loaded, which is expected to mark the messages read on
        // the server before the page is destroyed.
        page(shadowOf((WebView) help.get().findViewById(R.id.webview)).getLastLoadedUrl());
        help.destroy();
        waitUntil(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void badgeRefreshesWhenContentListCloses() throws Exception {
        TextView badge = badge();
        // Requests p1's message url directly to mark the messages read; creating and then
        // destroying the content list is what should trigger the refresh.
        page("http://" + server.address() + "/home/help/message?id=p1");
        Robolectric.buildActivity(FCBContentActivity.class).setup().destroy();
        waitUntil(() -> badge.getVisibility() == View.GONE);
    }
}

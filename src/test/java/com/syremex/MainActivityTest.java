package com.syremex;

import android.view.View;
import android.widget.TextView;

import com.syremex.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTitleAndRegisterLinkWhileLoggedOut() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("福村宝", ((TextView) main.findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.registertv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.notice_number_tv).getVisibility());
    }

    @Test
    public void badgeCountsUnreadMessagesOfSavedPerson() throws Exception {
        loggedIn("13800000001");
        personSaved("张三", "p1", "11010119800101123x");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView badge = main.findViewById(R.id.notice_number_tv);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.registertv).getVisibility());
    }
}

/*
 * Drives the content list screen and the screens its entries open, inside Robolectric, against the
 * stub server held by the base class. The list test clicks each of the five rows in turn and
 * checks which activity each one starts. The fourth row is expected to start nothing and show a
 * dialog instead. Other tests start the page, video and image viewers directly with a url extra.
 * The version screen's update check runs against the stock data file and against a copy edited to
 * report the installed version, with checkVersion shared by both version tests.
 */
package com.syremex;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;
import android.widget.ImageView;

import com.syremex.activity.FCBContentActivity;
import com.syremex.activity.ImageActivity;
import com.syremex.activity.VersionActivity;
import com.syremex.activity.VideoActivity;
import com.syremex.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FCBContentActivityTest extends AppTestBase {

    /**
     * Static so the lambdas in the tests can call it with the captured screen.
     */
    private static ListView list(FCBContentActivity screen) {
        return screen.findViewById(R.id.listview);
    }

    @Test
    public void listOpensEachKindOfItem() throws Exception {
        FCBContentActivity screen = Robolectric.setupActivity(FCBContentActivity.class);
        ListView list = list(screen);
        // Rows arrive from the server asynchronously, so clicks made before the adapter reaches
        // five would miss rows.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        // Expected target for each row position, where null marks the row that opens nothing;
        // index 4 is the version row, whose title is checked after the loop.
        Class<?>[] opens = {VideoActivity.class, WebviewActivity.class, ImageActivity.class, null, VersionActivity.class};
        for (int i = 0; i < opens.length; i++) {
            shadowOf(list).performItemClick(i);
            // getNextStartedActivity consumes the intent it returns, so each pass sees only what
            // its own click started.
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (opens[i] == null) {
                assertEquals(null, started);
                assertEquals("暂不支持此功能", dialogMessage());
            } else {
                assertEquals(opens[i].getName(), started.getComponent().getClassName());
            }
        }
        // Builds row 4's view from the adapter rather than reading a list child, which need not
        // exist without layout.
        assertEquals("版本信息", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void listWithServerDownOffersVersionOnly() throws Exception {
        // With the server stopped before the screen starts, only one row remains: the one needing
        // no server data.
        server.stop();
        FCBContentActivity screen = Robolectric.setupActivity(FCBContentActivity.class);
        waitUntil(() -> list(screen).getAdapter().getCount() == 1);
    }

    @Test
    public void pageVideoAndImageShowTheirUrl() throws Exception {
        // Files are served under /files/ on the stub server, and the same base is used to compare
        // what each viewer loaded.
        String base = "http://" + server.address() + "/files/";
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("url", base + "notice.html")).setup().get();
        assertEquals(base + "notice.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The title bar's back button must finish the page.
        page.findViewById(R.id.titlebar_back).performClick();
        assertTrue(page.isFinishing());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("url", base + "policy.mp4")).setup().get();
        assertEquals(base + "policy.mp4", shadowOf((VideoView) video.findViewById(R.id.videoview)).getVideoPath());

        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, new Intent().putExtra("url", base + "poster.png")).setup().get();
        ImageView view = image.findViewById(R.id.image);
        // The image is fetched asynchronously, and a drawable appearing is the sign that it
        // loaded.
        waitUntil(() -> view.getDrawable() != null);
    }

    /**
     * Opens the version screen, checks the installed version label, then taps the check row and
     * waits for non-empty result text; callers assert what that text says.
     */
    private VersionActivity checkVersion() throws Exception {
        VersionActivity screen = Robolectric.setupActivity(VersionActivity.class);
        assertEquals("当前版本 1.0", ((TextView) screen.findViewById(R.id.versiontv)).getText().toString());
        screen.findViewById(R.id.check_update_layout).performClick();
        TextView result = screen.findViewById(R.id.checkresulttv);
        waitUntil(() -> result.getText().length() > 0);
        return screen;
    }

    @Test
    public void newerVersionOffersUpdateAddress() throws Exception {
        VersionActivity screen = checkVersion();
        // The stock data reports 1.1, newer than the installed 1.0, so the result shows 1.1 and a
        // dialog asks the user to update.
        assertEquals("1.1", ((TextView) screen.findViewById(R.id.checkresulttv)).getText().toString());
        assertEquals("请更新至最新版本!", dialogMessage());
        // The dialog's update button starts a VIEW intent at the server's update page.
        click(screen, "更新");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://" + server.address() + "/files/update.html", browser.getDataString());
    }

    @Test
    public void sameVersionIsLatest() throws Exception {
        // Copies the stock data into a temp folder with the version line set to 1.0 and the
        // house.png photo row removed, then serves that folder, so the check finds the installed
        // version current.
        File dir = Files.createTempDirectory("server").toFile();
        String data = new String(Files.readAllBytes(new File("stubs/server/data.txt").toPath()), "UTF-8");
        Files.write(new File(dir, "data.txt").toPath(), data.replace("version\t1.1", "version\t1.0").replace("photo\t102\thouse.png\n", "").getBytes("UTF-8"));
        restartServer(dir);
        VersionActivity screen = checkVersion();
        assertEquals("已是最新版本", ((TextView) screen.findViewById(R.id.checkresulttv)).getText().toString());
    }
}

/*
 * Drives ContentActivity with a logged-in user and a saved person. The tests cover the signed URL
 * it loads, title-bar texts that follow the page title, the back and exit flows, link routing,
 * call and camera permissions, and the photo pick, scale and upload path. Helpers reach the
 * WebView's shadow and the JavaScript object registered as "back", so tests call the bridge as
 * page script would.
 */
package com.syremex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.syremex.activity.ContentActivity;
import com.syremex.activity.ShowImageActivity;
import com.syremex.activity.TestPersonListActivity;
import com.syremex.utils.FileUtils;
import com.syremex.utils.MD5;
import com.syremex.utils.WebviewUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentActivityTest extends AppTestBase {

    /**
     * Login and person data are stored before build, because setup() runs onCreate, which shows
     * the saved name.
     */
    private ContentActivity open(int type, int loginType) {
        loggedIn("13800000001");
        personSaved("张三", "p1", "11010119800101123x");
        return Robolectric.buildActivity(ContentActivity.class,
                new Intent().putExtra("type", type).putExtra("loginType", loginType)).setup().get();
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    private static WebviewUtils bridge(Activity page) {
        return (WebviewUtils) web(page).getJavascriptInterface("back");
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void title(Activity page, String title) {
        bridge(page).setWebpageTitle(title);
        // The looper is advanced 20 ms so work the bridge queued on the main thread runs before
        // the title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void photoPageOpensSignedUrlOfSavedPerson() throws Exception {
        ContentActivity page = open(1, 0);
        String url = web(page).getLastLoadedUrl();
        // Requires the server address, the photo path, a sign of word characters and percent
        // escapes, a ten-digit time, and the saved id.
        assertTrue(url, url.matches("http://" + server.address() + "/home/photo/index\\?sign=[\\w%]+&time=\\d{10}&id=p1"));
        // The sign reaches the server whole: ID number, then md5 of name and time.
        String sign = new String(Base64.decode(Uri.parse(url).getQueryParameter("sign"), Base64.DEFAULT), "UTF-8");
        // Only a prefix is compared, so anything the sign carries after the hash is not checked.
        assertTrue(sign.startsWith("11010119800101123x" + MD5.md5("张三" + Uri.parse(url).getQueryParameter("time"))));
        assertEquals("拍一拍", text(page, R.id.titlebar_title));
        assertEquals("张三", text(page, R.id.titlebar_username));
        String html = page(url);
        // The served page holds the same openCamera call that pick reproduces below.
        assertTrue(html, html.contains("back.openCamera(1,'101',2,2)"));
        title(page, "房屋照片");
        assertEquals("房屋照片", text(page, R.id.titlebar_title));
    }

    @Test
    public void photoPageBackAsksUntilUploadedThenLeaves() {
        ContentActivity page = open(1, 1);
        page.findViewById(R.id.titlebar_back).performClick();
        // With loginType 1 and nothing uploaded, back asks for confirmation instead of finishing.
        assertEquals("您的信息未上传,确定要返回首页吗?", dialogMessage());
        assertFalse(page.isFinishing());
        // A page title of "上传成功" marks the upload as done. After it, back finishes the page and
        // the saved name becomes an empty string.
        title(page, "上传成功");
        page.findViewById(R.id.titlebar_back).performClick();
        assertTrue(page.isFinishing());
        assertEquals("", saved("name"));
    }

    @Test
    public void helpPageBackGoesBackInPageThenHome() {
        ContentActivity page = open(2, 0);
        assertEquals("补助信息", text(page, R.id.titlebar_title));
        title(page, "消息详情");
        // A title other than the page's own changes the back label to "返回"; the page's own title
        // restores "首页".
        assertEquals("返回", text(page, R.id.back_text));
        // When the WebView reports history, back navigates within the page and then reloads once,
        // instead of leaving.
        web(page).setCanGoBack(true);
        page.findViewById(R.id.titlebar_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, web(page).getGoBackInvocations());
        assertEquals(1, web(page).getReloadInvocations());
        title(page, "补助信息");
        assertEquals("首页", text(page, R.id.back_text));
        page.findViewById(R.id.titlebar_back).performClick();
        assertTrue(page.isFinishing());
        // Leaving this page keeps the saved person, unlike leaving the photo page after an upload.
        assertEquals("张三", saved("name"));
    }

    @Test
    public void bridgeOpensPhotoShowsAlertAndGoesHome() {
        ContentActivity page = open(1, 0);
        bridge(page).reUpload("r9", "http://example/r9.jpg", 1);
        // reUpload starts ShowImageActivity for a result, passing the record id as pk_phrec and
        // the flag as candel.
        ShadowActivity.IntentForResult image = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ShowImageActivity.class.getName(), image.intent.getComponent().getClassName());
        assertEquals("r9", image.intent.getStringExtra("pk_phrec"));
        assertEquals(1, image.intent.getIntExtra("candel", -1));
        bridge(page).showAlert("请先上传户口本照片");
        assertEquals("请先上传户口本照片", dialogMessage());
        bridge(page).backToHomepage();
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyBackendLinksLoadInTheBridgedPage() {
        ContentActivity page = open(2, 0);
        WebView view = page.findViewById(R.id.webview);
        String own = "http://" + server.address() + "/home/help/message?id=p1";
        // Links to the server's own address load in the same view and are reported as handled.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, own));
        assertEquals(own, web(page).getLastLoadedUrl());
        // Other hosts are also reported as handled, but the view's URL stays the same and an
        // ACTION_VIEW intent is started instead.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.org/news"));
        assertEquals(own, web(page).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/news", browser.getDataString());
    }

    /** Denied once before: the rationale shows and the permission is asked for again. */
    @Test
    public void telLinkDialsAfterPermission() {
        ContentActivity page = open(2, 0);
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        WebView view = page.findViewById(R.id.webview);
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "tel:13900000000"));
        // Request code 1 is the phone permission; granting it with that code places the call.
        assertEquals(1, shadowOf(page).getLastRequestedPermission().requestCode);
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000000", call.getDataString());
    }

    @Test
    public void exitForgetsPersonAndReturnsToEntry() {
        ContentActivity page = open(2, 0);
        page.findViewById(R.id.titlebar_exit).performClick();
        assertEquals("确定要退出张三的登录状态吗?", dialogMessage());
        click(page, "确定");
        // Confirming clears the saved name and opens the person list with type 2, the type this
        // page was opened with.
        assertEquals("", saved("name"));
        assertEquals(2, next(page, TestPersonListActivity.class).getIntent().getIntExtra("type", 0));
    }

    /** Chooses 从相册中选择 in the sheet that the page's openCamera shows, and returns paths. */
    private static void pick(ContentActivity page, String... paths) {
        // Storage reading is granted first, so choosing from the album goes straight to the
        // picker.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge(page).openCamera(1, "101", 2, 2);
        click(page, "从相册中选择");
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        // The picker is started for a result with code 1111 and a limit of 2, and paths come back
        // under SELECTED_PHOTOS.
        assertEquals(1111, picker.requestCode);
        assertEquals(2, picker.intent.getIntExtra("MAX_COUNT", 0));
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(paths))));
    }

    @Test
    public void pickedPhotosAreScaledUploadedAndPageReloads() throws Exception {
        ContentActivity page = open(1, 0);
        // Photos of both orientations check that the aspect ratio is kept with the longer side
        // capped at 1000: 2000x1000 becomes 1000x500, and 1000x3000 becomes 333x1000.
        pick(page, photo("wide.jpg", 2000, 1000), photo("tall.jpg", 1000, 3000));
        // The upload answer arrives asynchronously, so the test polls until the page has reloaded
        // once.
        waitUntil(() -> web(page).getReloadInvocations() == 1);
        String html = page(web(page).getLastLoadedUrl());
        // The reloaded page shows two of two photos and a reUpload link for the second stored
        // record.
        assertTrue(html, html.contains("2/2") && html.contains("back.reUpload('r3','http://" + server.address() + "/uploads/r3.jpg',0)"));
        assertEquals("1000x500", imageSize("/uploads/r2.jpg"));
        assertEquals("333x1000", imageSize("/uploads/r3.jpg"));
        // The temporary image folder is gone once the upload has finished.
        assertFalse(new File(FileUtils.path + FileUtils.tempParentFile).exists());
    }

    @Test
    public void failedUploadSaysSo() throws Exception {
        ContentActivity page = open(1, 0);
        // With the server stopped, the upload fails, the dialog says "上传失败", and the page does not
        // reload.
        server.stop();
        pick(page, photo("small.jpg", 800, 600));
        waitUntil(() -> "上传失败".equals(dialogMessage()));
        assertEquals(0, web(page).getReloadInvocations());
    }

    @Test
    public void cameraDeniedOnceIsAskedForAgain() {
        ContentActivity page = open(1, 0);
        // When a rationale is due, tapping "拍照" requests the camera with code 2 and shows a toast.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        bridge(page).openCamera(1, "101", 2, 2);
        click(page, "拍照");
        assertEquals(2, shadowOf(page).getLastRequestedPermission().requestCode);
        assertEquals("拍照需要相机权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sheetCancelStartsNothing() {
        ContentActivity page = open(1, 0);
        bridge(page).openCamera(1, "101", 2, 2);
        // Cancel closes the sheet, so no visible "拍照" button remains and no activity is started.
        click(page, "取消");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(click(page.getWindow().getDecorView(), "拍照"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}

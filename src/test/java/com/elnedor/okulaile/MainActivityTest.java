package com.elnedor.okulaile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;
import com.elnedor.okulaile.Helpers.SuWebViewBuilder;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String BASE = "https://demo.schoolapp.example";
    MainActivity activity;
    WebView webView;
    WebViewClient client;

    private static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> start(String path) {
        app().SetStringData("oaBaseUrl", BASE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("url", path)).setup();
        idle();
        activity = controller.get();
        webView = activity.findViewById(R.id.sosyal_webView);
        client = shadowOf(webView).getWebViewClient();
        return controller;
    }

    private String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    // The menu the action bar would create (Robolectric's action bar creates none).
    private Menu createOptionsMenu() {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    // "requestCode target extra" of the next screen started from an activity.
    private static String nextStarted(Activity from, String extra) {
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Intent intent = started.intent;
        String target = intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName().replaceAll(".*\\.", "");
        return started.requestCode + " " + target + (extra == null ? "" : " " + intent.getExtras().get(extra));
    }

    @Test
    public void startLoadsWallWithHeaders() {
        start(null);
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        System.out.println("WebView loaded: " + lastLoaded() + " " + headers);

        assertEquals(BASE + "/duvar", lastLoaded());
        assertEquals(Map.of("su-platform", "android", "su-tablet", "false", "vup", "1", "app-version", "7"), headers);

        start("/sube/5");
        assertEquals(BASE + "/sube/5", lastLoaded());
    }

    @Test
    public void startWithoutBaseUrlOpensLogon() {
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("-1 Logon2Activity", nextStarted(started, null));
        assertTrue(started.isFinishing());
    }

    @Test
    public void logonStoresAddressAndOpensMainRefusingEmpty() {
        Logon2Activity logon = Robolectric.setupActivity(Logon2Activity.class);
        View button = logon.findViewById(R.id.logon_button);

        button.performClick();
        assertEquals(logon.getString(R.string.logon_url_empty), ShadowToast.getTextOfLatestToast());
        assertNull(app().getBaseOkulAileUrl());
        assertFalse(logon.isFinishing());

        ((EditText) logon.findViewById(R.id.logon_url)).setText("demo.schoolapp.example");
        button.performClick();
        assertEquals(BASE, app().getBaseOkulAileUrl());
        assertEquals("-1 MainActivity", nextStarted(logon, null));
        assertTrue(logon.isFinishing());
    }

    @Test
    public void linksAreRouted() {
        start(null);
        String[][] routes = {
                {BASE + "/logon", null, "-1 Logon2Activity"},
                {"https://pay.schoolapp.example/odeme", null, "-1 https://pay.schoolapp.example/odeme"},
                {"https://crm.customer-portal.example/form", null, "-1 https://crm.customer-portal.example/form"},
                {BASE + "/picture/1.jpg", "pictureUrl", "-1 GalleryImageActivity " + BASE + "/picture/1.jpg"},
                {BASE + "/sube/3/yalbum/9", "gallery_url", "-1 ImageGallery " + BASE + "/sube/3/yalbum/9"},
                {BASE + "/sube/3/yalbum/9?showUpload=true", "gallery_url", "222 ImageGallery " + BASE + "/sube/3/yalbum/9?showUpload=true"},
                {BASE + "/sube/3?action=videoupload&subeId=3", "subeId", "-1 VideoActivity 3"},
        };
        for (String[] route : routes) {
            assertTrue(client.shouldOverrideUrlLoading(webView, route[0]));
            assertEquals(route[0], route[2], nextStarted(activity, route[1]));
        }

        CookieManager.getInstance().setCookie(BASE, "auth=1");
        Menu menu = createOptionsMenu();
        menu.findItem(R.id.action_back).setVisible(true);
        activity.setTitle("Albüm");
        client.shouldOverrideUrlLoading(webView, BASE + "/logon");
        assertEquals(BASE + "/logon", lastLoaded());
        assertEquals("7", shadowOf(webView).getLastAdditionalHttpHeaders().get("app-version"));
        assertFalse(menu.findItem(R.id.action_back).isVisible());
        assertEquals(activity.getString(R.string.app_title), activity.getTitle().toString());

        client.shouldOverrideUrlLoading(webView, BASE + "/duvar?reset=ck");
        assertEquals(activity.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("-1 Logon2Activity 1", nextStarted(activity, "fragmentIndex"));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "com.elnedor.okulaile.Helpers") // its System.currentTimeMillis follows the looper's clock
    public void pageLifecycle() {
        start(null);
        PullToRefreshLayout refreshLayout = activity.findViewById(R.id.ptr_layout);

        client.onPageStarted(webView, BASE + "/duyuru", null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(refreshLayout.isRefreshing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(refreshLayout.isRefreshing());
        client.onPageFinished(webView, BASE + "/duyuru");
        assertFalse(refreshLayout.isRefreshing());

        client.shouldOverrideUrlLoading(webView, BASE + "/duyuru");
        activity.suWebViewBuilder.GoBack();
        client.onPageStarted(webView, BASE + "/duvar", null);
        assertEquals(BASE + "/duvar", lastLoaded());

        client.onPageStarted(webView, "https://other.example/sayfa", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("-1 https://other.example/sayfa", nextStarted(activity, null));
    }

    /** The device's media provider, which Android asks to scan the capture file when the chooser starts. */
    public static class MediaScanProvider extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Uri[] chooseFile(int resultCode, Intent data) {
        AtomicReference<Uri[]> received = new AtomicReference<>(new Uri[0]);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::set, null);
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SuWebViewBuilder.FILECHOOSER_RESULTCODE, chooser.requestCode);
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
        return received.get();
    }

    @Test
    public void fileChooserHandsPickedCapturedOrNoFileToPage() {
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        start(null);
        Uri picked = Uri.parse("content://media/external/images/1");

        assertArrayEquals(new Uri[]{picked}, chooseFile(Activity.RESULT_OK, new Intent().setData(picked)));
        Uri[] captured = chooseFile(Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{activity.suWebViewBuilder.mCapturedImageURI}, captured);
        assertNull(chooseFile(Activity.RESULT_CANCELED, null));

        shadowOf(app()).checkActivities(true);
        AtomicReference<Uri[]> failed = new AtomicReference<>(new Uri[0]);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, failed::set, null);
        assertNull(failed.get());
    }

    @Test
    public void backKeyGoesBackAndGalleryResultReloads() {
        start(null);
        shadowOf(webView).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        client.shouldOverrideUrlLoading(webView, BASE + "/sube/3/yalbum/9?showUpload=true");
        IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        String current = webView.getUrl();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertEquals(current, lastLoaded());
    }

    @Test
    public void offlinePageUntilConnectionReturns() {
        ConnectivityManager connectivityManager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = start(null);
        assertEquals("file:///android_asset/offline.html", lastLoaded());

        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller.pause().resume();
        assertEquals(BASE + "/duvar", lastLoaded());
    }

    @Test
    public void notificationsItemShowsCountAndLoadsNotifications() {
        start(null);
        activity.setNotifCount(3);
        assertEquals("Bildirimler (3)", createOptionsMenu().findItem(R.id.action_notifications).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_notifications);
        assertEquals(BASE + "/notification", lastLoaded());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Bildirimler (0)", createOptionsMenu().findItem(R.id.action_notifications).getTitle().toString());
    }

    @Test
    public void removeCookieSyncForgetsSiteAndCookie() {
        start(null);
        CookieManager.getInstance().setCookie(BASE, "auth=abc");
        assertEquals("abc", app().getOkulAileAuthCookie().getValue());

        activity.suWebViewBuilder.RemoveCookieSync();
        assertNull(app().getBaseOkulAileUrl());
        assertNull(app().getOkulAileAuthCookie());
    }

    private AlertDialog updateDialogFor(MockWebServer server, String versions) throws Exception {
        ShadowAlertDialog.reset();
        server.enqueue(new MockResponse().setBody("{\"android\":{\"" + BuildConfig.APPLICATION_ID + "\":" + versions + "}}"));
        start(null);
        server.takeRequest(5, TimeUnit.SECONDS);
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateCheckShowsDialogByVersion() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getLoopbackAddress(), 80);
        try {
            assertNull(updateDialogFor(server, "{\"version\":7,\"minversion\":1}"));

            AlertDialog optional = updateDialogFor(server, "{\"version\":8,\"minversion\":7}");
            assertEquals(app().getString(R.string.update_dialog_title), shadowOf(optional).getTitle().toString());
            assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

            AlertDialog force = updateDialogFor(server, "{\"version\":9,\"minversion\":8}");
            assertEquals(app().getString(R.string.forceupdate_dialog_title), shadowOf(force).getTitle().toString());
            assertEquals(View.GONE, force.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            force.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("-1 market://details?id=" + BuildConfig.APPLICATION_ID, nextStarted(activity, null));
        } finally {
            server.shutdown();
        }
    }
}

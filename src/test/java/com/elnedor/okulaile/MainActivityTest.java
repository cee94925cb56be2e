package com.elnedor.okulaile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;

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
import org.robolectric.shadows.ShadowWebView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String BASE = "https://demo.schoolapp.example";

    private MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    private ActivityController<MainActivity> start(String path) {
        app().SetStringData("oaBaseUrl", BASE);
        Intent intent = new Intent(app(), MainActivity.class).putExtra("url", path);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.sosyal_webView);
    }

    private static ShadowWebView shadowWebView(Activity activity) {
        return shadowOf(webView(activity));
    }

    private static Menu createOptionsMenu(MainActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String nextStarted(Activity activity, int requestCode, String extra) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent intent = started.intent;
        String target = intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
        return extra == null ? target : target + " " + intent.getExtras().get(extra);
    }

    @Test
    public void startLoadsWallWithHeaders() {
        ShadowWebView webView = shadowWebView(start(null).get());
        System.out.println("WebView loaded: " + webView.getLastLoadedUrl() + " " + webView.getLastAdditionalHttpHeaders());

        assertEquals(BASE + "/duvar", webView.getLastLoadedUrl());
        Map<String, String> headers = webView.getLastAdditionalHttpHeaders();
        assertEquals("android", headers.get("su-platform"));
        assertEquals("false", headers.get("su-tablet"));
        assertEquals("1", headers.get("vup"));
        assertEquals("7", headers.get("app-version"));

        assertEquals(BASE + "/sube/5", shadowWebView(start("/sube/5").get()).getLastLoadedUrl());
    }

    @Test
    public void startWithoutBaseUrlOpensLogon() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Logon2Activity.class.getName(), nextStarted(activity, -1, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logonStoresAddressAndOpensMain() {
        Logon2Activity activity = Robolectric.setupActivity(Logon2Activity.class);
        View button = activity.findViewById(R.id.logon_button);

        button.performClick();
        assertEquals(activity.getString(R.string.logon_url_empty), ShadowToast.getTextOfLatestToast());
        assertNull(app().getBaseOkulAileUrl());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.logon_url)).setText("demo.schoolapp.example");
        button.performClick();
        assertEquals(BASE, app().getBaseOkulAileUrl());
        assertEquals(MainActivity.class.getName(), nextStarted(activity, -1, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksAreRouted() {
        MainActivity activity = start(null).get();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, BASE + "/logon"));
        assertEquals(Logon2Activity.class.getName(), nextStarted(activity, -1, null));

        client.shouldOverrideUrlLoading(webView, "https://pay.schoolapp.example/odeme");
        assertEquals("https://pay.schoolapp.example/odeme", nextStarted(activity, -1, null));
        client.shouldOverrideUrlLoading(webView, "https://crm.customer-portal.example/form");
        assertEquals("https://crm.customer-portal.example/form", nextStarted(activity, -1, null));

        client.shouldOverrideUrlLoading(webView, BASE + "/picture/1.jpg");
        assertEquals(GalleryImageActivity.class.getName() + " " + BASE + "/picture/1.jpg", nextStarted(activity, -1, "pictureUrl"));

        client.shouldOverrideUrlLoading(webView, BASE + "/sube/3/yalbum/9");
        assertEquals(ImageGallery.class.getName() + " " + BASE + "/sube/3/yalbum/9", nextStarted(activity, -1, "gallery_url"));
        client.shouldOverrideUrlLoading(webView, BASE + "/sube/3/yalbum/9?showUpload=true");
        assertEquals(ImageGallery.class.getName() + " " + BASE + "/sube/3/yalbum/9?showUpload=true", nextStarted(activity, 222, "gallery_url"));

        client.shouldOverrideUrlLoading(webView, BASE + "/sube/3?action=videoupload&subeId=3");
        assertEquals("com.elnedor.video.Activities.VideoActivity 3", nextStarted(activity, -1, "subeId"));

        CookieManager.getInstance().setCookie(BASE, "auth=1");
        Menu menu = createOptionsMenu(activity);
        menu.findItem(R.id.action_back).setVisible(true);
        activity.setTitle("Albüm");
        client.shouldOverrideUrlLoading(webView, BASE + "/logon");
        assertEquals(BASE + "/logon", shadowOf(webView).getLastLoadedUrl());
        assertEquals("7", shadowOf(webView).getLastAdditionalHttpHeaders().get("app-version"));
        assertFalse(menu.findItem(R.id.action_back).isVisible());
        assertEquals(activity.getString(R.string.app_title), activity.getTitle().toString());

        client.shouldOverrideUrlLoading(webView, BASE + "/duvar?reset=ck");
        assertEquals(activity.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(Logon2Activity.class.getName() + " 1", nextStarted(activity, -1, "fragmentIndex"));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "com.elnedor.okulaile.Helpers")
    public void pageLifecycle() {
        MainActivity activity = start(null).get();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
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
        assertEquals(BASE + "/duvar", shadowOf(webView).getLastLoadedUrl());

        client.onPageStarted(webView, "https://other.example/sayfa", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://other.example/sayfa", nextStarted(activity, -1, null));
    }

    @Test
    public void fileChooserHandsResultToPage() {
        MainActivity activity = start(null).get();
        AtomicReference<Uri[]> received = new AtomicReference<>();
        ValueCallback<Uri[]> callback = received::set;
        Uri picked = Uri.parse("content://media/external/images/1");

        Intent[] results = {new Intent().setData(picked), null, null};
        int[] resultCodes = {Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED};
        for (int i = 0; i < results.length; i++) {
            shadowWebView(activity).getWebChromeClient().onShowFileChooser(webView(activity), callback, null);
            IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(2888, chooser.requestCode);
            assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
            received.set(new Uri[0]);
            shadowOf(activity).receiveResult(chooser.intent, resultCodes[i], results[i]);
            results[i] = null;
            if (i == 0)
                assertArrayEquals(new Uri[]{picked}, received.get());
            else if (i == 1)
                assertArrayEquals(new Uri[]{activity.suWebViewBuilder.mCapturedImageURI}, received.get());
            else
                assertNull(received.get());
        }
    }

    @Test
    public void backKeyGoesBackAndGalleryResultReloads() {
        MainActivity activity = start(null).get();
        WebView webView = webView(activity);
        ShadowWebView shadowWebView = shadowOf(webView);

        shadowWebView.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowWebView.getGoBackInvocations());

        shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, BASE + "/sube/3/yalbum/9?showUpload=true");
        IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        String current = webView.getUrl();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, null);
        assertTrue(shadowWebView.wasClearCacheCalled());
        assertEquals(current, shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void offlinePageUntilConnectionReturns() {
        ConnectivityManager connectivityManager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = start(null);
        assertEquals("file:///android_asset/offline.html", shadowWebView(controller.get()).getLastLoadedUrl());

        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller.pause().resume();
        assertEquals(BASE + "/duvar", shadowWebView(controller.get()).getLastLoadedUrl());
    }

    @Test
    public void notificationsItemShowsCountAndLoadsNotifications() {
        MainActivity activity = start(null).get();
        activity.setNotifCount(3);
        assertEquals("Bildirimler (3)", createOptionsMenu(activity).findItem(R.id.action_notifications).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_notifications);
        assertEquals(BASE + "/notification", shadowWebView(activity).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Bildirimler (0)", createOptionsMenu(activity).findItem(R.id.action_notifications).getTitle().toString());
    }

    @Test
    public void removeCookieSyncForgetsSiteAndCookie() {
        MainActivity activity = start(null).get();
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
            shadowOf(Looper.getMainLooper()).idle();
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
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, shadowOf(app()).getNextStartedActivity().getDataString());
        } finally {
            server.shutdown();
        }
    }
}

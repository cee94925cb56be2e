/*
 * Wraps the activity's WebView that shows the school site. The constructor finds the view and the
 * pull-to-refresh layout, builds the extra request headers, loads the start page, and installs the
 * two client classes. SuWebViewClient routes each followed link to one of three places: a native
 * activity (logon, picture, gallery, video upload), the external browser, or back into the WebView
 * with the same headers. onPageStarted also asks the user before leaving the base host.
 * PageLoadBegin and PageLoadFinished share the flags that decide when the refresh spinner appears.
 * All file-chooser hooks funnel into one chooser, whose result reaches the stored callbacks
 * through the activity.
 */
package com.elnedor.okulaile.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;
import com.elnedor.gallery.helpers.UriHelpers;
import com.elnedor.okulaile.BuildConfig;
import com.elnedor.okulaile.GalleryImageActivity;
import com.elnedor.okulaile.ImageGallery;
import com.elnedor.okulaile.Logon2Activity;
import com.elnedor.okulaile.MainActivity;
import com.elnedor.okulaile.MainApplication;
import com.elnedor.okulaile.R;
import com.elnedor.video.Activities.VideoActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.cookie.Cookie;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class SuWebViewBuilder {
    WebView _suWebView;
    String _pageLoadingMessage;
    private String _baseUrl;
    Activity _activity;
    public boolean _isAndroidEmulator;
    MainApplication _mainApplication;
    boolean _sys_bool_app;
    /**
     * Extra HTTP headers sent with every site load; javascript:, offline-page and confirmed
     * external loads go without them.
     */
    Map<String, String> headerParameters;
    ElneDorLoggerHelpers _elneDorLoggerHelpers;
    /**
     * Assigned from outside; while it is null, resetActionBarIcons and subMenuDecorate skip all
     * menu work.
     */
    public Menu menu;
    public PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Output file handed to the camera intent; public so the result handler can find the photo,
     * and replaced each time the chooser opens.
     */
    public Uri mCapturedImageURI = null;
    /**
     * Set by GoBack and cleared by the next onPageStarted, whatever page that is.
     */
    boolean webViewGoBack = false;
    /**
     * Hosts that may load inside the WebView in onPageStarted even though they differ from the
     * base host.
     */
    private List<String> specialDomains = Arrays.asList("pay.schoolapp.example", "pay.engine-host.example", "crm.customer-portal.example");
    /**
     * These three flags are shared by PageLoadBegin's poller and PageLoadFinished; every new load
     * resets them.
     */
    long pageLoadStartTime = 0;
    boolean isPageLoadingFinish = false;
    boolean isRequestLong = false;

    //region webViewSpecificCode
    public final static int FILECHOOSER_RESULTCODE = 2888;

    @SuppressWarnings("unused")
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Callback of the newer chooser hook. On a failure to open the chooser, both callbacks are
     * answered with null and cleared.
     */
    public ValueCallback<Uri[]> mUploadMessages;

    /**
     * Chrome client that logs page console output and sends every file-chooser entry point into
     * openFileChooserWithCallbackUris.
     */
    private class SuWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("MyApplication", consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            return super.onConsoleMessage(consoleMessage);
        }

        // For Android > 5
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams)
        {
            // true is returned if the app handles the upload itself, false means uploads are handled automatically (which most likely will not work for you)
            openFileChooserWithCallbackUris(valueCallback, null);
            return true;
        }

        // For Android > 4.1
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture)
        {
            // The older single-callback hooks pass null for the array callback and carry their own
            // callback through.
            openFileChooser(null, valueCallback, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(null, valueCallback, null);
        }

        /**
         * Takes both callback kinds, so each entry point passes the one it has and null for the
         * other.
         */
        public void openFileChooser(ValueCallback<Uri[]> valueCallbacks, ValueCallback<Uri> valueCallback, String acceptType)
        {
            openFileChooserWithCallbackUris(valueCallbacks, valueCallback);
        }
    }

    /**
     * Stores the callback, makes a timestamped camera file path under a public Pictures subfolder,
     * and starts a chooser. The chooser offers content picking (multiple allowed, MIME type from
     * the current page URL) plus the camera as an extra option.
     */
    private void openFileChooserWithCallbackUris(ValueCallback<Uri[]> filePathCallbacks, ValueCallback<Uri> filePathCallback)
    {
        // A null argument leaves the previously stored callback in place rather than clearing it.
        if(filePathCallbacks != null) mUploadMessages = filePathCallbacks;
        if(filePathCallback != null) mUploadMessage = filePathCallback;

        try
        {
            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "OkulAileUploadFileFolder");
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }

            // The file name is IMG_ plus the millisecond clock plus .jpg, so separate openings get
            // separate names.
            File file = new File(imageStorageDir + File.separator + "IMG_"
                    + String.valueOf(System.currentTimeMillis()) + ".jpg");
            mCapturedImageURI = Uri.fromFile(file);

            final Intent captureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to this path instead of returning
            // a thumbnail.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

            final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            i.setAction(Intent.ACTION_GET_CONTENT);
            // The accepted content type is derived by FileHelpers from the URL of the page that
            // asked for the upload.
            i.setType(FileHelpers.GetUploadedFileContentType(GetCurrentUrl()));

            Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
            // The camera intent appears beside the apps that answer the GET_CONTENT request.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Parcelable[]{captureIntent});

            _activity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        }
        catch(Exception e)
        {
            // Any failure answers the pending callbacks with null so the page's file request
            // completes. It also clears both callbacks so a later chooser starts fresh, then shows
            // a general error toast.
            if (mUploadMessages != null) mUploadMessages.onReceiveValue(null);
            if (mUploadMessage != null) mUploadMessage.onReceiveValue(null);
            mUploadMessages = null;
            mUploadMessage = null;
            ToastHelpers.ShowToast(_activity, _activity.getString(R.string.error_general_message));
        }
    }
    //endregion

    private class SuWebViewClient extends WebViewClient {
        /**
         * Rules are checked in order and the first match wins. Every path returns true, so the
         * WebView never follows a link by itself; the last branch reloads the URL with
         * headerParameters.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Without the auth cookie, /logon links go to the native logon screen; with it, they
            // fall through and load in the WebView.
            Cookie okulAileAuthCookie = _mainApplication.getOkulAileAuthCookie();
            Log.d("okulAile", "shouldOverrideUrlLoading: " + url);

            // A password-reset marker opens Logon2Activity on fragment index 1 and closes this
            // activity. PageLoadFinished stops the pending spinner poller.
            if(url.contains("/duvar?reset=ck")){
                ToastHelpers.ShowToast(_activity, _activity.getString(R.string.password_changed));
                Intent intent = new Intent(_activity, Logon2Activity.class);
                intent.putExtra("fragmentIndex",1);
                _activity.startActivity(intent);
                _activity.finish();
                PageLoadFinished();
                return true;
            }

            if (url.endsWith("/logon") && okulAileAuthCookie==null) {
                ActivityHelpers.OpenLogonActivity(_activity);
                return true;
            }

            Uri uri = Uri.parse(url);

            if (uri!=null && uri.toString().endsWith("/logon") && okulAileAuthCookie==null) {
                ActivityHelpers.OpenLogonActivity(_activity);
                return true;
            }

            // Payment and CRM hosts open in the external browser instead of the WebView.
            if (url.contains("https://pay.schoolapp.example") || url.contains("pay.engine-host.example")) {
                BrowserHelpers.OpenUrlInBrowser(_activity, url);

                return true;
            }

            if (url.contains("crm.customer-portal.example")) {
                BrowserHelpers.OpenUrlInBrowser(_activity, url);

                return true;
            }

            // A URL containing "picture" and ending in .jpg, e.g. .../picture/12.jpg, opens the
            // native image viewer.
            if (url.contains("picture") && url.endsWith(".jpg")) {
                Bundle bundle = new Bundle();
                bundle.putString("pictureUrl", url);
                ActivityHelpers.OpenActivity(_activity, GalleryImageActivity.class, bundle);
                return true;
            }


            // Album pages have exactly four path segments, e.g. /sube/5/yalbum/9 gives [sube, 5,
            // yalbum, 9]. Their edit and new pages stay in the WebView.
            List<String> pathList = uri.getPathSegments();
            if (pathList != null && pathList.size() == 4 && url.contains("/sube/") && url.contains("/yalbum/")) {
                if (!url.endsWith("/edit") && !url.endsWith("/new")) {
                    String showUpload = uri.getQueryParameter("showUpload");
                    Bundle bundle = new Bundle();
                    bundle.putString("gallery_url", url);
                    // With showUpload=true, the gallery opens for a result with request code 222,
                    // which the activity's result handler receives.
                    if (showUpload != null && showUpload.equals("true"))
                        ActivityHelpers.OpenActivityForResult(_activity, ImageGallery.class, 222, bundle);
                    else
                        ActivityHelpers.OpenActivity(_activity, ImageGallery.class, bundle);
                    return true;
                }
            }

            // getQueryParameter throws UnsupportedOperationException on opaque URIs such as
            // mailto:, so those are only reported and then loaded like any other link.
            if(uri.isOpaque()){
                Crashlytics.logException(
                        new UnsupportedOperationException("This isn't a hierarchical URI. url:" + url));

            }else {
                String action = uri.getQueryParameter("action");
                String subeId = uri.getQueryParameter("subeId");

                // The video screen opens only when action is exactly "videoupload" and subeId is
                // non-empty.
                if (StringHelpers.equalsNullable(action, "videoupload") && !TextUtils.isEmpty(subeId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("subeId", subeId);
                    ActivityHelpers.OpenActivity(_activity, VideoActivity.class, bundle);
                    return true;
                }
            }


            // Loading manually rather than returning false keeps the custom headers on every
            // followed link.
            view.loadUrl(url, headerParameters);
            resetActionBarIcons();
            _activity.setTitle(R.string.app_title);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The spinner poller starts first, so it also runs for loads that are then handed to
            // the external-URL dialog.
            PageLoadBegin();
            try{
                String host = UriHelpers.UriToHostName(url);
                String baseDomain = UriHelpers.UriToHostName(_baseUrl);

                // Any host other than the base host is stopped and confirmed with the user, except
                // the offline page and the specialDomains hosts.
                if(!host.equals(baseDomain)
                        && !url.endsWith("/offline.html") && !specialDomains.contains(host)) {
                    OpenExternalUrl(url);
                    return;
                }

            }catch(Exception e){
                // If either host name cannot be extracted, the error is logged with the device id
                // and reported, and the page keeps loading.
                _elneDorLoggerHelpers.Error("onPageStarted mismatchurl exception. BaseUrl:"+ _baseUrl
                        + " Request Url: " + url + " DeviceId:"+ _mainApplication.GetDeviceId() +
                        " Exception:" + e.getMessage());

                Crashlytics.logException(e);

            }

            // After GoBack, a history entry under /duvar is replaced by a fresh headed load of
            // /duvar.
            if (webViewGoBack == true){
                webViewGoBack = false;
                if (url.contains("/duvar")) {
                    LoadUrl("/duvar");
                    return;
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends pull-to-refresh whether the user started it or PageLoadBegin's poller did.
            if(mPullToRefreshLayout.isRefreshing())
                mPullToRefreshLayout.setRefreshComplete();

            PageLoadFinished();
            super.onPageFinished(view, url);
        }
    }

    /**
     * The baseUrl argument is a path appended to the application's stored site root. Headers must
     * exist before the first load. If no root is stored, the user is sent to logon and no clients
     * or settings are applied.
     */
    @SuppressWarnings("deprecation")
    public SuWebViewBuilder(Activity activity, String baseUrl, boolean sys_bool_app) {

        _activity = activity;
        _suWebView = activity.findViewById(R.id.sosyal_webView);
        mPullToRefreshLayout = activity.findViewById(R.id.ptr_layout);

        _pageLoadingMessage = activity.getResources().getString(R.string.message_pageloadingmessage);
        _mainApplication = (MainApplication) activity.getApplication();
        _baseUrl = _mainApplication.getBaseOkulAileUrl();
        _isAndroidEmulator = _mainApplication.getIsAndroidEmulator();
        _sys_bool_app = sys_bool_app;
        _elneDorLoggerHelpers = new ElneDorLoggerHelpers(_mainApplication);

        headerParameters = new HashMap<String, String>();
        headerParameters.put("su-platform","android");

        boolean isTablet = _mainApplication.IsTablet();

        // The boolean is sent as the text "true" or "false".
        headerParameters.put("su-tablet", isTablet + "");
        headerParameters.put("vup","1");
        // The build's version code is sent as text, e.g. "7".
        headerParameters.put("app-version", String.valueOf(BuildConfig.VERSION_CODE));

        if (TextUtils.isEmpty(_baseUrl)) {
            ActivityHelpers.OpenLogonActivity(activity);
            return;
        }

        // An empty path opens /duvar; otherwise, e.g. "/notification" loads the root plus
        // /notification.
        if (TextUtils.isEmpty(baseUrl))
            _suWebView.loadUrl(_baseUrl + "/duvar", headerParameters);
        else
            _suWebView.loadUrl(_baseUrl + baseUrl, headerParameters);

        _suWebView.setWebViewClient(new SuWebViewClient());
        _suWebView.setWebChromeClient(new SuWebChromeClient());

        initWebViewSettings();

        // Starting on "/notification" also clears the notification counters.
        resetNotificationCount(baseUrl);
    }

    @SuppressWarnings("deprecation")
    private void initWebViewSettings(){

        WebSettings webSettings = _suWebView.getSettings();

        // The app cache lives in the app's private cache directory and is used under the default
        // cache mode.
        webSettings.setAppCachePath(_activity.getCacheDir().getAbsolutePath());

        webSettings.setAllowFileAccess(true);

        webSettings.setAppCacheEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setAllowFileAccess(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            webSettings.setDisplayZoomControls(false);

        // Remote debugging follows the build flag, which this release build sets to false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            _suWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        else
            _suWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some plain-HTTP subresources load inside HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Deletes the WebView database files and clears the cache including disk files; Reload calls
     * this so each reload fetches fresh content.
     */
    public void ClearCache() {
        _activity.deleteDatabase("webview.db");
        _activity.deleteDatabase("webviewCache.db");
        _suWebView.clearCache(true);
    }



    /**
     * CookieSyncManager.createInstance must run before getInstance, which otherwise throws. The
     * stored domain and base URL keys are removed after the cookies are cleared.
     */
    public void RemoveCookieSync() {
        CookieSyncManager.createInstance(_suWebView.getContext());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();


        //todo bu kodu kaldırınca ne olacağını araştır
        _mainApplication.RemoveStringData("oaDomain");
        _mainApplication.RemoveStringData("oaBaseUrl");
    }

    /**
     * The flag lets onPageStarted turn a back step onto a /duvar page into a fresh load.
     */
    public void GoBack() {
        webViewGoBack = true;
        _suWebView.goBack();
    }

    /**
     * Runs the script in the current page through a javascript: URL, without the custom headers.
     */
    public void ExecuteJavaScript(String script) {
        _suWebView.loadUrl("javascript:" + script);
    }

    public WebView GetWebView() {
        return _suWebView;
    }

    /**
     * Clears the cache first, then reloads the current URL with the custom headers.
     */
    public void Reload() {
        ClearCache();
        String previousPageUrl = _suWebView.getUrl();
        _suWebView.loadUrl(previousPageUrl, headerParameters);
        resetActionBarIcons();
    }

    /**
     * url is a path relative to the site root, e.g. "/duvar". For "/notification" the counters are
     * reset too.
     */
    public void LoadUrl(String url) {
        _activity.setTitle(R.string.app_title);
        _suWebView.loadUrl(_baseUrl + url, headerParameters);
        resetActionBarIcons();
        resetNotificationCount(url);
    }

    /**
     * Takes a full URL despite the parameter name, and skips the notification reset.
     */
    public void LoadUrlWithOutBaseUrl(String baseUrl) {
        _activity.setTitle(R.string.app_title);
        _suWebView.loadUrl(baseUrl, headerParameters);
        resetActionBarIcons();
    }

    public String GetCurrentUrl() {
        return _suWebView.getUrl();
    }

    /**
     * Matches only the exact path "/notification". The in-app counter is zeroed five seconds later
     * on a Handler bound to the calling thread's looper. The launcher badge is cleared at once,
     * and any failure there is only reported.
     */
    private void resetNotificationCount(String url)
    {
        if ("/notification".equals(url)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    MainActivity mainActivity = (MainActivity) _activity;

                    if (mainActivity != null) {
                        mainActivity.setNotifCount(0);
                    }
                }
            }, 5000);

            try {
                ShortcutBadger.removeCount(_activity);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Runs after every navigation to hide back, select, new-messages and submenu items and
     * re-enable pull-to-refresh. Any exception is only reported, so navigation is not interrupted.
     */
    private void resetActionBarIcons() {

        try {
            if (menu != null) {
                MenuItem back = menu.findItem(R.id.action_back);
                if (back != null)
                    back.setVisible(false);

                MenuItem select = menu.findItem(R.id.action_select);
                if (select != null)
                    select.setVisible(false);

                MenuItem newMessages = menu.findItem(R.id.action_newmessages);
                if (newMessages != null)
                    newMessages.setVisible(false);
            }


            subMenuDecorate();

            if (mPullToRefreshLayout != null)
                mPullToRefreshLayout.setEnabled(true);
        }catch(Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Hides the submenu item and removes the entries added under group 9999.
     */
    public void subMenuDecorate() {
        if (menu != null) {
            MenuItem subMenu = menu.findItem(R.id.action_submenu);
            if (subMenu != null) {
                subMenu.setVisible(false);
                SubMenu submenu = subMenu.getSubMenu();
                if (submenu != null)
                    submenu.removeGroup(9999);
            }
        }
    }

    /**
     * Stops the current load, then asks for confirmation unless the activity is finishing, since
     * showing a dialog on a finishing activity fails. Yes opens the URL with ACTION_VIEW; No only
     * dismisses.
     */
    private void OpenExternalUrl(final String url) {
        _suWebView.stopLoading();

        if(!_activity.isFinishing()) {
            new AlertDialog.Builder(_activity)
                    .setTitle("Yönlendiriliyorsunuz")
                    .setMessage("Harici bir bağlantıya yönlendiriliyorsunuz, devam etmek istiyor munuz?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            _activity.startActivity(browserIntent);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Logs the mismatch with the device id, stops and hides the WebView, then shows an alert whose
     * confirm button ends the process with System.exit.
     */
    private void MismatchUrlMessage(String baseUrl,String requestUrl) {
        _elneDorLoggerHelpers.Error("RequestUrl and BaseUrl mismatch. BaseUrl:"+ baseUrl
                + " Request Url: " + requestUrl + " DeviceId:"+ _mainApplication.GetDeviceId());

        _suWebView.stopLoading();
        _suWebView.setVisibility(View.GONE);

        if(!_activity.isFinishing()) {
            new AlertDialog.Builder(_activity)
                    .setTitle("Bir hata oluştu")
                    .setMessage("Uygulama bilinmeyen bir kaynaktan transfer edilmeye çalışılıyor. Lütfen mobil cihazınızda veya interneti kullandığınız ağda bir problem olmadığından emin olun!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            System.exit(0);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

    }

    /**
     * Polls once a second until PageLoadFinished sets the flag or more than two whole seconds have
     * passed, then shows the spinner. From a start at t, the checks give 1 at t+1s and 2 at t+2s;
     * t+3s gives 3 > 2, so the spinner appears.
     */
    private void PageLoadBegin()
    {
        pageLoadStartTime = System.currentTimeMillis();
        isPageLoadingFinish = false;
        isRequestLong = false;

        Log.d("okulAile", "PageLoadBegin");

        // Each load gets its own Handler. An older poller still running reads the reset flags and
        // the new start time.
        final Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            private long time = 0;
            @Override
            public void run() {

                if(isPageLoadingFinish) {
                    // The handler carries only this poller, so clearing all its callbacks ends the
                    // loop.
                    handler.removeCallbacksAndMessages(null);
                    return;
                }


                // time only feeds the log line; the decision uses the wall-clock difference.
                time += 1000;

                long current = System.currentTimeMillis();

                long totalSeconds = (current - pageLoadStartTime) / 1000;

                if (totalSeconds > 2) {
                    Log.d("okulAile", "PageLoadBegin işlem 3 saniyeden uzun sürüyor..");
                    isRequestLong = true;
                    mPullToRefreshLayout.setRefreshing(true);
                    handler.removeCallbacksAndMessages(null);
                    return;
                }

                Log.d("okulAile","PageLoadBegin TimerExample Going for... " + time);
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Only sets the flag; the poller notices it on its next tick, up to a second later.
     */
    private void PageLoadFinished(){
        isPageLoadingFinish = true;

        Log.d("okulAile","PageLoadFinished isRequestLong:" + isRequestLong);
    }

    /**
     * Loaded from the app's assets without headers; onPageStarted lets it through because the URL
     * ends in /offline.html.
     */
    public void LoadOfflinePage(){
        _suWebView.loadUrl("file:///android_asset/offline.html");
    }

    /**
     * False when there is no WebView or it has no URL yet.
     */
    public boolean IsOfflinePageActive() {

        boolean result = false;

        if(_suWebView != null){
            String url = _suWebView.getUrl();
            if(!TextUtils.isEmpty(url)){
                result = url.endsWith("/offline.html");
            }
        }

        return result;
    }

    /**
     * Same start page as the constructor's default, without resetting title, icons or
     * notifications.
     */
    public void LoadStartPage(){
        _suWebView.loadUrl(_baseUrl + "/duvar", headerParameters);
    }
}

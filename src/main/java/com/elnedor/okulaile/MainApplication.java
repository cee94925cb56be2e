package com.elnedor.okulaile;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.CookieManager;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class MainApplication extends Application {

    private SharedPreferences getPreferences() {
        return getSharedPreferences("OkulAile", MODE_PRIVATE);
    }

    public void SetStringData(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void RemoveStringData(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public String getBaseOkulAileUrl() {
        return getPreferences().getString("oaBaseUrl", null);
    }

    public Cookie getOkulAileAuthCookie() {
        String baseUrl = getBaseOkulAileUrl();
        if (TextUtils.isEmpty(baseUrl))
            return null;

        String cookies = CookieManager.getInstance().getCookie(baseUrl);
        if (TextUtils.isEmpty(cookies))
            return null;

        String[] nameValue = cookies.split(";")[0].split("=", 2);
        BasicClientCookie cookie = new BasicClientCookie(nameValue[0].trim(), nameValue.length > 1 ? nameValue[1].trim() : "");
        cookie.setDomain(Uri.parse(baseUrl).getHost());
        return cookie;
    }

    public boolean getIsAndroidEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk");
    }

    public boolean IsTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public String GetDeviceId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

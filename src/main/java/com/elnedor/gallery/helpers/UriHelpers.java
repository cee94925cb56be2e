package com.elnedor.gallery.helpers;

import android.net.Uri;

public class UriHelpers {
    public static String UriToHostName(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}

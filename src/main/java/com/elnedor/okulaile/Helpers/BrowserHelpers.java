package com.elnedor.okulaile.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BrowserHelpers {
    public static void OpenUrlInBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

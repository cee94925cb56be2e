package com.elnedor.okulaile;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ImageGallery extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("gallery_url"));
    }
}

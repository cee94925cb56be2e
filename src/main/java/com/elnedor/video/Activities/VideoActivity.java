package com.elnedor.video.Activities;

import android.app.Activity;

// The video upload screen: its upload API is not in the code, so it is a bare registered screen.
public class VideoActivity extends Activity {
}

package com.elnedor.okulaile.Helpers;

import android.content.Context;
import android.widget.Toast;

public class ToastHelpers {
    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

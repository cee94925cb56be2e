package com.elnedor.okulaile.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnedor.okulaile.Logon2Activity;

public class ActivityHelpers {
    public static void OpenLogonActivity(Activity activity) {
        activity.startActivity(new Intent(activity, Logon2Activity.class));
        activity.finish();
    }

    public static void OpenActivity(Activity activity, Class<?> activityClass, Bundle bundle) {
        activity.startActivity(new Intent(activity, activityClass).putExtras(bundle));
    }

    public static void OpenActivityForResult(Activity activity, Class<?> activityClass, int requestCode, Bundle bundle) {
        activity.startActivityForResult(new Intent(activity, activityClass).putExtras(bundle), requestCode);
    }
}

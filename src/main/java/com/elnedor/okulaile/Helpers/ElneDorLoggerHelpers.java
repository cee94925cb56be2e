package com.elnedor.okulaile.Helpers;

import android.util.Log;

import com.elnedor.okulaile.MainApplication;

public class ElneDorLoggerHelpers {
    MainApplication _mainApplication;

    public ElneDorLoggerHelpers(MainApplication mainApplication) {
        _mainApplication = mainApplication;
    }

    public void Error(String message) {
        Log.e(_mainApplication.getPackageName(), message);
    }
}

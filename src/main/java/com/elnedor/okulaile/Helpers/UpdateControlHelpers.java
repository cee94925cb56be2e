/*
 * Fetches an update manifest with Retrofit and reads the entry keyed by this application's id. A
 * version code below that entry's minversion shows a dialog with no cancel button. A code below
 * its version shows one that can be cancelled; otherwise nothing happens. The request is
 * asynchronous, and network failures are ignored.
 */
package com.elnedor.okulaile.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.utils.L;
import com.elnedor.okulaile.BuildConfig;
import com.elnedor.okulaile.Models.CheckUpdateService;
import com.elnedor.okulaile.Models.UpdateServiceResponse;
import com.elnedor.okulaile.R;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpdateControlHelpers {

    /**
     * On Android, Retrofit calls back on the main thread, so the dialog can be shown directly from
     * onResponse.
     */
    public static void CheckUpdate(final Activity activity) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://updates.schoolapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        CheckUpdateService service = retrofit.create(CheckUpdateService.class);

        final Call<UpdateServiceResponse> getJson = service.getJson();

        getJson.enqueue(new Callback<UpdateServiceResponse>() {
            @Override
            public void onResponse(Call<UpdateServiceResponse> call, Response<UpdateServiceResponse> response) {
                try {
                    if (response != null && response.body() != null) {
                        UpdateServiceResponse updateServiceResponse = response.body();
                        // A missing entry for this application id leaves map null; the resulting
                        // exception is reported and no dialog is shown.
                        Map map = (Map) updateServiceResponse.android.get(BuildConfig.APPLICATION_ID);

                        // Gson parses untyped JSON numbers into Double, hence the casts. Absent
                        // keys stay 0.0 and so never trigger a dialog.
                        Double serverVersion =0.0;
                        Double serverMinVersion = 0.0;

                        if(map.containsKey("version")){
                            serverVersion = (Double)map.get("version");
                        }

                        if(map.containsKey("minversion")){
                            serverMinVersion = (Double)map.get("minversion");
                        }

                        // The minimum check comes first, so a forced update wins. For example,
                        // code 7 with minversion 8 and version 9 shows only the forced dialog,
                        // while minversion 7 and version 8 shows the optional one.
                        if(BuildConfig.VERSION_CODE < serverMinVersion && activity != null){
                            //Force Update !!
                            UpdateControlHelpers.BuildUpdateAlertDialog(activity, BuildConfig.APPLICATION_ID, false, R.string.forceupdate_dialog_title,  R.string.forceupdate_dialog_message);
                        }
                        else if(BuildConfig.VERSION_CODE < serverVersion && activity != null) {
                            L.d("xxx", "application updated");

                            UpdateControlHelpers.BuildUpdateAlertDialog(activity, BuildConfig.APPLICATION_ID, true, R.string.update_dialog_title,  R.string.update_dialog_message);
                        }
                        else {
                            L.d("xxx", "not updated");
                        }
                    }
                }catch(Exception ex){
                    Crashlytics.logException(ex);
                }
            }

            @Override
            public void onFailure(Call<UpdateServiceResponse> call, Throwable t) {

            }
        });
    }

    /**
     * setCancelable(false) blocks back-button and outside-touch dismissal in both variants. The
     * cancelable variant gets a cancel button that only closes the dialog.
     */
    private static void BuildUpdateAlertDialog(final Activity activity, final String packageName, boolean cancelable, int title, int message){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.update_dialog_ok,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Tries the store app's market: scheme first and falls back to the web store
                    // page when no app can handle it.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        })
        .setCancelable(false)
        .setIcon(R.drawable.ic_add_alert_white);

        if(cancelable) {
            alertBuilder.setNegativeButton(R.string.update_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        alertBuilder.show();
    }
}

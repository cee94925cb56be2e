package com.elnedor.okulaile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnedor.okulaile.Helpers.ToastHelpers;

public class Logon2Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logon);

        findViewById(R.id.logon_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String baseUrl = ((EditText) findViewById(R.id.logon_url)).getText().toString().trim();

                if (TextUtils.isEmpty(baseUrl)) {
                    ToastHelpers.ShowToast(Logon2Activity.this, getString(R.string.logon_url_empty));
                    return;
                }

                if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://"))
                    baseUrl = "https://" + baseUrl;

                ((MainApplication) getApplication()).SetStringData("oaBaseUrl", baseUrl);
                startActivity(new Intent(Logon2Activity.this, MainActivity.class));
                finish();
            }
        });
    }
}

/*
 * Shows a fixed unavailable screen whose message text comes from the "errMsg" intent extra.
 */
package com.calsara.learning.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calsara.learning.R;

public class ServiceUnavailableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_unavailable);

        String errMsg = getIntent().getStringExtra("errMsg");
        TextView errorText = findViewById(R.id.unavailableTextId);
        // A missing extra yields null, which TextView displays as empty text.
        errorText.setText(errMsg);
    }
}

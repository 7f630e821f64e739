/*
 * Shows the activation screen with the subscription reference that LoginActivity.getSubscription
 * caches in SharedPreferences.
 */
package com.nornero.smartclass;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * The subscription plans and how to pay, with the reference of the subscription cached in
 * "SMARTDARASA".
 */
public class PaymentOptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_option);

        MaterialToolbar materialToolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(materialToolbar);
        getSupportActionBar().setTitle("Activate");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewReferenceNumber = findViewById(R.id.textViewReferenceNumber);
        // Mode 0 is MODE_PRIVATE, the same file LoginActivity writes with mode 0. Before any
        // subscription has been cached, the default empty string leaves the reference line blank.
        textViewReferenceNumber.setText(getSharedPreferences("SMARTDARASA", 0).getString("reference", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:

                this.finish();

                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}

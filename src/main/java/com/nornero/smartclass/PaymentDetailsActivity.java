/*
 * Shows how to pay for an order: its topic name, the price formatted with MoneyFormat and followed
 * by TZS, a fixed payment number and the order's own reference.
 */
package com.nornero.smartclass;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.nornero.smartclass.model.Order;
import com.nornero.smartclass.util.MoneyFormat;

/**
 * How to pay the pending Order passed in the "order" extra.
 */
public class PaymentDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_details);

        MaterialToolbar materialToolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(materialToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "order" extra must be present, since every text except the payment number is read
        // from it.
        Order order = (Order) getIntent().getSerializableExtra("order");

        TextView textViewTitle = findViewById(R.id.textViewTitle);
        TextView textViewAmount = findViewById(R.id.textViewAmount);
        TextView textViewPaymentNumber = findViewById(R.id.textViewPaymentNumber);
        TextView textViewReferenceNumber = findViewById(R.id.textViewReferenceNumber);

        textViewTitle.setText(order.getTopic().getTopicName() + " Buying information");
        // The price goes through Double.valueOf before formatting, and " TZS" is appended to the
        // formatted amount.
        textViewAmount.setText(MoneyFormat.format(Double.valueOf(order.getTopic().getPrice())) + " TZS");
        textViewPaymentNumber.setText("400700");
        // Unlike the payment number, the reference comes from the order, so each order shows its
        // own.
        textViewReferenceNumber.setText(order.getReference());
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

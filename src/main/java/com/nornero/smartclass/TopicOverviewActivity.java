/*
 * Shows one topic's name, price in TZS and overview, and routes the buy button according to login
 * state and price. A user counts as logged in when the "user" shared preferences hold a userId
 * other than -1. Without a login, LoginActivity opens with the topic and the continue and free
 * flags. A logged-in user with a zero price gets a free order posted to the server, after which
 * DownloadActivity opens with the returned order. Any other case opens OrderInfoActivity and
 * closes this screen.
 */
package com.nornero.smartclass;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.nornero.smartclass.auth.LoginActivity;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.model.Order;
import com.nornero.smartclass.model.Topic;
import com.nornero.smartclass.util.Costants;
import com.nornero.smartclass.util.MoneyFormat;

import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopicOverviewActivity extends AppCompatActivity {

    private static final String TAG = "TopicOverviewActivity";

    private Topic topic;

    private TextView textViewTitle;

    private TextView textViewOverView;

    private TextView textViewTotalPrice;

    private TextView textViewBuy;

    private Api api;

    /**
     * This dialog is shown only while the free-order request in createOrder is in flight.
     */
    private ProgressDialog progressDialog;

    /**
     * The "user" preferences supply the userId that createOrder puts into the order.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_overview);

        progressDialog = new ProgressDialog(this);
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);

        MaterialToolbar materialToolbar = findViewById(R.id.materialToolbar);

        setSupportActionBar(materialToolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        topic = (Topic) getIntent().getSerializableExtra("topic");

        textViewTitle = findViewById(R.id.textViewTitle);
        textViewOverView = findViewById(R.id.textViewOverview);

        textViewBuy = findViewById(R.id.textViewBuy);

        textViewTotalPrice = findViewById(R.id.textViewTotalPrice);

        textViewTitle.setText(topic.getTopicName());

        // The price arrives as a string and is parsed to a double. A non-numeric price throws
        // NumberFormatException here, before the screen finishes setting up.
        String format = MoneyFormat.format(Double.valueOf(topic.getPrice()));

        textViewTotalPrice.setText(format + " TZS");

        textViewOverView.setText(topic.getOverview());

        // Only a price that parses to exactly zero relabels the button DOWNLOAD. Other prices keep
        // the layout's label.
        if (Double.parseDouble(topic.getPrice()) == 0) {

            textViewBuy.setText("DOWNLOAD");

        }

        // At BODY level the interceptor writes full request and response bodies, including each
        // order sent, to logcat.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor)
                .build();

        api = new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(Api.class);

        textViewBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The userId is read again on every click, so a login completed in LoginActivity
                // counts when the user comes back here.
                SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);

                int userId = sharedPreferences.getInt("userId", -1);

                if (userId == -1) {

                    Intent authIntent = new Intent(TopicOverviewActivity.this, LoginActivity.class);

                    authIntent.putExtra("topic", topic);

                    authIntent.putExtra("continue", true);

                    // The free flag uses the same zero-price test as the branch below, so
                    // LoginActivity learns which path applies.
                    if (Double.valueOf(topic.getPrice()) == 0) {

                        authIntent.putExtra("free", true);

                    } else {

                        authIntent.putExtra("free", false);

                    }

                    startActivity(authIntent);

                } else if (Double.parseDouble(topic.getPrice()) == 0) {

                    createOrder();

                } else {

                    Intent orderIntent = new Intent(TopicOverviewActivity.this, OrderInfoActivity.class);
                    orderIntent.putExtra("topic", topic);
                    startActivity(orderIntent);

                    // Only the paid path finishes this screen. The login and free paths leave it
                    // on the back stack.
                    finish();

                }

            }

        });

    }

    /**
     * Runs only for a logged-in user and a zero-priced topic. It posts an Order and, on success,
     * opens DownloadActivity.
     */
    private void createOrder() {

        progressDialog.setMessage("Preparing Download, please wait...");
        progressDialog.show();

        // Order reference: fixed prefix followed by four random digits
        String reference = "0237" + String.format("%04d", new Random().nextInt(10000));

        // nextInt(10000) yields 0 to 9999, so a draw of 42 pads to "0042" and the reference
        // becomes "02370042". The order carries the stored userId, the topic id, that reference
        // and the value "free".
        Order order = new Order(sharedPreferences.getInt("userId", -1), topic.getId(), reference, "free");

        Call<Order> orderCall = api.createOrder(order);

        orderCall.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {

                progressDialog.dismiss();

                // On a non-2xx status only a toast with the status message appears, and no screen
                // opens.
                if (!response.isSuccessful()) {

                    Toast.makeText(TopicOverviewActivity.this, response.message(), Toast.LENGTH_SHORT).show();

                    return;

                }

                // The server's returned order, not the local one, goes to DownloadActivity. The
                // log line below prints the local order's reference.
                Order order1 = response.body();

                Intent intent = new Intent(TopicOverviewActivity.this, DownloadActivity.class);
                intent.putExtra("order", order1);

                startActivity(intent);

                Log.e(TAG, "onResponse: " + order.getReference());

            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {

                // On failure the dialog closes and the message goes only to the log, so the user
                // sees no error text.
                progressDialog.dismiss();

                Log.e(TAG, "onFailure: " + t.getMessage());

            }
        });

    }

    /**
     * The toolbar up arrow finishes this screen, and other menu items go to the superclass.
     */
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

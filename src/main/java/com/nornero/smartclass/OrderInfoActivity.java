/*
 * Creates a new pending order on the server for the topic passed in the intent, shows the user its
 * reference and amount, and lets them check whether a payment has arrived before opening the
 * download. onCreate reads the "topic" extra, builds a Retrofit client on BASE_URL and calls
 * createOrder if a connection check passes. createOrder stores the server's reply in orderBody,
 * which checkOrderStatus later reads, so a status check only works after an order has been
 * created. checkOrderStatus asks the payment service about that reference, marks the order "payed"
 * and then starts DownloadActivity, while Back and Up both return to a fresh MainActivity.
 */
package com.nornero.smartclass;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.model.Mlipa;
import com.nornero.smartclass.model.Order;
import com.nornero.smartclass.model.Topic;
import com.nornero.smartclass.util.Costants;
import com.nornero.smartclass.util.InternetConnection;
import com.nornero.smartclass.util.MoneyFormat;

import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OrderInfoActivity extends AppCompatActivity {
    private static final String TAG = "OrderInfoActivity";

    /**
     * One modal spinner shared by checkOrderS and checkOrderStatus; touching outside it does not
     * close it.
     */
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private LinearLayout linearLayoutEmptyList, linearLayoutErrorNetwork, linearLayoutResponseError, linearLayoutOrderInfo;
    private TextView textViewResponseMessage, textViewTitle, textViewPaymentNumber, textViewAmount, textViewReferenceNumber;
    /**
     * Read from the "topic" extra, which must be present, because createOrder uses its id, name
     * and price.
     */
    private Topic topic;
    private Api api;
    private SharedPreferences sharedPreferences;
    /**
     * The server's copy of the created order, set only when createOrder succeeds; checkOrderStatus
     * takes the reference, ids and user from it.
     */
    private Order orderBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        setSupportActionBar(findViewById(R.id.materialToolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        topic = (Topic) getIntent().getSerializableExtra("topic");
        progressDialog = new ProgressDialog(this);

        progressBar = findViewById(R.id.progressBar);
        linearLayoutEmptyList = findViewById(R.id.linearLayoutEmptyList);
        linearLayoutErrorNetwork = findViewById(R.id.linearLayoutErrorNetwork);
        linearLayoutResponseError = findViewById(R.id.linearLayoutResponseError);
        linearLayoutOrderInfo = findViewById(R.id.linearLayoutOrderInfo);
        textViewResponseMessage = findViewById(R.id.textViewResponseMessage);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewPaymentNumber = findViewById(R.id.textViewPaymentNumber);
        textViewAmount = findViewById(R.id.textViewAmount);
        textViewReferenceNumber = findViewById(R.id.textViewReferenceNumber);
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        api = retrofit.create(Api.class);
        // The order is created once for each onCreate when connected; otherwise only the
        // network-error panel is shown, and this screen has no retry button.
        if (InternetConnection.checkConnection(this)) {
            createOrder();
        } else {
            linearLayoutOrderInfo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            linearLayoutErrorNetwork.setVisibility(View.VISIBLE);
        }
    }

    private void createOrder() {
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutOrderInfo.setVisibility(View.GONE);
        linearLayoutEmptyList.setVisibility(View.GONE);

        // Payment reference: fixed prefix followed by four random digits
        String payContNumber = "0237" + String.format("%04d", new Random().nextInt(10000));
        // The padded digits keep the reference eight characters long: nextInt(10000) returning 42
        // gives "0042" and the reference "02370042". The order uses the stored user id, or -1 if
        // none is stored, and starts as "pending".
        Order order = new Order(sharedPreferences.getInt("userId", -1),
                topic.getId(), payContNumber, "pending");
        Call<Order> orderCall = api.createOrder(order);
        orderCall.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                progressBar.setVisibility(View.GONE);
                linearLayoutEmptyList.setVisibility(View.GONE);
                // The info panel is shown before the success check, so after an HTTP error it
                // keeps its layout text and only a toast explains.
                linearLayoutOrderInfo.setVisibility(View.VISIBLE);
                if (!response.isSuccessful()) {
                    Toast.makeText(OrderInfoActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(OrderInfoActivity.this, "Order Created...", Toast.LENGTH_SHORT).show();
                // The response is kept instead of the local order because it carries the id that
                // updateOrder needs later.
                orderBody = response.body();
                textViewTitle.setText(topic.getTopicName()+" Buying information");
                // The payment number is fixed text, not taken from the order or the topic.
                textViewPaymentNumber.setText("400700");
                textViewReferenceNumber.setText(orderBody.getReference());
                // The topic's price goes through Double.valueOf and MoneyFormat, then the currency
                // code TZS is added.
                textViewAmount.setText(MoneyFormat.format(Double.valueOf(topic.getPrice()))+" TZS");
                Log.e(TAG, "onResponse: "+order.getReference());
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                linearLayoutEmptyList.setVisibility(View.GONE);
                linearLayoutOrderInfo.setVisibility(View.VISIBLE);
                // Both the info panel and the error panel are left visible, with the throwable's
                // message shown in the panel.
                linearLayoutResponseError.setVisibility(View.VISIBLE);
                textViewResponseMessage.setText(t.getMessage());
                Log.e(TAG, "onFailure: "+t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finishAffinity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the order with id 1 and shows its status in a dialog; failures show the throwable's
     * message instead.
     */
    public void checkOrderS() {

        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Call<Order> call = api.getOrder(1);
        call.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    Toast.makeText(OrderInfoActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Order order = response.body();
                showMessageDialog("STATUS", order.getStatus());
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                progressDialog.dismiss();
                showMessageDialog("ERROR OCCURED", t.getMessage());
                Log.e(TAG, "onFailure: "+t.getMessage());
            }
        });
    }

    /**
     * Its View parameter matches the signature that an android:onClick attribute in a layout
     * needs. It builds a new client on PAYMENT_URL, then chains payment lookup, order update and
     * DownloadActivity launch; the spinner is dismissed at every point where the chain stops.
     */
    public void checkOrderStatus(View view) {
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Costants.PAYMENT_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        Api api2 = retrofit.create(Api.class);
        // Looks up payments for the reference the server returned for this screen's order.
        Call<List<Mlipa>> callMLIPA = api2.payment(orderBody.getReference(), 1);
        callMLIPA.enqueue(new Callback<List<Mlipa>>() {
            @Override
            public void onResponse(Call<List<Mlipa>> call, Response<List<Mlipa>> response) {
                // An HTTP error here only closes the spinner and logs, so the user gets no
                // message.
                if (!response.isSuccessful()) { progressDialog.dismiss(); Log.e(TAG, "onResponse: "+response.message()); return; }
                List<Mlipa> mlipaList = response.body();
                if (mlipaList.size() == 0) {
                    progressDialog.dismiss();
                    Log.e(TAG, "onResponse: No payment ");
                    // No payment record: the user is told to pay first and the order is not
                    // updated.
                    showMessageDialog("STATUS", "Not payed, please make sure you pay first to continue.");
                } else {
                    // A payment exists for this reference: mark the order as paid, then open the download
                    for (Mlipa mlipa: mlipaList) {
                        Log.e(TAG, "onResponse: "+mlipa.getAmount());
                        // Each payment record sends its own update, and each successful update
                        // starts DownloadActivity, so two records lead to two updates and two
                        // launches.
                        Order o = new Order(orderBody.getUserId(),
                                orderBody.getFileId(),
                                orderBody.getReference(), "payed"
                        );
                        Call<Order> orderCall = api.updateOrder(o, orderBody.getId());
                        orderCall.enqueue(new Callback<Order>() {
                            @Override
                            public void onResponse(Call<Order> call, Response<Order> response) {
                                progressDialog.dismiss();
                                if (!response.isSuccessful()) {
                                    Log.e(TAG, "onResponse: ORDER NOT UPDATED.."+response.message());
                                    return;
                                }
                                Intent intent = new Intent(OrderInfoActivity.this, DownloadActivity.class);
                                // Passes orderBody as received from createOrder, not o or the
                                // update response.
                                intent.putExtra("order", orderBody);
                                startActivity(intent);
                                // Logs the class name reached through the order's topic and
                                // classes.
                                Log.e(TAG, "onResponse: "+orderBody.getTopic().getClasses().getClassName());
                            }

                            @Override
                            public void onFailure(Call<Order> call, Throwable t) {
                                progressDialog.dismiss();
                                Log.e(TAG, "onFailure: "+t.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Mlipa>> call, Throwable t) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: "+t.getMessage());
            }
        });
    }

    /**
     * Shows a titled message with an Ok button that only closes the dialog; used for status
     * results, errors and the not-paid notice.
     */
    private void showMessageDialog(String title, String message) {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this);
        materialAlertDialogBuilder.setTitle(title);
        materialAlertDialogBuilder.setMessage(message);
        materialAlertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        materialAlertDialogBuilder.show();
    }
}

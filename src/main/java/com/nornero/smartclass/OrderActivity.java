/*
 * Shows the signed-in user's orders fetched from the server, saves each one to a local Room
 * database, and asks a separate payment service whether each order has been paid, marking paid
 * orders on the server. onCreate builds the views, a Room database and a Retrofit client on
 * BASE_URL, then loads orders only if a connection check passes; the reload button repeats that
 * check. getOrders switches between progress, list, empty and error panels, hands the result to
 * the adapter, and starts a worker thread that calls checkPaymentDetails for each order. Tapping
 * an order opens the payment screen when its status is "pending" and the download screen
 * otherwise, while Back and Up both return to a fresh MainActivity.
 */
package com.nornero.smartclass;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nornero.smartclass.adapter.OrderAdapter;
import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.model.Mlipa;
import com.nornero.smartclass.model.Order;
import com.nornero.smartclass.util.Costants;
import com.nornero.smartclass.util.InternetConnection;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OrderActivity extends AppCompatActivity {
    private static final String TAG = "OrderActivity";
    private RecyclerView recyclerViewOrder;
    private OrderAdapter orderAdapter;
    /**
     * Panels shown in place of the list when there is no connection, the server returns no orders,
     * or the request itself fails.
     */
    private LinearLayout linearLayoutErrorNetwork, linearLayoutEmptyList, linearLayoutResponseError;
    private Button buttonReload;
    private TextView textViewResponseMessage, textViewTitle;
    private ProgressBar progressBar;
    /**
     * Built once in onCreate against BASE_URL; getOrders uses it to fetch orders and
     * checkPaymentDetails uses it to send the "payed" update, while payment lookups use a separate
     * client.
     */
    private Api api;
    private AppDatabase appDatabase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // allowMainThreadQueries stops Room from throwing when queried on the UI thread, but the
        // inserts in getOrders run on a worker thread anyway.
        appDatabase = Room.databaseBuilder(this, AppDatabase.class, "smartclass")
                .allowMainThreadQueries().build();
        setSupportActionBar(findViewById(R.id.materialToolbar));
        // The toolbar title is blanked because the layout's own textViewTitle shows the heading
        // instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        textViewTitle = findViewById(R.id.textViewTitle); textViewTitle.setText("My Order");
        buttonReload = findViewById(R.id.buttonReload);
        progressBar = findViewById(R.id.progressBar);
        linearLayoutEmptyList = findViewById(R.id.linearLayoutEmptyList);
        linearLayoutErrorNetwork = findViewById(R.id.linearLayoutErrorNetwork);
        linearLayoutResponseError = findViewById(R.id.linearLayoutResponseError);
        textViewResponseMessage = findViewById(R.id.textViewResponseMessage);
        recyclerViewOrder = findViewById(R.id.recyclerViewOrder);
        recyclerViewOrder.setHasFixedSize(true);
        recyclerViewOrder.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and is only filled by setOrders after a successful, non-empty
        // response.
        orderAdapter = new OrderAdapter();
        recyclerViewOrder.setAdapter(orderAdapter);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Level BODY writes the full request and response bodies of every call on this client to
        // logcat.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        api = retrofit.create(Api.class);

        // On the first load without a connection, only the network-error panel is shown; the
        // reload button is the way to retry.
        if (InternetConnection.checkConnection(OrderActivity.this)) {
            getOrders();
        } else {
            recyclerViewOrder.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            linearLayoutErrorNetwork.setVisibility(View.VISIBLE);
        }

        orderAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Order orderItem) {
                // Exact, case-sensitive match: any other status, including the "payed" value set
                // by checkPaymentDetails, opens DownloadActivity.
                if (orderItem.getStatus().equals("pending")) {
                    Intent intent = new Intent(OrderActivity.this, PaymentDetailsActivity.class);
                    // Passing an Order through putExtra compiles only because Order is
                    // Serializable or Parcelable, and the receiving screens read it back under the
                    // key "order".
                    intent.putExtra("order", orderItem);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(OrderActivity.this, DownloadActivity.class);
                    intent.putExtra("order", orderItem);
                    startActivity(intent);
                }
            }
        });

        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the first load, a failed check here shows a dialog and leaves whatever
                // panel was visible unchanged.
                if (InternetConnection.checkConnection(OrderActivity.this)) {
                    getOrders();
                } else {
                    MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(OrderActivity.this);
                    materialAlertDialogBuilder.setTitle("FAILED");
                    materialAlertDialogBuilder.setMessage("Internet data connection is required, please make sure you turn on.");
                    materialAlertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    materialAlertDialogBuilder.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, then a new MainActivity is started and finishAffinity clears
        // the task's earlier activities, so Back never returns to the previous stack.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow enabled in onCreate behaves like Back, but without the super call.
        if (id == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finishAffinity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides every result panel and shows only the progress bar before the request, so a reload
     * starts from a clean state.
     */
    private void getOrders() {
        recyclerViewOrder.setVisibility(View.GONE);
        linearLayoutEmptyList.setVisibility(View.GONE);
        linearLayoutErrorNetwork.setVisibility(View.GONE);
        linearLayoutResponseError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        // -1 is used when no user id has been stored, and it is sent to the server unchanged.
        int userId = preferences.getInt("userId", -1);
        Call<List<Order>> call = api.getOrders(userId);
        // Retrofit on Android runs these callbacks on the main thread, which is why they can
        // change views directly.
        call.enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                progressBar.setVisibility(View.GONE);
                linearLayoutEmptyList.setVisibility(View.GONE);
                // The list is shown before the success check, so on an HTTP error it keeps its
                // previous contents and only a toast carries the status message.
                recyclerViewOrder.setVisibility(View.VISIBLE);
                if (!response.isSuccessful()) {
                    Toast.makeText(OrderActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Order> body = response.body();
                if (body.size() > 0) {
                    // Room inserts must stay off the main thread; checkPaymentDetails only queues
                    // asynchronous calls, so the thread ends once every order is queued, not when
                    // the payments are checked.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (Order order: body) {
                                // Save to local database
                                appDatabase.orderDao().insert(order);
                                // check payment status
                                checkPaymentDetails(order);
                                Log.e(TAG, "onResponse: ORDER INSERTED................");
                            }
                        }
                    }).start();
                    // This runs without waiting for the worker thread, so the adapter shows
                    // statuses as fetched, and a "payed" update only appears after the next load.
                    orderAdapter.setOrders(body);
                    orderAdapter.notifyDataSetChanged();
                } else {
                    // An empty list shows only the empty panel; the hidden list keeps any earlier
                    // orders.
                    progressBar.setVisibility(View.GONE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    linearLayoutEmptyList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                linearLayoutEmptyList.setVisibility(View.GONE);
                // Both the list and the error panel are left visible, with the throwable's message
                // shown in the panel.
                recyclerViewOrder.setVisibility(View.VISIBLE);
                linearLayoutResponseError.setVisibility(View.VISIBLE);
                textViewResponseMessage.setText(t.getMessage());
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Builds a new Retrofit client on PAYMENT_URL for every call and looks up payments by the
     * order's reference. Each payment record found triggers an update on the BASE_URL api that
     * sets the status to "payed"; only the server copy changes, and the Room row keeps its old
     * status.
     */
    void checkPaymentDetails(Order order) {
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
        Call<List<Mlipa>> callMLIPA = api2.payment(order.getReference(), 1);
        callMLIPA.enqueue(new Callback<List<Mlipa>>() {
            @Override
            public void onResponse(Call<List<Mlipa>> call, Response<List<Mlipa>> response) {
                if (!response.isSuccessful()) { Log.e(TAG, "onResponse: "+response.message()); return; }
                List<Mlipa> mlipaList = response.body();
                // An empty list means the payment service has no payment for this reference, so
                // the order is left as it is.
                if (mlipaList.size() == 0) {
                    Log.e(TAG, "onResponse: No payment ");
                } else {
                    // A payment exists for this reference: mark the order as paid
                    for (Mlipa mlipa: mlipaList) {
                        Log.e(TAG, "onResponse: "+mlipa.getAmount());
                        // The order id is passed separately to updateOrder while the body copies
                        // userId, fileId and reference. With two payment records, two identical
                        // update requests are sent.
                        Order o = new Order(order.getUserId(),
                                order.getFileId(),
                                order.getReference(), "payed"
                        );
                        Call<Order> orderCall = api.updateOrder(o, order.getId());
                        orderCall.enqueue(new Callback<Order>() {
                            @Override
                            public void onResponse(Call<Order> call, Response<Order> response) {
                                if (!response.isSuccessful()) {
                                    Log.e(TAG, "onResponse: ORDER NOT UPDATED.."+response.message());
                                    return;
                                }
                                // Logs only on success; a rejected update is only logged above,
                                // and the order stays unchanged on the server.
                                Log.e(TAG, "onResponse: "+order.getReference());
                            }

                            @Override
                            public void onFailure(Call<Order> call, Throwable t) {
                                Log.e(TAG, "onFailure: "+t.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Mlipa>> call, Throwable t) {
                Log.e(TAG, "onResponse: "+t.getMessage());
            }
        });
    }
}

/*
 * Signs a user in and, when started from a topic, carries on to ordering or downloading it. A
 * click validates the fields and calls login. A successful login stores the user in
 * SharedPreferences and Room, then getSubscription caches the subscription, and proceed either
 * finishes or continues with the topic. Free topics go through createOrder, which creates a server
 * order and opens DownloadActivity, while paid topics open OrderInfoActivity. One ProgressDialog
 * is shown in login and stays up across the chained calls until a callback dismisses it.
 */
package com.nornero.smartclass.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.room.Room;

import com.google.android.material.appbar.MaterialToolbar;
import com.nornero.smartclass.DownloadActivity;
import com.nornero.smartclass.OrderInfoActivity;
import com.nornero.smartclass.R;
import com.nornero.smartclass.database.AppDatabase;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.model.Order;
import com.nornero.smartclass.model.Subscription;
import com.nornero.smartclass.model.Topic;
import com.nornero.smartclass.model.User;
import com.nornero.smartclass.util.Costants;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Logs a user in with phone and password. With "continue" true it goes on with the "topic" extra:
 * a free one ("free" true) is ordered and downloaded, any other opens OrderInfoActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    private EditText editTextPhone;

    private EditText editTextPassword;

    private Button buttonLogin;

    /**
     * Shared by login, getSubscription and createOrder. After a successful login it stays shown
     * until getSubscription's callback dismisses it.
     */
    private ProgressDialog progressDialog;

    private Api api;

    /**
     * Main-thread queries are allowed because the user row is inserted directly in the login
     * callback, which runs on the main thread.
     */
    private AppDatabase appDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        appDatabase = Room.databaseBuilder(this, AppDatabase.class, "smartclass")
                .allowMainThreadQueries()
                .build();

        MaterialToolbar materialToolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(materialToolbar);
        getSupportActionBar().setTitle("Login");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);

        editTextPhone = findViewById(R.id.editTextPhone);
        editTextPassword = findViewById(R.id.editTextPassword);
        buttonLogin = findViewById(R.id.buttonLogin);

        api = new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the phone is trimmed; the password is sent exactly as typed, spaces
                // included.
                String phone = editTextPhone.getText().toString().trim();
                String password = editTextPassword.getText().toString();

                if (phone.isEmpty() || password.isEmpty()) {

                    Toast.makeText(LoginActivity.this, "Please enter phone and password", Toast.LENGTH_SHORT).show();

                    return;

                }

                login(phone, password);

            }
        });

    }

    private void login(String phone, String password) {

        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        api.login(phone, password).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

                // Any non-2xx reply is reported as wrong credentials, whatever the server's actual
                // status.
                if (!response.isSuccessful()) {

                    progressDialog.dismiss();

                    Toast.makeText(LoginActivity.this, "Wrong phone or password", Toast.LENGTH_SHORT).show();

                    return;

                }

                User user = response.body();

                // userId is written here because createOrder later reads it from this file. apply
                // updates the in-memory values at once, so that later read sees the id even while
                // the disk write is pending.
                SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                editor.putInt("userId", user.getId());
                editor.putString("name", user.getName());
                editor.apply();

                appDatabase.userDao().insert(user);

                // The dialog is not dismissed here; getSubscription's callbacks close it.
                getSubscription(user.getId());

            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

                progressDialog.dismiss();

                Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();

                Log.e(TAG, "onFailure: " + t.getMessage());

            }
        });

    }

    /**
     * Caches the user's subscription under the keys Main2Activity's onResponse writes, then goes on.
     */
    private void getSubscription(int userId) {

        api.getSubscription(userId).enqueue(new Callback<Subscription>() {
            @Override
            public void onResponse(Call<Subscription> call, Response<Subscription> response) {

                progressDialog.dismiss();

                // A missing subscription or a failed request is only logged, and both callbacks
                // end in proceed, so the login goes ahead either way.
                if (response.isSuccessful()) {

                    Subscription subscription = response.body();

                    // Mode 0 is MODE_PRIVATE. PaymentOptionActivity reads "reference" from this
                    // file, and the amount is stored in its string form.
                    SharedPreferences.Editor s = getSharedPreferences("SMARTDARASA", 0).edit();
                    s.putInt("id", subscription.getId());
                    s.putInt("userId", subscription.getUserID());
                    s.putInt("order", 1);
                    s.putString("phoneId", subscription.getPhoneId());
                    s.putString("amount", String.valueOf(subscription.getAmount()));
                    s.putString("status", subscription.getStatus());
                    s.putString("reference", subscription.getReference());
                    s.putLong("installation_date", subscription.getInstallationDate());
                    s.putBoolean("offline", false);
                    s.apply();

                } else {

                    Log.e(TAG, "onResponse: " + response.message());

                }

                proceed();

            }

            @Override
            public void onFailure(Call<Subscription> call, Throwable t) {

                progressDialog.dismiss();

                Log.e(TAG, "onFailure: " + t.getMessage());

                proceed();

            }
        });

    }

    private void proceed() {

        Toast.makeText(LoginActivity.this, "Logged in", Toast.LENGTH_SHORT).show();

        // Without the "continue" extra the activity simply closes and returns to the screen that
        // opened it.
        if (!getIntent().getBooleanExtra("continue", false)) {

            finish();

            return;

        }

        // With "continue" set, the "topic" extra is expected; it is passed on to createOrder or to
        // OrderInfoActivity.
        Topic topic = (Topic) getIntent().getSerializableExtra("topic");

        if (getIntent().getBooleanExtra("free", false)) {

            createOrder(topic);

        } else {

            Intent orderIntent = new Intent(LoginActivity.this, OrderInfoActivity.class);
            orderIntent.putExtra("topic", topic);
            startActivity(orderIntent);

            finish();

        }

    }

    private void createOrder(Topic topic) {

        // getSubscription's callback has already dismissed the dialog, so it is shown again with a
        // new message for the order request.
        progressDialog.setMessage("Preparing Download, please wait...");
        progressDialog.show();

        // Order reference: fixed prefix followed by four random digits
        String reference = "0237" + String.format("%04d", new Random().nextInt(10000));

        // The reference built above is "0237" followed by nextInt(10000) padded to four digits, so
        // 42 gives 02370042. The user id falls back to -1 if absent, but login stored it before
        // this path runs.
        Order order = new Order(getSharedPreferences("user", MODE_PRIVATE).getInt("userId", -1), topic.getId(), reference, "free");

        api.createOrder(order).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {

                progressDialog.dismiss();

                // On a non-2xx reply the message is shown as a toast and the activity stays open
                // on the login screen.
                if (!response.isSuccessful()) {

                    Toast.makeText(LoginActivity.this, response.message(), Toast.LENGTH_SHORT).show();

                    return;

                }

                Intent intent = new Intent(LoginActivity.this, DownloadActivity.class);
                // The order returned by the server is handed on, not the local one, since
                // DownloadActivity reads its topic and its file id.
                intent.putExtra("order", response.body());
                startActivity(intent);

                finish();

            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {

                // Only the log records this failure; the dialog closes and the screen stays open.
                progressDialog.dismiss();

                Log.e(TAG, "onFailure: " + t.getMessage());

            }
        });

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

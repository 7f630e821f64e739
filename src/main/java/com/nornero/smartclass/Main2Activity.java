/*
 * Shows the home screen, with four tabbed fragments, a bottom navigation bar and a renewal
 * message, then checks the subscription cached in the "SMARTDARASA" preferences. It compares the
 * whole days elapsed since the stored installation date with the trial length or the paid plan
 * length. When that time has run out, it saves an "offline" flag and reports the status EXPIRE to
 * the server through Retrofit, and the server's reply overwrites the cached record. The flag stays
 * set until a reply succeeds, so each launch until then sends the report again.
 */
package com.nornero.smartclass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.nornero.smartclass.adapter.TabViewPagerAdapter;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.fragment.LevelOneFragment;
import com.nornero.smartclass.fragment.LevelTwoFragment;
import com.nornero.smartclass.fragment.PastPaperFragment;
import com.nornero.smartclass.fragment.SyllabusFragment;
import com.nornero.smartclass.model.Subscription;
import com.nornero.smartclass.util.Costants;

import java.util.Date;
import java.util.Objects;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Main2Activity extends AppCompatActivity {
    private static final String TAG = "Main2Activity";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private BottomNavigationView bottomNavigationView;
    private Toolbar materialToolbar;
    private TabViewPagerAdapter tabViewPagerAdapter;
    private MaterialButton materialButtonActivate;
    private LinearLayout linearLayoutMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabs);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        materialToolbar = findViewById(R.id.materialToolbar);
        materialButtonActivate = findViewById(R.id.buttonActivate);
        linearLayoutMessage = findViewById(R.id.linearLayoutMessage);
        linearLayoutMessage.setVisibility(View.GONE);
        setSupportActionBar(materialToolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.app_name);
        // Tabs follow the order of the addFragment calls, so indexes 0 to 3 are O Level, A Level,
        // Past paper and Syllabus. The icon lines below depend on that order and on there being
        // exactly four fragments.
        tabViewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), 0);
        LevelOneFragment levelOneFragment = new LevelOneFragment();
        LevelTwoFragment levelTwoFragment = new LevelTwoFragment();
        PastPaperFragment pastPaperFragment = new PastPaperFragment();
        SyllabusFragment syllabusFragment = new SyllabusFragment();
        tabViewPagerAdapter.addFragment(levelOneFragment, "O Level");
        tabViewPagerAdapter.addFragment(levelTwoFragment, "A Level");
        tabViewPagerAdapter.addFragment(pastPaperFragment, "Past paper");
        tabViewPagerAdapter.addFragment(syllabusFragment, "Syllabus");
        // setupWithViewPager makes the TabLayout build its tabs from the pager's adapter,
        // including an adapter set afterwards, so getTabAt(0..3) finds the four tabs once
        // setAdapter has run.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(tabViewPagerAdapter);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_local_library_black);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_book_black);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_library_books_black);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_description_black);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the tapped item as selected. item_home does nothing more
                // because this screen is home, and an unknown id returns false so the selection
                // does not change.
                switch (item.getItemId()) {
                    case R.id.item_home:
                        return true;
                    case R.id.item_shop:
                        Intent intent1 = new Intent(Main2Activity.this, MainActivity.class);
                        startActivity(intent1);
                        return true;
                    case R.id.item_profile:
                        Intent intent2 = new Intent(Main2Activity.this, ProfileActivity.class);
                        startActivity(intent2);
                        return true;
                    default:
                        return false;
                }
            }
        });
        materialButtonActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main2Activity.this, PaymentOptionActivity.class);
                startActivity(intent);
            }
        });
        checkSubscription(this);
    }

    /**
     * Reads the logged-in user from the "user" preferences, where -1 means nobody is logged in,
     * and the cached subscription from "SMARTDARASA", then acts on its status string. The id
     * passed to trial and paid is the record's "id" key, not the user id, and updateSubscription
     * sends it to the server.
     */
    private void checkSubscription(Context context) {
        SharedPreferences SUser = getSharedPreferences("user", 0);
        Integer uId = SUser.getInt("userId", -1);
        if (uId != -1) {
            SharedPreferences S = Objects.requireNonNull(getSharedPreferences("SMARTDARASA", 0));
            String status = S.getString("status", null);
            String reference = S.getString("reference", null);
            String amount = S.getString("amount", null);
            String phoneId = S.getString("phoneId", null);
            int userId = S.getInt("id", -1);
            long installationDate = S.getLong("installation_date", 0);
            boolean offline = S.getBoolean("offline", false);
            // A stored offline flag means an earlier expiry has not yet been confirmed by a
            // successful server reply. The report is therefore sent again on every launch until
            // onResponse clears the flag.
            if (offline) {
                updateSubscription(userId);
                status = "EXPIRED";
            }
            // TRIAL and PAID compare elapsed time with an allowed length. REQUEST only shows a
            // toast with the phone id. EXPIRE shows the message panel, whose button opens
            // PaymentOptionActivity. Any other value matches no case and nothing happens.
            switch (status) {
                case "REQUEST":
                    Toast.makeText(context, "REQUEST" + phoneId, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "checkSubscription: REQUEST");
                    break;
                case "TRIAL":
                    trial(installationDate, userId);
                    Log.e(TAG, "checkSubscription: TRIAL");
                    break;
                case "PAID":
                    Log.e(TAG, "checkSubscription: PAID");
                    paid(installationDate, userId, Double.parseDouble(amount));
                    break;
                case "EXPIRE":
                    Log.e(TAG, "checkSubscription: EXPIRE");
                    linearLayoutMessage.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            Log.e(TAG, "checkSubscription: USER NOT LOGGED IN");
        }

    }

    /**
     * Maps the plan amount to its length in days. Comparing doubles for equality works because the
     * amounts are whole numbers parsed from text; for example, "5000" parses to 5000.0 and gives
     * 90 days. An amount that matches no plan leaves days at 0, and subscription() then counts it
     * as expired at once, because any non-negative day count is at least 0.
     */
    private void paid(long installationDate, int userId, double amount) {
        // Subscription length in days for each plan amount
        int days = 0;
        if (amount == 2000) {
            days = 30;
        } else if (amount == 5000) {
            days = 90;
        } else if (amount == 7000) {
            days = 180;
        } else if (amount == 12000) {
            days = 360;
        } else if (amount == 100) {
            days = 2;
        } else if (amount == 500) {
            days = 3;
        }
        subscription(userId, installationDate, days);
    }

    /**
     * Whole days since installation come from integer division by 86,400,000 ms, so partial days
     * are dropped. For a 90-day plan installed 91 days ago, diffDays is 91, which is at least 90,
     * so it expires. A diffDays below 0 also counts as expired; that needs a stored date more than
     * one full day in the future.
     */
    private void subscription(int subId, long installationDate, int daysToLive) {
        Date currentDate = new Date();
        long diff = currentDate.getTime() - installationDate;
        long diffSeconds = diff / 1000;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);
        if (diffDays >= daysToLive || diffDays < 0) {
            Log.e(TAG, "SUBSCRIPTION: EXPIRED");
            // The offline flag is saved before the network call, so if the call fails or the app
            // closes, checkSubscription sends the expiry again on the next launch.
            SharedPreferences.Editor s = Objects.requireNonNull(getSharedPreferences("SMARTDARASA", 0)).edit();
            s.putBoolean("offline", true);
            s.apply();
            updateSubscription(subId);
        }
        Log.e(TAG, "PERIOD: " + diffDays);
    }

    private void trial(long installationDate, int subId) {
        Date currentDate = new Date();
        Log.e(TAG, "trial: CC " + currentDate.getTime() + "\n MD " + installationDate);
        // 5 * 24 * 60 * 60 * 1000 is 432,000,000 ms, which is five days and still fits in an int.
        Date modifiedDate = new Date(installationDate + (5 * 24 * 60 * 60 * 1000));
        long diff = currentDate.getTime() - installationDate;
        long diffSeconds = diff / 1000;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);
        // The trial runs through all of day 5, because a diffDays of 5 still passes. Expiry starts
        // at 6, that is, once 144 full hours have gone by.
        if (diffDays > 5 || diffDays < 0) {
            Log.e(TAG, "trial: EXPIRED");
            SharedPreferences.Editor s = Objects.requireNonNull(getSharedPreferences("SMARTDARASA", 0)).edit();
            s.putBoolean("offline", true);
            s.apply();
            updateSubscription(subId);
        }
        Log.e(TAG, "trial: " + diffDays);
    }

    /**
     * Builds a Retrofit client against Costants.BASE_URL with full body logging, then reports the
     * subscription as EXPIRE. The server's reply replaces every cached field in "SMARTDARASA",
     * clears the offline flag and shows the renewal message.
     */
    private void updateSubscription(int subId) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY); // BASIC,BODY,HEADERS
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Costants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        Api api = retrofit.create(Api.class);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                int number = random.nextInt(10000);
                // The code is "0237" followed by a random number padded to four digits; for
                // example, 42 becomes "02370042". nextInt(10000) keeps the number to at most four
                // digits.
                String code = "0237" + String.format("%04d", number);
                Call<Subscription> call = api.updateSubscription(subId, "EXPIRE", 1, code);
                call.enqueue(new Callback<Subscription>() {
                    @Override
                    public void onResponse(Call<Subscription> call, Response<Subscription> response) {
                        // An unsuccessful HTTP status is only logged, which leaves the offline
                        // flag set so the report is retried on the next launch.
                        if (!response.isSuccessful()) {
                            Log.e(TAG, "onResponse: " + response.message());
                            return;
                        }
                        Subscription subscription = response.body();
                        SharedPreferences.Editor s = getSharedPreferences("SMARTDARASA", 0).edit();
                        s.putInt("id", subscription.getId());
                        s.putInt("userId", subscription.getUserID());
                        s.putInt("order", 1);
                        s.putString("phoneId", subscription.getPhoneId());
                        s.putString("amount", String.valueOf(subscription.getAmount()));
                        s.putString("status", subscription.getStatus());
                        s.putString("reference", subscription.getReference());
                        s.putLong("installation_date", Long.valueOf(subscription.getInstallationDate()));
                        // Clearing the flag stops checkSubscription from sending the expiry again,
                        // and the status from now on is whatever the server returned.
                        s.putBoolean("offline", false);
                        s.apply();
                        Log.e(TAG, "onResponse: SUBSCRIPTION UPDATE" + subscription.getStatus());
                        linearLayoutMessage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Call<Subscription> call, Throwable t) {
                        // A network failure is only logged, and the saved offline flag makes the
                        // next launch try again.
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
            }
        });
        thread.start();
    }
}

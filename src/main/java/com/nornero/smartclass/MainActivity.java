/*
 * Hosts a four-page ViewPager that four text labels drive as a custom tab bar, and starts the
 * Google Mobile Ads SDK. Tapping a label moves the pager to that label's page. Every page change,
 * whether from a tap or a swipe, reaches changeTabs through the page-change listener, and
 * changeTabs restyles the labels so the current one stands out.
 */
package com.nornero.smartclass;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.nornero.smartclass.adapter.ViewPagerAdapter;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private TextView textViewHome;
    private TextView textViewProfile;
    private TextView textViewOlevel;
    private TextView textViewALevel;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = findViewById(R.id.mainPager);
        textViewHome = findViewById(R.id.textViewHome);
        textViewProfile = findViewById(R.id.textViewProfile);
        textViewOlevel = findViewById(R.id.textViewOlevel);
        textViewALevel = findViewById(R.id.textViewAlevel);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // MobileAds.initialize starts the ads SDK for the app. The completion callback is empty,
        // so nothing here waits for it to finish before other screens, such as DownloadedActivity,
        // request ads.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Labels map to pages by fixed index: Home is 0, O Level 1, A Level 2 and Profile 3. These
        // must match the page order inside ViewPagerAdapter and the positions that changeTabs
        // checks.
        textViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        textViewOlevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        textViewALevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });
        textViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(3);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Writes a subscription record into the "SMARTDARASA" preferences with this device's
     * ANDROID_ID as phoneId, the status PAID and a fixed reference.
     */
    private void freeTrial() {
        @SuppressLint("HardwareIds")
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e(TAG, "freeTrial: ANDROID ID" + androidId);
        SharedPreferences S = getSharedPreferences("SMARTDARASA", 0);
        SharedPreferences.Editor s = S.edit();
        s.putInt("userId", 1);
        s.putString("phoneId", androidId);
        s.putFloat("amount", 2000);
        s.putString("status", "PAID");
        s.putString("reference", "12376578");
        // currentTimeMillis uses the same epoch milliseconds that Main2Activity subtracts from new
        // Date().getTime(), so elapsed days are counted from this moment.
        s.putLong("installation_date", System.currentTimeMillis());
        s.apply();
    }

    /**
     * Highlights exactly one label for each position from 0 to 3. The selected label gets the
     * textTaBright colour at size 22, and the other three get textTabLight at size 16; both sizes
     * are in sp, the unit setTextSize(float) uses. A position outside 0 to 3 changes nothing.
     */
    private void changeTabs(int position) {
        if (position == 0) {
            // getColor(int) on Resources ignores the theme, so these colours come straight from
            // the colour resources.
            textViewHome.setTextColor(getResources().getColor(R.color.textTaBright));
            textViewHome.setTextSize(22);
            textViewOlevel.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewOlevel.setTextSize(16);
            textViewALevel.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewALevel.setTextSize(16);
            textViewProfile.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewProfile.setTextSize(16);
        }
        if (position == 1) {
            textViewHome.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewHome.setTextSize(16);
            textViewOlevel.setTextColor(getResources().getColor(R.color.textTaBright));
            textViewOlevel.setTextSize(22);
            textViewALevel.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewALevel.setTextSize(16);
            textViewProfile.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewProfile.setTextSize(16);
        }
        if (position == 2) {
            textViewHome.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewHome.setTextSize(16);
            textViewOlevel.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewOlevel.setTextSize(16);
            textViewALevel.setTextColor(getResources().getColor(R.color.textTaBright));
            textViewALevel.setTextSize(22);
            textViewProfile.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewProfile.setTextSize(16);
        }
        if (position == 3) {
            textViewHome.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewHome.setTextSize(16);
            textViewOlevel.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewOlevel.setTextSize(16);
            textViewALevel.setTextColor(getResources().getColor(R.color.textTabLight));
            textViewALevel.setTextSize(16);
            textViewProfile.setTextColor(getResources().getColor(R.color.textTaBright));
            textViewProfile.setTextSize(22);
        }
    }
}

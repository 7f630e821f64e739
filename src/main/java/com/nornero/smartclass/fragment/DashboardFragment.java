/*
 * Builds the dashboard screen: it inflates the layout, makes two cards open the notes and order
 * activities, loads a banner ad, and fetches a list of country statistics through Retrofit.
 * onCreateView binds every view and creates the api before it calls getCorona, because the request
 * callbacks write into those view fields. The statistics block stays hidden until a successful
 * reply arrives. Only the entry whose country equals "Tanzania" fills the three counters. loadAds
 * builds a separate native-ad loader whose success handler only shows a toast.
 */
package com.nornero.smartclass.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.card.MaterialCardView;
import com.nornero.smartclass.DownloadedActivity;
import com.nornero.smartclass.OrderActivity;
import com.nornero.smartclass.R;
import com.nornero.smartclass.database.api.Api;
import com.nornero.smartclass.model.Corona;
import com.nornero.smartclass.util.Costants;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DashboardFragment extends Fragment {

    private static final String TAG = "DashboardFragment";
    private MaterialCardView materialCardViewNotes;
    private MaterialCardView materialCardViewOrder;
    private AdView mAdView;
    private TextView textViewLabel;
    private Api api;
    private LinearLayout linearLayoutCorona;
    private TextView textViewTotalCase;
    private TextView textViewTotalRecover;
    private TextView textViewTotalDeath;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_dashboard, container, false);

        materialCardViewNotes=view.findViewById(R.id.materialCardViewNotes);
        materialCardViewOrder=view.findViewById(R.id.materialCardViewOrder);
        textViewLabel=view.findViewById(R.id.label);
        linearLayoutCorona=view.findViewById(R.id.linearLayoutCorona);
        textViewTotalCase=view.findViewById(R.id.textViewTotalCase);
        textViewTotalRecover=view.findViewById(R.id.textViewRecover);
        textViewTotalDeath=view.findViewById(R.id.textViewTotalDeath);
        // The label text is set in code, so any text for this view in the layout is overwritten.
        textViewLabel.setText("@exampleHandle");
        materialCardViewNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so the target activity starts with no input from
                // this screen; the order card below works the same way.
                Intent intent=new Intent(getContext(), DownloadedActivity.class);
                startActivity(intent);
            }
        });
        materialCardViewOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), OrderActivity.class);
                startActivity(intent);
            }
        });

        // load Ads

        mAdView=view.findViewById(R.id.adView);
        // A plain request with no extra targeting; loadAd runs asynchronously and fills the AdView
        // declared in the layout.
        AdRequest adRequest=new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

       // connect to api
        api=new Retrofit.Builder()
                .baseUrl(Costants.CORONA_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);

        // load corona data
        getCorona();


        return view;
    }

    /**
     * Hides the statistics block first, then enqueues the call; Retrofit on Android delivers
     * callbacks on the main thread, so they can touch views directly.
     */
    private void getCorona(){
       linearLayoutCorona.setVisibility(View.GONE);
       api.getCoronaUpdate().enqueue(new Callback<List<Corona>>() {
           @Override
           public void onResponse(Call<List<Corona>> call, Response<List<Corona>> response) {
               // A non-2xx reply is only logged, and the block stays hidden from the first step of
               // getCorona.
               if(!response.isSuccessful()){
                   Log.e(TAG, "onResponse: "+response.message());
                   return;
               }
               // Shown before the list is scanned, so it appears even when no entry matches; the
               // counters then keep whatever text the layout gives them.
               linearLayoutCorona.setVisibility(View.VISIBLE);
               List<Corona> coronas=response.body();
               Log.e(TAG, "onResponse: "+response.body().size());
               // The loop does not stop at the first match, so if the country appears twice the
               // last entry wins; for example, rows with 10 and then 12 cases end up showing 12.
               for(Corona corona:coronas){
                   // An exact, case-sensitive match, so "tanzania" or "Tanzania " would not fill
                   // the counters.
                   if(corona.getCountry().equals("Tanzania")){
                       textViewTotalCase.setText(String.valueOf(corona.getTotalCases()));
                       textViewTotalRecover.setText(String.valueOf(corona.getTotalRecovered()));
                       textViewTotalDeath.setText(String.valueOf(corona.getTotalDeaths()));
                       Log.e(TAG, "onResponse: "+corona.getCountry()+" New case "+corona.getNewCases());
                   }
               }
           }

           @Override
           public void onFailure(Call<List<Corona>> call, Throwable t) {
               // Covers transport or parsing failures, where no response object exists at all.
               linearLayoutCorona.setVisibility(View.GONE);
               Log.e(TAG, "onFailure: "+t.getMessage());
           }
       });
    }

    private void loadAds() {
        // Requests native ads for the given unit id; the loaded ad is never attached to a view,
        // and only a toast reports it.
        AdLoader adLoader = new AdLoader.Builder(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        Toast.makeText(getContext(), "Show Ads", Toast.LENGTH_SHORT).show();
                    }

                })
                .withAdListener(new AdListener() {
                    // The empty handler means a failed native load produces no message and no
                    // retry.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }
}

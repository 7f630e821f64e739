/*
 * Shows the profile screen from the "user" shared preferences, where a stored userId marks a
 * logged-in user and its absence shows a login prompt instead. Logout wipes those preferences and
 * opens the login screen. The other buttons open the order and about screens.
 */
package com.nornero.smartclass.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nornero.smartclass.AboutActivity;
import com.nornero.smartclass.OrderActivity;
import com.nornero.smartclass.R;
import com.nornero.smartclass.auth.LoginActivity;

public class ProfileFragment extends Fragment {

    private TextView textViewUsername;
    private TextView textViewMyOrder;
    private TextView textViewHelp;
    private LinearLayout linearLayoutLogin;
    private TextView textViewLogin;
    private TextView textViewLogout;
    private Button buttonAbout;

    private LinearLayout linearLayoutLoginInformation;

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        textViewUsername = view.findViewById(R.id.textViewUsername);
        textViewMyOrder = view.findViewById(R.id.textViewMyOrder);
        textViewHelp = view.findViewById(R.id.textViewHelp);
        linearLayoutLogin = view.findViewById(R.id.linearLayoutLogin);
        linearLayoutLoginInformation = view.findViewById(R.id.linearLayoutInformation);
        textViewLogout = view.findViewById(R.id.textViewLogout);
        textViewLogin = view.findViewById(R.id.textViewLogin);
        buttonAbout = view.findViewById(R.id.buttonAbout);

        final SharedPreferences sharedPreferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // getInt returns -1 when the key is missing, so a fresh install, or preferences cleared by
        // logout, both show the logged-out layout.
        if (sharedPreferences.getInt("userId", -1) == -1) {
            textViewUsername.setText("Not loged");
            linearLayoutLoginInformation.setVisibility(View.GONE);
            linearLayoutLogin.setVisibility(View.VISIBLE);
        } else {
            // An empty string is shown when the name key is missing, even though userId is
            // present.
            textViewUsername.setText(sharedPreferences.getString("name", ""));
            linearLayoutLogin.setVisibility(View.GONE);
            linearLayoutLoginInformation.setVisibility(View.VISIBLE);
        }

        textViewLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear removes every key in the "user" file, not only userId, and apply writes it
                // asynchronously. Any later read of these preferences sees the logged-out state.
                sharedPreferences.edit().clear().apply();
                Intent intentLogin = new Intent(getContext(), LoginActivity.class);
                // The login and logout paths both pass "continue" as false to LoginActivity.
                // Logout differs only by clearing the preferences first.
                intentLogin.putExtra("continue", false);
                startActivity(intentLogin);
            }
        });
        textViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentLogin = new Intent(getContext(), LoginActivity.class);
                intentLogin.putExtra("continue", false);
                startActivity(intentLogin);
            }
        });

        // Opens the orders screen with no extras, whether or not a user is logged in.
        textViewMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), OrderActivity.class);
                startActivity(intent);
            }
        });

        // Opens the about screen with no extras.
        buttonAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AboutActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }
}

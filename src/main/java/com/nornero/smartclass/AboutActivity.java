/*
 * Shows the installed version name under a toolbar whose up arrow closes the screen; the version
 * is looked up once, when the activity is created.
 */
package com.nornero.smartclass;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * The app's name, version and contact lines.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        MaterialToolbar materialToolbar = findViewById(R.id.materialToolbar);
        // The toolbar has to become the action bar before getSupportActionBar is called on the
        // next lines.
        setSupportActionBar(materialToolbar);
        getSupportActionBar().setTitle("About");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewVersion = findViewById(R.id.textViewVersion);
        try {
            textViewVersion.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The package looked up is this app's own. If the lookup still throws, the version
            // line is left blank instead of showing a bare "Version " label.
            textViewVersion.setText("");
        }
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

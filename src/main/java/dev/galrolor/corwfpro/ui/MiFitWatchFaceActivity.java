/*
 * Shows a fixed set of watch-face images, and each of them opens a companion app when tapped,
 * through a package name hard-coded in the click listener. The four "new" images also load
 * pictures from addresses kept in shared preferences, via Ion. When no address is stored, the
 * layout's own picture stays in place. initView has to run before fillWatchFaceImages, because the
 * image fields it loads into are assigned there.
 */
package dev.galrolor.corwfpro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.koushikdutta.ion.Ion;

import dev.galrolor.corwfpro.R;
import dev.galrolor.corwfpro.utils.Constants;

import eu.allerio.easysharedprefslib.IStorage;
import eu.allerio.easysharedprefslib.SharedPreferenceStorage;

public class MiFitWatchFaceActivity extends AppCompatActivity {

    private ImageView clock;
    private ImageView modern_series_2;
    private ImageView clock_series_2;
    private ImageView modern_series_1;
    private ImageView clock_new;
    private ImageView modern_series_2_new;
    private ImageView clock_series_2_new;
    private ImageView modern_series_1_new;
    private IStorage storage;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_fit_watch_face);
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        storage = new SharedPreferenceStorage(this, Constants.PREF_NAME,
                Context.MODE_PRIVATE);
        initView();
        fillWatchFaceImages();
    }

    /**
     * Each address is read with an empty-string default, and an empty value means nothing was
     * stored, so no load is started. The local strings share names with image fields but only
     * carry addresses. Every load targets one of the _new views.
     */
    private void fillWatchFaceImages() {
        String modern_series_2 = storage.get(Constants.WFImage.MODERN_SERIES_2_NEW, "");
        if (!modern_series_2.equals(""))
            Ion.with(modern_series_2_new).load(modern_series_2);

        String clock = storage.get(Constants.WFImage.CLOCK_NEW, "");
        if (!clock.equals(""))
            Ion.with(clock_new).load(clock);

        String clock_series_2 = storage.get(Constants.WFImage.CLOCK_SERIES_2_NEW, "");
        if (!clock_series_2.equals(""))
            Ion.with(clock_series_2_new).load(clock_series_2);

        String modern_series_1 = storage.get(Constants.WFImage.MODERN_SERIES_1_NEW, "");
        if (!modern_series_1.equals(""))
            Ion.with(modern_series_1_new).load(modern_series_1);
    }

    /**
     * A null launch intent, meaning the package isn't installed, is turned into
     * NameNotFoundException so that both failure paths share the same toast.
     */
    View.OnClickListener openMiFitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PackageManager pm = getPackageManager();
            try {
                Intent intent = pm.getLaunchIntentForPackage("com.xiaomi.hm.health");
                if (intent == null) {
                    throw new PackageManager.NameNotFoundException();
                }
                // Adds the launcher category to the launch intent before starting it.
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                MiFitWatchFaceActivity.this.startActivity(intent);

            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(MiFitWatchFaceActivity.this, getString(R.string.mifit_is_not_installed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * All eight images share the one listener, so a tap on any of them does the same thing. Only
     * the four _new images are later filled from storage.
     */
    private void initView() {
        modern_series_2 = findViewById(R.id.modern_series_2);
        modern_series_2.setOnClickListener(openMiFitListener);

        clock = findViewById(R.id.clock);
        clock.setOnClickListener(openMiFitListener);

        clock_series_2 = findViewById(R.id.clock_series_2);
        clock_series_2.setOnClickListener(openMiFitListener);

        modern_series_1 = findViewById(R.id.modern_series_1);
        modern_series_1.setOnClickListener(openMiFitListener);

        modern_series_2_new = findViewById(R.id.modern_series_2_new);
        modern_series_2_new.setOnClickListener(openMiFitListener);

        clock_new = findViewById(R.id.clock_new);
        clock_new.setOnClickListener(openMiFitListener);

        clock_series_2_new = findViewById(R.id.clock_series_2_new);
        clock_series_2_new.setOnClickListener(openMiFitListener);

        modern_series_1_new = findViewById(R.id.modern_series_1_new);
        modern_series_1_new.setOnClickListener(openMiFitListener);
    }
}

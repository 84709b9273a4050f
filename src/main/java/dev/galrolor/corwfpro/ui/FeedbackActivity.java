/*
 * Builds an about screen in code with a library's AboutPage: a description, a version line, a
 * contact item that opens an email composer, a store link and website links. The built view
 * replaces the inflated layout, and back goes up to the parent activity.
 */
package dev.galrolor.corwfpro.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NavUtils;

import dev.galrolor.corwfpro.R;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);


        Element versionElement = new Element();
        versionElement.setTitle(getString(R.string.version_label) + " 1.3.7");

        Element contactElement = new Element();
        contactElement.setTitle(getString(R.string.about_contact_us));
        contactElement.setIconDrawable(R.drawable.about_icon_email);
        contactElement.setIconTint(R.color.about_item_icon_color);

        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the recipient
        // and body come from the extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@corwf.example"});
        // Blank lines leave room above a line the user is asked to keep, which tags the message
        // with the app name and version.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + getString(R.string.do_not_delete) + "\n" + "CorPro v1.3.7");
        contactElement.setIntent(emailIntent);

        View aboutPage = new AboutPage(this)
                .setDescription(getString(R.string.about_text))
                .addItem(versionElement)
                .addItem(contactElement)
                .addPlayStore("com.example.corwfpro")
                .addWebsite("https://corwf.example/")
                .addWebsite("https://corwf.example/mywatchface",getString(R.string.privacypolicy))
                .create();

        // Replaces the layout set at the start of onCreate with the built page.
        setContentView(aboutPage);

    }

    @Override
    public void onBackPressed() {
        // Goes up to the parent activity within the same task instead of just finishing this one.
        NavUtils.navigateUpFromSameTask(this);
    }
}

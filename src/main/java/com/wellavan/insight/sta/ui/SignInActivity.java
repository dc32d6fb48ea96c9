/*
 * Runs the sign-in screen. The saved student name is shown again on return, and a non-blank name
 * is written back to the shared preferences before the main screen takes over. The privacy link
 * adds the policy fragment into its container once and keeps it for later taps.
 */
package com.wellavan.insight.sta.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.settings.PrivacyPolicyFragment;

import prefs.PreferenceUtil;

/**
 * Asks for the student name, stores it and opens the main screen. The privacy link shows the
 * policy in place of the name and sign-in views.
 */
public class SignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        final SharedPreferences prefs = PreferenceUtil.getPreferences(this);
        final EditText nameInput = findViewById(R.id.etSignInName);
        // An empty default leaves the field blank on first launch.
        nameInput.setText(prefs.getString("StudentName", ""));
        findViewById(R.id.btnSignIn).setOnClickListener(v -> {
            // Leading and trailing spaces are dropped, so a name of only spaces counts as empty
            // and is rejected.
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, R.string.student_name_required, Toast.LENGTH_LONG).show();
                return;
            }
            // apply() writes in the background and does not block the click.
            prefs.edit().putString("StudentName", name).apply();
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the sign-in screen, so Back from the main screen does not return
            // here.
            finish();
        });
        findViewById(R.id.tvSignInPrivacy).setOnClickListener(v -> {
            // A fragment already in the container is reused, so repeated taps never stack copies.
            if (getSupportFragmentManager().findFragmentById(R.id.fragPrivacyPolicy) == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragPrivacyPolicy, new PrivacyPolicyFragment())
                        .commit();
            }
            findViewById(R.id.fragPrivacyPolicy).setVisibility(View.VISIBLE);
            findViewById(R.id.tvEnterYourName).setVisibility(View.GONE);
            findViewById(R.id.llStudentName).setVisibility(View.GONE);
            findViewById(R.id.llSignIn).setVisibility(View.GONE);
        });
    }
}

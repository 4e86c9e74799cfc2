/*
 * Activity that, on creation, reads the "Records" string from the app's default shared
 * preferences, getting "[]" when the key is absent; it sets no layout.
 */
package com.evrario.piano;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class SharedPrf extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String mRecords = sharedPref.getString("Records", "[]");
    }
}

/*
 * At startup, stores the application Context and the external-storage recordings folder path in
 * static fields for global access, and creates that folder if it is missing.
 */
package com.evrario.piano;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class G extends Application {
    public static Context context;
    public static String recAddress;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        recAddress = Environment.getExternalStorageDirectory().getAbsolutePath() + "/irpiano_rec/";
        new File(recAddress).mkdirs();
    }
}

// Stand-in for the push service (no push service is rebuilt here): initialize does nothing.
package com.pushpole.sdk;

import android.content.Context;

public class PushPole {
    public static void initialize(Context context, boolean showDialog) {
    }
}

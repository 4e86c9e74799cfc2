// Small replacement for the font library: setFont loads a typeface from the app's assets and sets
// it on every TextView (Buttons included) in the activity's window.
package me.anwarshahriar.calligrapher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Calligrapher {
    private final Context context;

    public Calligrapher(Context context) {
        this.context = context;
    }

    /**
     * The flag is taken as the callers give it; this replacement has no use for it.
     */
    public void setFont(Activity activity, String fontPath, boolean flag) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        setFont(activity.getWindow().getDecorView(), typeface);
    }

    private static void setFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFont(group.getChildAt(i), typeface);
            }
        }
    }
}

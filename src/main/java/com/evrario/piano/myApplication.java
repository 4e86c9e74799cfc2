/*
 * Application subclass that adds nothing to the platform's default Application behaviour.
 */
package com.evrario.piano;

import android.app.Application;

public class myApplication extends Application {
}

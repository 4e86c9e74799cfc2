/*
 * Stores a one-name array under Records in the default shared preferences, then starts SharedPrf
 * and requires it to reach RESUMED, so reading that stored value at startup must not throw.
 */
package com.evrario.piano;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrfTest {
    @Test
    public void opensWithTheStoredRecords() {
        // commit() writes synchronously, so the value is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Records", "[\"a_audio_rec.mp4\"]").commit();
        SharedPrf activity = Robolectric.buildActivity(SharedPrf.class).setup().get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    }
}

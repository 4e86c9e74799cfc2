/*
 * Drives MainActivity under Robolectric from its launcher intent and checks what a user would see
 * and cause: the startup layout, the permission request and font, note loading behind the progress
 * dialog, keyboard scrolling, the rhythm loops and their lights, the interstitial, recording, and
 * the icons that open screens, dialogs and store pages. Every test starts from launch(), which
 * builds the activity through resume and then drains the main looper. The PianoView posts one
 * key's note per main-thread message, so all notes are loaded before any assertion runs. The
 * helpers read results back through Robolectric shadows and through the PianoView's private
 * soundPool field.
 */
package com.evrario.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.AudioPlaybackConfiguration;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chengtao.pianoview.view.PianoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The 18 rhythm lights in button order: index i belongs to button type_lyt(i+1), so type_lyt14
     * owns index 13, as the light check in the rhythm test relies on.
     */
    private static final int[] LIGHTS = {R.id.type1, R.id.type2, R.id.type3, R.id.type4, R.id.type5, R.id.type6,
            R.id.type7, R.id.type8, R.id.type9, R.id.type10, R.id.type11, R.id.type12, R.id.type13, R.id.type14,
            R.id.type15, R.id.type16, R.id.type17, R.id.type18};

    /** Starts MainActivity from the launcher intent that the manifest declares, and lets it settle. */
    static ActivityController<MainActivity> launch() {
        // getLaunchIntentForPackage resolves the launcher activity from the manifest, so the
        // assert below fails if MainActivity stops being the entry point.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evrario.piano");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the PianoView is attached
        // and has posted its first loading message.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Runs the messages queued during setup, including the PianoView's chain of loadNote
        // messages, each of which posts the next one. Without this, the notes would still be
        // loading and the dialog would still be open.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Returns the drawable resource id the view's background was created from, so tests can tell
     * light_on from light_off, or record_on from record_off, without comparing pixels.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Presses and releases at x, 2 px above the bottom edge. The PianoView's black keys cover only
     * the top 60% of its height, so at this height only white keys match and x alone picks the
     * key. x is in view coordinates; the PianoView adds its scroll offset itself.
     */
    private static void touch(PianoView piano, float x) {
        long now = SystemClock.uptimeMillis();
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, piano.getHeight() - 2, 0));
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, piano.getHeight() - 2, 0));
    }

    /**
     * Reports whether the PianoView's SoundPool was asked to play the WAV written for that key. It
     * reads the private soundPool field by reflection and rebuilds the cache path with the same
     * piano_note_<octave>_<semitone>.wav pattern that writeTone uses, so renaming either breaks
     * this check. Semitones count from C, so 0 is C and 2 is D.
     */
    private static boolean played(PianoView piano, int octave, int semitone) {
        ShadowSoundPool pool = shadowOf(ReflectionHelpers.<android.media.SoundPool>getField(piano, "soundPool"));
        return pool.wasPathPlayed(new File(piano.getContext().getCacheDir(),
                "piano_note_" + octave + "_" + semitone + ".wav").getPath());
    }

    @Test
    public void startShowsTheScreenAsksForPermissionsAndSetsTheFont() {
        MainActivity activity = launch().get();

        assertTrue(activity.getApplication() instanceof G);
        // The recordings folder must be irpiano_rec under external storage, and startup must
        // already have created it. RecFilesTest lists and deletes files in this same folder.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "irpiano_rec"), new File(G.recAddress));
        assertTrue(new File(G.recAddress).isDirectory());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertTrue(activity.findViewById(R.id.pv) instanceof PianoView);
        assertTrue(activity.findViewById(R.id.sb) instanceof SeekBar);
        // The five icons must actually be shown, not merely present in the layout.
        for (int id : new int[]{R.id.record_iv, R.id.list_iv, R.id.info_iv, R.id.rate_iv, R.id.apps_iv}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // Before any rhythm is chosen, every light must be off.
        for (int light : LIGHTS) {
            assertEquals(R.drawable.light_off, background(activity.findViewById(light)));
        }
        assertEquals(R.drawable.record_off, background(activity.record_iv));

        // Only the last permission request is read, so all three permissions must be asked for in
        // one request, in this order.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAPTURE_AUDIO_OUTPUT), List.of(asked));

        Typeface irsans = Typeface.createFromAsset(activity.getAssets(), "fonts/irsans.ttf");
        // Both arrow buttons must carry the Typeface built from the fonts/irsans.ttf asset.
        assertEquals(irsans, ((Button) activity.findViewById(R.id.iv_left_arrow)).getTypeface());
        assertEquals(irsans, ((Button) activity.findViewById(R.id.iv_right_arrow)).getTypeface());

        // The private litterStarList must hold 42 entries. It is read by reflection, so renaming
        // the field breaks this test.
        assertEquals(42, ReflectionHelpers.<List<?>>getField(activity, "litterStarList").size());
    }

    @Test
    public void notesLoadBehindTheDialogAndEachKeyPlaysItsOwnNote() {
        MainActivity activity = launch().get();
        // The dialog's last message must be the 100% one and the dialog must already be closed,
        // because launch() ran every loading message, down to the last loadPianoAudioProgress and
        // loadPianoAudioFinish.
        assertEquals("در حال بارگیری نوت ها (100%)", shadowOf(activity.progressDialog).getMessage());
        assertFalse(activity.progressDialog.isShowing());

        PianoView piano = activity.findViewById(R.id.pv);
        // The keyboard spans 49 white keys, 7 octaves of 7. Unscrolled the offset is 0, so x =
        // half a key hits the first C (octave 0, semitone 0), and x = 1.5 keys hits the next white
        // key, D (semitone 2), which must not have played before that touch.
        float whiteKey = piano.getPianoWidth() / 49f;
        touch(piano, whiteKey / 2);
        assertTrue(played(piano, 0, 0));
        assertFalse(played(piano, 0, 2));
        touch(piano, whiteKey * 1.5f);
        assertTrue(played(piano, 0, 2));
    }

    @Test
    public void aLoadErrorClosesTheDialogAndSaysSo() {
        MainActivity activity = launch().get();
        // Loading has already finished during launch(), so the listener is called directly to
        // reopen the dialog before an error is simulated.
        activity.loadPianoAudioStart();
        assertTrue(activity.progressDialog.isShowing());

        // An error callback alone must both close the dialog and show the error toast.
        activity.loadPianoAudioError(new Exception("no notes"));

        assertFalse(activity.progressDialog.isShowing());
        assertEquals("خطایی رخ داده لطفا مجددا تلاش نمایید!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seekBarAndArrowsScrollTheKeyboard() {
        MainActivity activity = launch().get();
        PianoView piano = activity.findViewById(R.id.pv);
        SeekBar seekBar = activity.findViewById(R.id.sb);
        View left = activity.findViewById(R.id.iv_left_arrow);
        View right = activity.findViewById(R.id.iv_right_arrow);
        // One arrow click must move the seek bar by the visible share of the keyboard, in percent,
        // with integer division. For example, a 480 px view over a 1960 px keyboard gives 480 *
        // 100 / 1960 = 24.
        int page = piano.getLayoutWidth() * 100 / piano.getPianoWidth();
        // The bounds make sure several clicks are needed to reach 100 and that a click can
        // overshoot it, so the clamping at both ends is exercised.
        assertTrue(page > 0 && page < 50);

        right.performClick();
        assertEquals(page, seekBar.getProgress());
        right.performClick();
        assertEquals(2 * page, seekBar.getProgress());
        left.performClick();
        assertEquals(page, seekBar.getProgress());
        // Two left clicks from one page would go below zero, so progress must stop at 0.
        left.performClick();
        left.performClick();
        assertEquals(0, seekBar.getProgress());
        // The loop makes floor(100 / page) + 1 clicks, which always passes 100. With page 24 that
        // is 5 clicks, or 120, so progress must clamp at 100.
        for (int i = 0; i * page <= 100; i++) {
            right.performClick();
        }
        assertEquals(100, seekBar.getProgress());

        // at 100 the keyboard shows its right end: the last key is the top B
        touch(piano, piano.getWidth() - 2);
        assertTrue(played(piano, 6, 11));
    }

    @Test
    public void eachRhythmButtonPlaysItsLoopAndLightsOnlyItsLight() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        activity.findViewById(R.id.type_lyt1).performClick();
        // notifyResourceLoaded calls the pool's load-complete listener, which is where the
        // activity must start the loop. Playback 0 must have loop 100, that is, 100 repeats. The
        // pool is fetched again after each click, so the test holds whether or not the activity
        // builds a new pool for each rhythm.
        ShadowSoundPool pool = shadowOf(activity.pianoSounds);
        pool.notifyResourceLoaded(R.raw.kordi1, true);
        assertEquals(100, pool.getResourcePlaybacks(R.raw.kordi1).get(0).loop);

        activity.findViewById(R.id.type_lyt14).performClick();
        pool = shadowOf(activity.pianoSounds);
        pool.notifyResourceLoaded(R.raw.arabi2, true);
        assertTrue(pool.wasResourcePlayed(R.raw.arabi2));
        // After rhythm 14 is switched on, only its light, index 13, may be lit. The light from
        // rhythm 1 must have gone off.
        for (int i = 0; i < LIGHTS.length; i++) {
            assertEquals(i == 13 ? R.drawable.light_on : R.drawable.light_off,
                    background(activity.findViewById(LIGHTS[i])));
        }

        // Clicking the playing rhythm again switches it off. Every light goes dark and resPlaying
        // must read 400.
        activity.findViewById(R.id.type_lyt14).performClick();
        for (int light : LIGHTS) {
            assertEquals(R.drawable.light_off, background(activity.findViewById(light)));
        }
        assertEquals(400, activity.resPlaying);

        // leaving the app for good stops a playing loop
        activity.findViewById(R.id.type_lyt1).performClick();
        // Pausing, stopping and destroying must release the pool while a loop plays. The released
        // state is read from the pool's private mState field, so this check depends on platform
        // internals.
        controller.pause().stop().destroy();
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
                (int) ReflectionHelpers.getField(activity.pianoSounds, "mState"));
    }

    @Test
    public void theInterstitialShowsWhenThreeIsSwitchedOnAndTheNextLoads() {
        MainActivity activity = launch().get();
        // The activity's own listener is kept and wrapped, so its close handling still runs while
        // the test counts closes.
        AdListener appListener = ReflectionHelpers.getField(activity.mInterstitialAd, "adListener");
        int[] closed = {0};
        activity.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closed[0]++;
                appListener.onAdClosed();
            }
        });

        // The close count shows whether the ad was shown: none for button 4 and one for button 3.
        // After that close, a new ad must be loaded.
        activity.findViewById(R.id.type_lyt4).performClick();
        assertEquals(0, closed[0]);
        activity.findViewById(R.id.type_lyt3).performClick();
        assertEquals(1, closed[0]);
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void theRecordIconRecordsIntoTheFolderUntilTappedAgainOrTheScreenIsLeft() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        activity.record_iv.performClick();
        ShadowMediaRecorder recorder = shadowOf(activity.recorder);
        File output = new File(recorder.getOutputPath());
        assertEquals(new File(G.recAddress), output.getParentFile());
        // The name must be 36 hex digits or dashes followed by _audio_rec.mp4, so each recording
        // gets a fresh file rather than overwriting an older one.
        assertTrue(output.getName().matches("[0-9a-f-]{36}_audio_rec\\.mp4"));
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(R.drawable.record_on, background(activity.record_iv));
        assertEquals("ضبط کردن شروع شد", ShadowToast.getTextOfLatestToast());

        // The second tap must stop and release the recorder, reset the icon and show the stopped
        // toast.
        activity.record_iv.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(R.drawable.record_off, background(activity.record_iv));
        assertEquals("ضبط کردن متوقف شد", ShadowToast.getTextOfLatestToast());

        activity.record_iv.performClick();
        // Each recording uses a new recorder, so the shadow is fetched again before pausing.
        recorder = shadowOf(activity.recorder);
        // Leaving the screen while recording must release the recorder and turn the icon off, just
        // as a tap does.
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(R.drawable.record_off, background(activity.record_iv));

        // back on the screen, the icon starts a new recording
        controller.resume();
        activity.record_iv.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(activity.recorder).getState());
        assertEquals(R.drawable.record_on, background(activity.record_iv));
    }

    /** As a device does, refuses the microphone to an app that lacks RECORD_AUDIO. */
    @Implements(MediaRecorder.class)
    public static class ShadowDeviceMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void setAudioSource(int audioSource) {
            // Adds only the RECORD_AUDIO check. When the permission is granted, the call passes on
            // to Robolectric's recorder unchanged.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // This message is the one the test below expects to see as the toast.
                throw new RuntimeException("setAudioSource failed.");
            }
            super.setAudioSource(audioSource);
        }
    }

    @Test
    @Config(shadows = ShadowDeviceMediaRecorder.class)
    public void recordingWithTheMicrophoneDeniedShowsTheErrorInsteadOfCrashing() {
        MainActivity activity = launch().get();
        // The microphone is denied only after launch, so the permission request made at startup
        // has no effect here.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);

        activity.record_iv.performClick();
        // The failure from setAudioSource must be caught and its message shown as a toast, instead
        // of crashing the activity.
        assertEquals("setAudioSource failed.", ShadowToast.getTextOfLatestToast());
        // The next tap must find the recorder released and the icon off, so the failed start must
        // not leave the activity in a recording state.
        activity.record_iv.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(activity.recorder).getState());
        assertEquals(R.drawable.record_off, background(activity.record_iv));
    }

    @Test
    public void theListIconOpensTheRecordings() {
        MainActivity activity = launch().get();
        activity.list_iv.performClick();
        // The list icon must start RecFiles. RecFilesTest opens that screen through this same
        // intent.
        assertEquals(RecFiles.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInfoIconShowsTheSupportDialog() {
        MainActivity activity = launch().get();
        activity.info_iv.performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The message must contain the support mail address.
        assertTrue(message.getText().toString().contains("support@mail.example"));
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("تایید", ok.getText().toString());
        ok.performClick();
        // The dialog's dismissal is handled on the main looper, so the looper is run before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theRateIconOpensTheStoreOrElseTheWebPage() {
        MainActivity activity = launch().get();
        activity.rate_iv.performClick();
        // Activity checking is off by default in Robolectric, so the market intent is recorded
        // even though no app resolves it.
        assertEquals(Uri.parse("market://details?id=com.evrario.piano"),
                shadowOf(activity).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.evrario.piano"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Web";
        // Only the web URL gets a resolving activity. Once checking is on, the market intent fails
        // to resolve, and the activity must fall back to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.rate_iv.performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void theAppsIconOpensTheDeveloperPageAndDoesNothingWithoutAnApp() {
        MainActivity activity = launch().get();
        activity.apps_iv.performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"),
                shadowOf(activity).getNextStartedActivity().getData());

        // With checking on and nothing resolving the developer page, the start fails. The activity
        // must swallow that failure and start nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Drops the intent recorded by the first click, so the null below reflects only the second
        // click.
        shadowOf(activity).clearNextStartedActivities();
        activity.apps_iv.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

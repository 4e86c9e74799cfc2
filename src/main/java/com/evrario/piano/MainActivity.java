/*
 * Runs a full-screen landscape piano screen that also loops background rhythm tracks, records from
 * the microphone and shows banner and interstitial ads. onCreate wires every button, the seek bar
 * and the PianoView callbacks to this activity, and onClick dispatches on the view id. The
 * eighteen rhythm rows share one SoundPool and the resPlaying index: play() swaps in a fresh pool
 * for the chosen raw resource, offAll() clears the lamps, and a second tap on the lit row releases
 * the pool. The seek bar scrolls the keyboard, and the arrow buttons step it by one visible page.
 * Recording state lives in recState and recorder; it is ended by the record icon or by onPause.
 */
package com.evrario.piano;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.entity.Piano;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;
import com.chengtao.pianoview.utils.AutoPlayUtils;
import com.chengtao.pianoview.view.PianoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pushpole.sdk.PushPole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * Acts as its own listener for piano key presses, audio loading, auto-play, the seek bar and all
 * clicks, so each callback below works directly on this activity's fields.
 */
public class MainActivity extends AppCompatActivity implements OnPianoListener, OnLoadAudioListener
        , SeekBar.OnSeekBarChangeListener, View.OnClickListener, OnPianoAutoPlayListener {
    /**
     * Asset name opened in onCreate to build litterStarList; if the asset cannot be opened, the
     * list stays null.
     */
    private static final String CONFIG_FILE_NAME = "simple_little_star_config";
    /**
     * Pause values passed as the last argument of the entries built by initLitterStarList; the
     * long one closes each group of seven entries.
     */
    private static final long LITTER_STAR_BREAK_LONG_TIME = 1000L;
    private static final long LITTER_STAR_BREAK_SHORT_TIME = 500L;
    // true - config file
    private static final boolean USE_CONFIG_FILE = true;
    /**
     * Thumb offset in dp; convertDpToPixel turns it into pixels, e.g. -12 at 480 dpi gives -12 * 3
     * = -36.
     */
    private static final float SEEKBAR_OFFSET_SIZE = -12f;
    /**
     * Request code sent with the single permission request in requestPermission.
     */
    private static final int REQUEST_CODE_PERMISSION = 1000;

    private PianoView pianoView;
    private SeekBar seekBar;
    private Button leftArrow;
    private Button rightArrow;
    /**
     * Created in loadad before startRepeatingTask, because the first run of mStatusChecker already
     * reposts itself on it.
     */
    private Handler mHandler;

    /**
     * Seek-bar steps covered by one visible page of keys, out of 100; 0 means not yet measured,
     * and onClick computes it on the first click.
     */
    private int scrollProgress = 0;
    /**
     * Toolbar icons and the eighteen rhythm lamps; typeN is lit while the track of type_lytN is
     * selected.
     */
    ImageView record_iv, rate_iv, list_iv, apps_iv, info_iv, type1, type2, type3, type4, type5, type6, type7, type8, type9, type10;
    ImageView type11, type12, type13, type14, type15, type16, type17, type18;
    /**
     * Clickable rhythm rows; type_lytN selects entry N-1 of soundIds.
     */
    LinearLayout type_lyt1, type_lyt2, type_lyt3, type_lyt4, type_lyt5, type_lyt6, type_lyt7, type_lyt8, type_lyt9, type_lyt10;
    LinearLayout type_lyt11, type_lyt12, type_lyt13, type_lyt14, type_lyt15, type_lyt16, type_lyt17, type_lyt18;
    /**
     * Created and first loaded in loadad, then reloaded after every close so a later show can find
     * an ad ready.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Replaced by a new dialog on each ShowProgress; it stays null until the first audio load
     * begins.
     */
    ProgressDialog progressDialog;
    boolean recording = false;
    /**
     * True while a recording is running; it is toggled by the record icon and cleared by onPause.
     */
    public boolean recState;
    /**
     * Output path of the current or last recording, set just before setupMediarec reads it.
     */
    public String pathSave;
    /**
     * Built fresh for each recording by setupMediarec and released when that recording stops.
     */
    MediaRecorder recorder;
    /**
     * Pool for the looping rhythm track; play() replaces it on every start, so it holds at most
     * one loaded sound.
     */
    SoundPool pianoSounds;
    AdView mAdView;
    private boolean isPlay = false;
    /**
     * Auto-play entries parsed from the config asset; null if the asset could not be read.
     */
    private ArrayList<AutoPlayEntity> litterStarList = null;
    /**
     * Index into soundIds of the selected track, or 400 when none is; 400 lies outside 0..17, so
     * no row matches it and any tap starts a track.
     */
    int resPlaying = 400;
    /**
     * Raw resource ids in row order, filled by loadData: indices 0-5, 6-11 and 12-17 hold the
     * kordi, bandari and arabi files.
     */
    ArrayList<Integer> soundIds = new ArrayList<>();
    /**
     * updateStatus sets this to 40000 before the first repost, so the start value of 10000 is used
     * only for a run in which updateStatus throws.
     */
    private int mInterval = 10000; // 10 seconds by default, can be changed later
    /**
     * Self-rescheduling task: each run logs when the interstitial has not loaded, then reposts
     * itself on mHandler after mInterval; stopRepeatingTask breaks the chain.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // Reads mInterstitialAd, so the first run must come after loadad has created it.
                if (!mInterstitialAd.isLoaded()) {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                updateStatus(); //this function can change value of mInterval.
            } finally {
                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is removed and the fullscreen flags are set before setContentView, because
        // window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/irsans.ttf", true);
        // loadad runs after setContentView because it looks up the banner view, and it also starts
        // the repeating ad check.
        loadad();
        requestPermission();
        // Initial pool with up to 24 streams; play() releases and replaces it, and onDestroy
        // releases the last one.
        pianoSounds = new SoundPool(24, AudioManager.STREAM_MUSIC, 0);
        // soundIds must be filled before any rhythm row can call play().
        loadData();

        record_iv = findViewById(R.id.record_iv);
        list_iv = findViewById(R.id.list_iv);
        info_iv = findViewById(R.id.info_iv);
        rate_iv = findViewById(R.id.rate_iv);
        apps_iv = findViewById(R.id.apps_iv);
        pianoView = findViewById(R.id.pv);
        pianoView.setSoundPollMaxStream(10);
        seekBar = findViewById(R.id.sb);
        // Applies the negative dp offset, converted to pixels, to the thumb.
        seekBar.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));
        leftArrow = findViewById(R.id.iv_left_arrow);
        rightArrow = findViewById(R.id.iv_right_arrow);

        type_lyt1 = findViewById(R.id.type_lyt1);
        type_lyt2 = findViewById(R.id.type_lyt2);
        type_lyt3 = findViewById(R.id.type_lyt3);
        type_lyt4 = findViewById(R.id.type_lyt4);
        type_lyt5 = findViewById(R.id.type_lyt5);
        type_lyt6 = findViewById(R.id.type_lyt6);
        type_lyt7 = findViewById(R.id.type_lyt7);
        type_lyt8 = findViewById(R.id.type_lyt8);
        type_lyt9 = findViewById(R.id.type_lyt9);
        type_lyt10 = findViewById(R.id.type_lyt10);
        type_lyt11 = findViewById(R.id.type_lyt11);
        type_lyt12 = findViewById(R.id.type_lyt12);
        type_lyt13 = findViewById(R.id.type_lyt13);
        type_lyt14 = findViewById(R.id.type_lyt14);
        type_lyt15 = findViewById(R.id.type_lyt15);
        type_lyt16 = findViewById(R.id.type_lyt16);
        type_lyt17 = findViewById(R.id.type_lyt17);
        type_lyt18 = findViewById(R.id.type_lyt18);
        type1 = findViewById(R.id.type1);
        type2 = findViewById(R.id.type2);
        type3 = findViewById(R.id.type3);
        type4 = findViewById(R.id.type4);
        type5 = findViewById(R.id.type5);
        type6 = findViewById(R.id.type6);
        type7 = findViewById(R.id.type7);
        type8 = findViewById(R.id.type8);
        type9 = findViewById(R.id.type9);
        type10 = findViewById(R.id.type10);
        type11 = findViewById(R.id.type11);
        type12 = findViewById(R.id.type12);
        type13 = findViewById(R.id.type13);
        type14 = findViewById(R.id.type14);
        type15 = findViewById(R.id.type15);
        type16 = findViewById(R.id.type16);
        type17 = findViewById(R.id.type17);
        type18 = findViewById(R.id.type18);

        // All eighteen rows share onClick, which tells them apart by view id.
        type_lyt1.setOnClickListener(this);
        type_lyt2.setOnClickListener(this);
        type_lyt3.setOnClickListener(this);
        type_lyt4.setOnClickListener(this);
        type_lyt5.setOnClickListener(this);
        type_lyt6.setOnClickListener(this);
        type_lyt7.setOnClickListener(this);
        type_lyt8.setOnClickListener(this);
        type_lyt9.setOnClickListener(this);
        type_lyt10.setOnClickListener(this);
        type_lyt11.setOnClickListener(this);
        type_lyt12.setOnClickListener(this);
        type_lyt13.setOnClickListener(this);
        type_lyt14.setOnClickListener(this);
        type_lyt15.setOnClickListener(this);
        type_lyt16.setOnClickListener(this);
        type_lyt17.setOnClickListener(this);
        type_lyt18.setOnClickListener(this);

        // Registers this activity for key presses, auto-play events and audio-load progress; the
        // load callbacks drive the progress dialog.
        pianoView.setPianoListener(this);
        pianoView.setAutoPlayListener(this);
        pianoView.setLoadAudioListener(this);
        // Every progress change, whether from a drag or from the arrows, scrolls the piano in
        // onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);
        rightArrow.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        record_iv.setOnClickListener(this);
        list_iv.setOnClickListener(this);
        info_iv.setOnClickListener(this);
        rate_iv.setOnClickListener(this);
        apps_iv.setOnClickListener(this);

        // Reads the auto-play sequence from the config asset; on IOException the error is logged
        // and litterStarList stays null.
        AssetManager assetManager = getAssets();
        try {
            InputStream inputStream = assetManager.open(CONFIG_FILE_NAME);
            litterStarList = AutoPlayUtils.getAutoPlayEntityListByCustomConfigInputStream(inputStream);
        } catch (IOException e) {
            Log.e("TAG", e.getMessage());
        }

    }

    /**
     * Asks for storage, microphone and audio-capture permissions together in one request under
     * REQUEST_CODE_PERMISSION.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAPTURE_AUDIO_OUTPUT}, REQUEST_CODE_PERMISSION);
    }

    /**
     * Starts the push and ad SDKs, loads the banner and the interstitial, then starts the
     * repeating check; the handler is created just before it because mStatusChecker reposts on it.
     */
    private void loadad() {
        PushPole.initialize(this, true);

        // The completion callback does nothing; the ad requests below are issued right away
        // without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ads.adinter);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // When a shown interstitial is closed, a new one is requested so the next show has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        mHandler = new Handler();
        // Runs mStatusChecker once immediately; its finally block schedules each later run after
        // mInterval.
        startRepeatingTask();
    }

    /**
     * Looks up eighteen raw resources by name and stores their ids in soundIds. The add order, not
     * the lookup order, decides the row mapping: row 7 (index 6) plays bandari1 and row 13 (index
     * 12) plays arabi1. getIdentifier returns 0 for a missing name, and that 0 is stored like any
     * other id.
     */
    private void loadData() {
        int kordi1 = getResources().getIdentifier("kordi1", "raw", getPackageName());
        int kordi2 = getResources().getIdentifier("kordi2", "raw", getPackageName());
        int kordi3 = getResources().getIdentifier("kordi3", "raw", getPackageName());
        int kordi4 = getResources().getIdentifier("kordi4", "raw", getPackageName());
        int kordi5 = getResources().getIdentifier("kordi5", "raw", getPackageName());
        int kordi6 = getResources().getIdentifier("kordi6", "raw", getPackageName());
        int arabi1 = getResources().getIdentifier("arabi1", "raw", getPackageName());
        int arabi2 = getResources().getIdentifier("arabi2", "raw", getPackageName());
        int arabi3 = getResources().getIdentifier("arabi3", "raw", getPackageName());
        int arabi4 = getResources().getIdentifier("arabi4", "raw", getPackageName());
        int arabi5 = getResources().getIdentifier("arabi5", "raw", getPackageName());
        int arabi6 = getResources().getIdentifier("arabi6", "raw", getPackageName());
        int bandari1 = getResources().getIdentifier("bandari1", "raw", getPackageName());
        int bandari2 = getResources().getIdentifier("bandari2", "raw", getPackageName());
        int bandari3 = getResources().getIdentifier("bandari3", "raw", getPackageName());
        int bandari4 = getResources().getIdentifier("bandari4", "raw", getPackageName());
        int bandari5 = getResources().getIdentifier("bandari5", "raw", getPackageName());
        int bandari6 = getResources().getIdentifier("bandari6", "raw", getPackageName());
        soundIds.add(kordi1);
        soundIds.add(kordi2);
        soundIds.add(kordi3);
        soundIds.add(kordi4);
        soundIds.add(kordi5);
        soundIds.add(kordi6);
        soundIds.add(bandari1);
        soundIds.add(bandari2);
        soundIds.add(bandari3);
        soundIds.add(bandari4);
        soundIds.add(bandari5);
        soundIds.add(bandari6);
        soundIds.add(arabi1);
        soundIds.add(arabi2);
        soundIds.add(arabi3);
        soundIds.add(arabi4);
        soundIds.add(arabi5);
        soundIds.add(arabi6);
    }

    @Override
    public void onPianoInitFinish() {

    }

    @Override
    public void onPianoClick(Piano.PianoKeyType pianoKeyType, Piano.PianoVoice pianoVoice, int index, int octave) {

    }

    private void initLitterStarList() {
        // Every entry is a white key with 4 as its second argument. The last argument is one of the
        // two LITTER_STAR_BREAK constants.
        litterStarList = new ArrayList<>();
        // 42 entries in six groups of seven; each group ends on the long break, at entries 7, 14,
        // 21, 28, 35 and 42, and the third argument stays within 0..5.
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_LONG_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_LONG_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_LONG_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_LONG_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 5, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 4, LITTER_STAR_BREAK_LONG_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 3, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 2, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 1, LITTER_STAR_BREAK_SHORT_TIME));
        litterStarList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, 0, LITTER_STAR_BREAK_LONG_TIME));
    }

    @Override
    public void onPianoAutoPlayStart() {

    }

    @Override
    public void onPianoAutoPlayEnd() {
        isPlay = false;
    }

    @Override
    public void loadPianoAudioStart() {
        // The start of an audio load opens a new progress dialog; finish and error both close it.
        ShowProgress();
    }

    @Override
    public void loadPianoAudioFinish() {
        CancelProgress();
    }

    @Override
    public void loadPianoAudioError(Exception e) {
        // Closes the dialog before the short error toast, so the screen is not left covered.
        CancelProgress();
        Toast.makeText(getApplicationContext(), "خطایی رخ داده لطفا مجددا تلاش نمایید!!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadPianoAudioProgress(int progress) {
        // Rewrites the dialog message with the reported percentage, e.g. 40 gives a message ending
        // in (40%).
        UpdateProgress("در حال بارگیری نوت ها (" + progress + "%)");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so setProgress calls from the arrow buttons scroll the keyboard
        // just as drags do; the arrows keep the value within 0..100.
        pianoView.scroll(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onResume() {
        // Requests landscape only when a different orientation is currently requested, then
        // continues the normal resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Measured once, lazily: e.g. a layout of 1080 px and a piano of 4320 px give 1080 * 100 /
        // 4320 = 25 steps. Any exception, such as division by zero while the piano width is still
        // 0, leaves it at 0, so the next click retries.
        if (scrollProgress == 0) {
            try {
                scrollProgress = pianoView.getLayoutWidth() * 100 / pianoView.getPianoWidth();
            } catch (Exception e) {
            }
        }
        switch (view.getId()) {
            case R.id.rate_iv:
                // Tries the store app's market URI first; if no activity handles it, the catch
                // falls back to the web page for the same package.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in its own task.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + this.getPackageName())));
                }
                break;
            case R.id.info_iv:
                // Info dialog whose OK button only dismisses it.
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                dlgAlert.setMessage("ایمیل جهت ارتباط با پشتیبانی\n\nsupport@mail.example\n\n\nاز دانلود شما دوست عزیز سپاس گذاریم \nبا نظر دادن از ما حمایت کنید");
                dlgAlert.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                dlgAlert.show();
                break;
            case R.id.list_iv:
                Intent intent = new Intent(this, RecFiles.class);
                startActivity(intent);
                break;
            case R.id.apps_iv:
                // Any failure to open the developer page is swallowed, and the click does nothing.
                try {
                    Intent ii = new Intent(Intent.ACTION_VIEW);
                    ii.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
                    startActivity(ii);
                } catch (Exception e) {
                }
                break;
            case R.id.record_iv:
                // Every start builds a new MediaRecorder and every stop releases it. If setting it
                // up or prepare() throws, recState stays true and the icon stays on, so the next
                // click takes the stop branch.
                recState = !recState;
                if (recState) {
                    record_iv.setBackgroundResource(R.drawable.record_on);
                    // A random UUID gives every recording a distinct file name under G.recAddress.
                    pathSave = G.recAddress + "/" + UUID.randomUUID().toString() + "_audio_rec.mp4";
                    try {
                        setupMediarec();
                        // The toast appears before prepare(), so it shows even when prepare() or
                        // start() then throws; setupMediarec must run before prepare(), and
                        // prepare() before start().
                        Toast.makeText(getApplicationContext(), "ضبط کردن شروع شد", Toast.LENGTH_SHORT).show();
                        recorder.prepare();
                        recorder.start();
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "ضبط کردن متوقف شد", Toast.LENGTH_SHORT).show();
                    record_iv.setBackgroundResource(R.drawable.record_off);
                    // Releasing drops this recorder; the next start builds a new one in
                    // setupMediarec.
                    recorder.release();
                }
                break;
            // Each rhythm case follows one pattern: a different track starts through play(),
            // offAll clears every lamp and then only this lamp is lit; tapping the lit row again
            // clears the lamps, releases the pool and resets resPlaying to 400. Example: tap row 1
            // and resPlaying becomes 0; tap it again and it returns to 400.
            case R.id.type_lyt1:
                if (resPlaying != 0) {
                    play(0);
                    // offAll runs after play() and before this row's lamp is set, so the lamp set
                    // next is the only one left on.
                    offAll();
                    type1.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt2:
                if (resPlaying != 1) {
                    play(1);
                    offAll();
                    type2.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt3:
                if (resPlaying != 2) {
                    play(2);
                    offAll();
                    type3.setBackgroundResource(R.drawable.light_on);
                    // Rows 3, 6 and 16 show the interstitial when their track is started, provided
                    // one has loaded.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt4:
                if (resPlaying != 3) {
                    play(3);
                    offAll();
                    type4.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt5:
                if (resPlaying != 4) {
                    play(4);
                    offAll();
                    type5.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt6:
                if (resPlaying != 5) {
                    play(5);
                    offAll();
                    type6.setBackgroundResource(R.drawable.light_on);
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt7:
                if (resPlaying != 6) {
                    play(6);
                    offAll();
                    type7.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt8:
                if (resPlaying != 7) {
                    play(7);
                    offAll();
                    type8.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt9:
                if (resPlaying != 8) {
                    play(8);
                    offAll();
                    type9.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                    // Rows 9 and 12 show the interstitial instead when their track is switched
                    // off.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
                break;
            case R.id.type_lyt10:
                if (resPlaying != 9) {
                    play(9);
                    offAll();
                    type10.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt11:
                if (resPlaying != 10) {
                    play(10);
                    offAll();
                    type11.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt12:
                if (resPlaying != 11) {
                    play(11);
                    offAll();
                    type12.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
                break;
            case R.id.type_lyt13:
                if (resPlaying != 12) {
                    play(12);
                    offAll();
                    type13.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt14:
                if (resPlaying != 13) {
                    play(13);
                    offAll();
                    type14.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt15:
                if (resPlaying != 14) {
                    play(14);
                    offAll();
                    type15.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt16:
                if (resPlaying != 15) {
                    play(15);
                    offAll();
                    type16.setBackgroundResource(R.drawable.light_on);
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt17:
                if (resPlaying != 16) {
                    play(16);
                    offAll();
                    type17.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.type_lyt18:
                if (resPlaying != 17) {
                    play(17);
                    offAll();
                    type18.setBackgroundResource(R.drawable.light_on);
                } else {
                    offAll();
                    pianoSounds.release();
                    resPlaying = 400;
                }
                break;
            case R.id.iv_left_arrow:
                // without a known page width, jump to the start
                int leftScroll = 0;
                if (scrollProgress != 0) {
                    // Steps back one page; e.g. progress 10 with scrollProgress 25 gives -15,
                    // which is clamped to 0.
                    leftScroll = seekBar.getProgress() - scrollProgress;
                    if (leftScroll < 0) {
                        leftScroll = 0;
                    }
                }
                seekBar.setProgress(leftScroll);
                break;
            case R.id.iv_right_arrow:
                // without a known page width, jump to the end
                int rightScroll = 100;
                if (scrollProgress != 0) {
                    // Steps forward one page; e.g. 90 + 25 = 115, which is clamped to 100.
                    rightScroll = seekBar.getProgress() + scrollProgress;
                    if (rightScroll > 100) {
                        rightScroll = 100;
                    }
                }
                seekBar.setProgress(rightScroll);
                break;
        }
    }


    /**
     * Configures a new recorder for microphone input with the default format and encoder, writing
     * to pathSave. The calls keep the order MediaRecorder requires: source before format, format
     * before encoder, and everything before prepare().
     */
    private void setupMediarec() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        recorder.setOutputFile(pathSave);
    }

    /**
     * Scales dp by densityDpi / 160; e.g. -12 dp at 320 dpi gives -12 * 2 = -24 px.
     */
    private float convertDpToPixel(float dp) {
        return dp * (getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }


    @Override
    protected void onDestroy() {
        // Stops auto-play in the piano view, frees the rhythm pool and removes the pending status
        // check, so it no longer reposts after the activity is gone.
        super.onDestroy();
        if (pianoView != null) {
            pianoView.releaseAutoPlay();
        }
        pianoSounds.release();
        stopRepeatingTask();
    }

    /**
     * Each call replaces progressDialog with a new dialog that the back key cannot dismiss, so
     * only loadPianoAudioFinish or loadPianoAudioError close it.
     */
    private void ShowProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("در حال بارگیری نوت ها ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Exceptions are swallowed, so a call made while the field is still null does nothing visible.
     */
    private void CancelProgress() {
        try {
            progressDialog.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * As in CancelProgress, a message update made before any dialog exists is ignored.
     */
    private void UpdateProgress(String progress) {
        try {
            progressDialog.setMessage(progress);
        } catch (Exception e) {
        }
    }

    /**
     * Releases the current pool and builds a new one with 24 streams, so a previous track stops
     * before the new one loads. load() returns the sample id at once, and resPlaying is set before
     * the sound is ready.
     */
    private void play(int rowNumberNeeded) {

        pianoSounds.release();
        pianoSounds = new SoundPool(24, AudioManager.STREAM_MUSIC, 0);
        final int res = pianoSounds.load(this, soundIds.get(rowNumberNeeded), 1);
        pianoSounds.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays res, captured from load(), at full volume on both sides with priority 1,
                // loop count 100 (101 plays in all) and normal rate; status and sampleId are not
                // read, and with one sample per pool res names that same sound.
                pianoSounds.play(res, 1, 1, 1, 100, 1);
            }
        });
        resPlaying = rowNumberNeeded;
    }

    /**
     * Turns every lamp off; the callers then light at most one.
     */
    private void offAll() {
        type1.setBackgroundResource(R.drawable.light_off);
        type2.setBackgroundResource(R.drawable.light_off);
        type3.setBackgroundResource(R.drawable.light_off);
        type4.setBackgroundResource(R.drawable.light_off);
        type5.setBackgroundResource(R.drawable.light_off);
        type6.setBackgroundResource(R.drawable.light_off);
        type7.setBackgroundResource(R.drawable.light_off);
        type8.setBackgroundResource(R.drawable.light_off);
        type9.setBackgroundResource(R.drawable.light_off);
        type10.setBackgroundResource(R.drawable.light_off);
        type11.setBackgroundResource(R.drawable.light_off);
        type12.setBackgroundResource(R.drawable.light_off);
        type13.setBackgroundResource(R.drawable.light_off);
        type14.setBackgroundResource(R.drawable.light_off);
        type15.setBackgroundResource(R.drawable.light_off);
        type16.setBackgroundResource(R.drawable.light_off);
        type17.setBackgroundResource(R.drawable.light_off);
        type18.setBackgroundResource(R.drawable.light_off);
    }

    /**
     * Sets the repost delay to 40000; mStatusChecker calls it before each repost.
     */
    private void updateStatus() {
        mInterval = 40000;
    }

    /**
     * Runs the first check on the calling thread; later runs come from the posts on mHandler.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }

    /**
     * Removes the pending post, which ends the self-rescheduling chain.
     */
    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends an active recording.
        if (recState) {
            // Resetting recState makes the next record click start a fresh recording rather than
            // take the stop branch.
            recState = false;
            Toast.makeText(getApplicationContext(), "ضبط کردن متوقف شد", Toast.LENGTH_SHORT).show();
            record_iv.setBackgroundResource(R.drawable.record_off);
            recorder.release();
        }
    }
}

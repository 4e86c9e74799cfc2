// Small replacement for the piano keyboard library's view: seven octaves of keys, wider than the
// screen, drawn in plain fills. When it is attached it synthesises each key's note, a short tone at
// that key's own pitch, one key a message on the main thread, and loads it into a SoundPool;
// touching a key plays its note.
package com.chengtao.pianoview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.chengtao.pianoview.entity.Piano;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PianoView extends View {
    private static final int OCTAVES = 7;
    /** Which of the 12 semitones of an octave, from C, are black keys. */
    private static final boolean[] BLACK = {false, true, false, true, false, false, true, false, true, false, true, false};
    private static final float BLACK_HEIGHT = 0.6f;
    private static final int SAMPLE_RATE = 16000;

    private final float whiteWidth;
    private final Paint paint = new Paint();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Black keys first, as they lie over the white ones. */
    private final List<Key> keys = new ArrayList<>();
    private SoundPool soundPool;
    private int maxStream = 10;
    private int progress;
    private Key pressed;
    private OnPianoListener pianoListener;
    private OnLoadAudioListener loadAudioListener;
    private OnPianoAutoPlayListener autoPlayListener;

    private static class Key {
        final Piano.PianoKeyType type;
        final Piano.PianoVoice voice;
        final int index;
        final int octave;
        final int semitone;
        final float left;
        final float width;
        int soundId;

        Key(Piano.PianoKeyType type, int white, int index, int octave, int semitone, float left, float width) {
            this.type = type;
            this.voice = Piano.PianoVoice.values()[white];
            this.index = index;
            this.octave = octave;
            this.semitone = semitone;
            this.left = left;
            this.width = width;
        }
    }

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        whiteWidth = 40 * getResources().getDisplayMetrics().density;
        for (int octave = 0; octave < OCTAVES; octave++) {
            int white = 0;
            int black = 0;
            for (int semitone = 0; semitone < 12; semitone++) {
                float nextWhiteLeft = (octave * 7 + white) * whiteWidth;
                if (BLACK[semitone]) {
                    keys.add(0, new Key(Piano.PianoKeyType.BLACK, white - 1, black++, octave, semitone,
                            nextWhiteLeft - whiteWidth * 0.3f, whiteWidth * 0.6f));
                } else {
                    keys.add(new Key(Piano.PianoKeyType.WHITE, white, white, octave, semitone,
                            nextWhiteLeft, whiteWidth));
                    white++;
                }
            }
        }
    }

    public int getPianoWidth() {
        return (int) (OCTAVES * 7 * whiteWidth);
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    /** 0 shows the keyboard's left end, 100 its right end. */
    public void scroll(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSoundPollMaxStream(int maxStream) {
        this.maxStream = maxStream;
    }

    public void setPianoListener(OnPianoListener pianoListener) {
        this.pianoListener = pianoListener;
    }

    public void setLoadAudioListener(OnLoadAudioListener loadAudioListener) {
        this.loadAudioListener = loadAudioListener;
    }

    /**
     * The listener is only stored in this stub and never called, as the stub has no autoPlay
     * method. In the library, autoPlay plays a list of AutoPlayEntity notes and calls this
     * listener when the tune starts and when it ends.
     */
    public void setAutoPlayListener(OnPianoAutoPlayListener autoPlayListener) {
        this.autoPlayListener = autoPlayListener;
    }

    public void releaseAutoPlay() {
        handler.removeCallbacksAndMessages(null);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (soundPool == null) {
            soundPool = new SoundPool(maxStream, AudioManager.STREAM_MUSIC, 0);
            loadAudioListener.loadPianoAudioStart();
            handler.post(() -> loadNote(0));
        }
    }

    private void loadNote(int i) {
        Key key = keys.get(i);
        try {
            key.soundId = soundPool.load(writeTone(key).getPath(), 1);
        } catch (IOException e) {
            loadAudioListener.loadPianoAudioError(e);
            return;
        }
        loadAudioListener.loadPianoAudioProgress((i + 1) * 100 / keys.size());
        if (i + 1 < keys.size()) {
            handler.post(() -> loadNote(i + 1));
        } else {
            loadAudioListener.loadPianoAudioFinish();
            pianoListener.onPianoInitFinish();
        }
    }

    /** Writes half a second of a fading sine at the key's pitch (A4 = 440 Hz) as a 16-bit WAV file. */
    private File writeTone(Key key) throws IOException {
        double frequency = 440 * Math.pow(2, (24 + key.octave * 12 + key.semitone - 69) / 12.0);
        int samples = SAMPLE_RATE / 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int n = 0; n < samples; n++) {
            double t = n / (double) SAMPLE_RATE;
            wav.putShort((short) (Math.sin(2 * Math.PI * frequency * t) * Math.exp(-4 * t) * 12000));
        }
        File file = new File(getContext().getCacheDir(), "piano_note_" + key.octave + "_" + key.semitone + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    private int offset() {
        return Math.max(0, getPianoWidth() - getWidth()) * progress / 100;
    }

    private Key keyAt(float x, float y) {
        for (Key key : keys) {
            if (x >= key.left && x < key.left + key.width
                    && (key.type == Piano.PianoKeyType.WHITE || y < getHeight() * BLACK_HEIGHT)) {
                return key;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            int i = event.getActionIndex();
            pressed = keyAt(event.getX(i) + offset(), event.getY(i));
            if (pressed != null) {
                soundPool.play(pressed.soundId, 1, 1, 1, 0, 1);
                pianoListener.onPianoClick(pressed.type, pressed.voice, pressed.index, pressed.octave);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressed = null;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.DKGRAY);
        canvas.save();
        canvas.translate(-offset(), 0);
        // white keys first, black ones over them; a pressed key shows grey
        for (int i = keys.size() - 1; i >= 0; i--) {
            Key key = keys.get(i);
            boolean white = key.type == Piano.PianoKeyType.WHITE;
            paint.setColor(key == pressed ? Color.GRAY : white ? Color.WHITE : Color.BLACK);
            canvas.drawRect(key.left + 1, 0, key.left + key.width - 1,
                    white ? getHeight() : getHeight() * BLACK_HEIGHT, paint);
        }
        canvas.restore();
    }
}

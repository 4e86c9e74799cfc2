// Part of a small replacement for the piano keyboard library: the keyboard is ready, a key is
// touched.
package com.chengtao.pianoview.listener;

import com.chengtao.pianoview.entity.Piano;

public interface OnPianoListener {
    void onPianoInitFinish();

    void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int index, int octave);
}

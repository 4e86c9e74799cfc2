// Part of a small replacement for the piano keyboard library: the kinds of keys and the notes of
// an octave.
package com.chengtao.pianoview.entity;

public class Piano {
    public enum PianoKeyType {
        WHITE, BLACK
    }

    /**
     * The white notes of an octave, C to B; a black key takes the note of the white key on its left.
     */
    public enum PianoVoice {
        DO, RE, MI, FA, SO, LA, SI
    }
}

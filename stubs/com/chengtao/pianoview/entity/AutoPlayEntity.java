// Part of a small replacement for the piano keyboard library: one note of a tune to play, as a
// key's type, its octave, its place among the keys of that type in the octave, and the time to
// wait after it in ms.
package com.chengtao.pianoview.entity;

public class AutoPlayEntity {
    private final Piano.PianoKeyType type;
    private final int group;
    private final int position;
    private final long breakTime;

    public AutoPlayEntity(Piano.PianoKeyType type, int group, int position, long breakTime) {
        this.type = type;
        this.group = group;
        this.position = position;
        this.breakTime = breakTime;
    }
}

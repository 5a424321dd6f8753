/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no package registry
 * serves: on a Nokia phone the device plays the ringtone bytes. This plain stand-in plays nothing;
 * it keeps the playing or stopped state that the game reads back, with the device's values.
 */
package com.nokia.mid.sound;

public class Sound {

    /** 0 playing, 1 stopped, as the device reports them. */
    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}

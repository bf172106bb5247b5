/*
 * Lists the five states a radio player can be in: idle, buffering, playing, paused and error.
 */
package com.example.data.model

enum class RadioPlaybackState {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    ERROR
}

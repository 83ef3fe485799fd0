package com.bratetix.sdk.media;

/**
 * The video window a player draws into, handed to the player's constructor and on to native_init.
 * MediaPlayer gives none (null): the players then draw on the surface or holder set on them.
 */
class VideoWindowImpl {
}

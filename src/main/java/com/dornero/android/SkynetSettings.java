/*
 * Holds the key and secret pair as two final strings, set once when the object is built.
 */
package com.dornero.android;

/**
 * The game's consumer key and secret, handed to Skynet.initialize.
 */
public class SkynetSettings {
    public final String key;
    public final String secret;

    public SkynetSettings(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}

/*
 * Holds a signed-in user's open id, session id and game id as final strings; Skynet.getSkynetUser
 * returns it in the tests.
 */
package com.dornero.android;

/**
 * The signed-in user: the ids that the sign-in hands back.
 */
public class SkynetUser {
    public final String openId;
    public final String sessionId;
    public final String gameId;

    public SkynetUser(String openId, String sessionId, String gameId) {
        this.openId = openId;
        this.sessionId = sessionId;
        this.gameId = gameId;
    }
}

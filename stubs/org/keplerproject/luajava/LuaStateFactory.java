/*
 * Stand-in for the cocos2d-x engine's LuaStateFactory (the engine is not rebuilt): it hands out
 * the engine's one Lua state.
 */
package org.keplerproject.luajava;

/**
 * The state is created lazily on the first call; the method is synchronized, so all callers share
 * one state.
 */
public class LuaStateFactory {
    private static LuaState sCocos2dxLuaState;

    public static synchronized LuaState getCocos2dxLuaState() {
        if (sCocos2dxLuaState == null) {
            sCocos2dxLuaState = new LuaState();
        }
        return sCocos2dxLuaState;
    }
}

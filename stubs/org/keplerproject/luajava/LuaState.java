/*
 * Stand-in for the cocos2d-x engine's LuaState (the engine is not rebuilt): a Lua C API value
 * stack over a LuaJ VM. Index > 0 counts from the bottom of the stack, < 0 from the top, and
 * LUA_REGISTRYINDEX is the registry (in LuaJ, the table debug.getregistry() returns).
 * LdoString runs the game's Lua code.
 */
package org.keplerproject.luajava;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * The value stack is a Java list whose end is the top, so index 1 is element 0 and index -1 is the
 * last element. Reads outside the stack give nil, so type reports nil where Lua reports none.
 * Unlike luaL_dostring, LdoString leaves neither results nor the error message on the stack. pcall
 * pushes exactly nresults values, so LUA_MULTRET (-1) pushes none, and it catches only LuaError.
 */
public class LuaState {
    public static final int LUA_REGISTRYINDEX = -10000;
    private static final int LUA_ERRRUN = 2;

    private final Globals globals = JsePlatform.debugGlobals();
    private final LuaValue registry = globals.get("debug").get("getregistry").call();
    private final List<LuaValue> stack = new ArrayList<LuaValue>();

    LuaState() {
    }

    private int absolute(int index) {
        return index > 0 ? index - 1 : stack.size() + index;
    }

    private LuaValue value(int index) {
        if (index == LUA_REGISTRYINDEX) {
            return registry;
        }
        int i = absolute(index);
        return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    /** Runs a chunk of Lua code; 0 when it ran, else the error is logged and 1 returned. */
    public int LdoString(String code) {
        try {
            globals.load(code).call();
            return 0;
        } catch (LuaError e) {
            Log.e("LuaState", e.getMessage());
            return 1;
        }
    }

    public int getTop() {
        return stack.size();
    }

    public void setTop(int index) {
        int size = index >= 0 ? index : stack.size() + index + 1;
        while (stack.size() > size) {
            popValue();
        }
        while (stack.size() < size) {
            stack.add(LuaValue.NIL);
        }
    }

    public void pop(int n) {
        setTop(-n - 1);
    }

    public void pushString(String s) {
        stack.add(LuaValue.valueOf(s));
    }

    public void pushInteger(int n) {
        stack.add(LuaValue.valueOf(n));
    }

    public void pushNil() {
        stack.add(LuaValue.NIL);
    }

    /** Moves the top value into the given position, shifting up the values above it. */
    public void insert(int index) {
        int i = absolute(index);
        stack.add(i, popValue());
    }

    public void getGlobal(String name) {
        stack.add(globals.get(name));
    }

    public boolean isFunction(int index) {
        return value(index).isfunction();
    }

    public boolean isNumber(int index) {
        return value(index).isnumber();
    }

    public boolean isBoolean(int index) {
        return value(index).isboolean();
    }

    public boolean isTable(int index) {
        return value(index).istable();
    }

    public int type(int index) {
        return value(index).type();
    }

    public int toInteger(int index) {
        return value(index).toint();
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    /** Pops a key and pushes t[key] without metamethods, t being the table at index. */
    public void rawGet(int index) {
        LuaValue table = value(index);
        stack.add(table.rawget(popValue()));
    }

    /** Pops a value and a key and sets t[key] = value without metamethods. */
    public void rawSet(int index) {
        LuaValue table = value(index);
        LuaValue v = popValue();
        table.rawset(popValue(), v);
    }

    /** Pops a key and pushes the next key and value of the table at index; 0 at the end. */
    public int next(int index) {
        LuaValue table = value(index);
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil()) {
            return 0;
        }
        stack.add(entry.arg1());
        stack.add(entry.arg(2));
        return 1;
    }

    /**
     * Calls the function below the nargs arguments on top, leaving nresults results. On a Lua
     * error, the handler at errfunc (0: none) gets the message and its result is pushed instead.
     */
    public int pcall(int nargs, int nresults, int errfunc) {
        LuaValue handler = errfunc == 0 ? LuaValue.NIL : value(errfunc);
        LuaValue[] args = new LuaValue[nargs];
        for (int i = nargs - 1; i >= 0; i--) {
            args[i] = popValue();
        }
        LuaValue function = popValue();
        try {
            Varargs results = function.invoke(LuaValue.varargsOf(args));
            for (int i = 1; i <= nresults; i++) {
                stack.add(results.arg(i));
            }
            return 0;
        } catch (LuaError e) {
            LuaValue message = e.getMessageObject();
            stack.add(handler.isnil() ? message : handler.call(message));
            return LUA_ERRRUN;
        }
    }
}

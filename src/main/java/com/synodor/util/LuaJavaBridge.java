/*
 * Calls Lua functions from Java by id, using two tables kept in the Lua registry: one maps each
 * function to its numeric id, the other maps each id to a retain count. Every public call follows
 * the same order. pushLuaFunctionById finds and pushes the function, the arguments are pushed
 * after it, and executeFunction runs it under an optional error handler. releaseLuaFunctionById
 * then drops one retain and removes both entries when the count reaches zero.
 */
package com.synodor.util;

import java.util.List;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class LuaJavaBridge {

    /**
     * Fetched once when the class loads; every method pushes and pops on this one stack, so each
     * must leave it balanced.
     */
    private static LuaState L = LuaStateFactory.getCocos2dxLuaState();

    public final static String LUA_BRIDGE_REGISTRY_FUNCTION = "lua_bridge_function_id";
    public final static String LUA_BRIDGE_REGISTRY_RETAIN = "lua_bridge_function_id_retain";
    /**
     * Passed to rawGet as the registry pseudo-index, so the lookups read the bridge tables from
     * the Lua registry rather than from the stack.
     */
    public final static int LUA_REGISTRYINDEX = -10000;
    public final static int LUA_TNUMBER = 3;

    /**
     * If the id is not registered, nothing is pushed, run or released; the result is always 0 and
     * the Lua return value is dropped.
     */
    public static int callLuaFunction(int functionId) {
        if (0 == pushLuaFunctionById(functionId)) return 0;
        executeFunction(0);
        releaseLuaFunctionById(functionId);
        return 0;
    }

    public static void pushString(String msg){
        L.pushString(msg);
    }

    public static int callLuaFunctionWithStringArgs(int functionId, List<String> args) {
        if (0 == pushLuaFunctionById(functionId)) return 0;
        // Arguments are pushed in list order, so args.get(0) becomes the first Lua parameter.
        int argsCount = args.size();
        for (String msg:args) {
            pushString(msg);
        }
        executeFunction(argsCount);
        releaseLuaFunctionById(functionId);
        return 0;
    }
    
    public static int callLuaFunctionWithString(int functionId, String msg) {
        if (0 == pushLuaFunctionById(functionId)) return 0;
        pushString(msg);
        executeFunction(1);
        releaseLuaFunctionById(functionId);
        return 0;
    }
    
    /**
     * Expects the function at -(numArgs+1) with its arguments above it. With numArgs 2 the
     * function sits at -3; if __G__TRACKBACK__ is a function, it is inserted at -4 and pcall uses
     * -4 as its handler, otherwise handler 0 means none. Returns a numeric result as an int, a
     * boolean as 1 or 0, and 0 for anything else or on error.
     */
    private static int executeFunction(int numArgs) {
        int traceback = -numArgs - 1;
        int i = 0;
        int ret = 0;
        if (L.isFunction(-numArgs - 1)) {
            L.getGlobal("__G__TRACKBACK__");      /* L: ... func arg1 arg2 ... G */
            if (!L.isFunction(-1)) {
                L.pop(1);                              /* L: ... func arg1 arg2 ... */
                traceback = 0;
            } else {
                L.insert(-numArgs - 2);                /* L: ... G func arg1 arg2 ... */
                traceback = -numArgs - 2;
            }

            i = L.pcall(numArgs, 1, traceback);        /* L: ... [G] ret */
            // On error pcall leaves one message, which is popped; the handler, if one was
            // inserted, is popped below in both cases.
            if (0 != i) {
                L.pop(1);     /* L: ... [G] */
            } else {
                if (L.isNumber(-1)) {
                    ret = L.toInteger(-1);
                } else if (L.isBoolean(-1)) {
                    ret = L.toBoolean(-1) ? 1 : 0;
                }	/* L: ... [G] ret */
                L.pop(1);	/* L: ... [G] */
            }
            if (0 != traceback) L.pop(1);  /* L: ... */
        }
        return ret;
    }
    
    /**
     * Walks the function table with next, comparing each value with functionId. On a match it
     * returns -1 and leaves the matching key, the function itself, on the stack; otherwise it
     * returns 0 with the stack restored to startTop.
     */
    private static int pushLuaFunctionById(int functionId) {
        int startTop = L.getTop();  /* L: ... */
        L.pushString(LUA_BRIDGE_REGISTRY_FUNCTION); /* L: ... LUA_BRIDGE_REGISTRY_FUNCTION */
        L.rawGet(LUA_REGISTRYINDEX);     /* L: ... LUA_BRIDGE_REGISTRY_FUNCTION_TABLE|nil */
        if (L.isTable(-1)) {
            L.pushNil();							/* L: ... FUNCTION_TABLE NIL */
            while (0 != (L.next(-2))) {  /* L: ... FUNCTION_TABLE KEY VALUE */
                int value = L.toInteger(-1);
                L.pop(1);			  /* L: ... FUNCTION_TABLE KEY */
                if (value == functionId) {
                    L.insert(-2);  /* L: ... KEY FUNCTION_TABLE */
                    L.pop(1);      /* L: ... KEY: the matching key (the function) stays on the stack */
                    return -1;
                }
            }

            L.setTop(startTop);  /* L: ... */
        } else {
            L.pop(1); /* L: ... */
        }

        return 0;
    }
    
    /**
     * Returns the remaining retain count. A count of 2 is written back as 1, and 1 is returned. A
     * count of 1 drops to 0, so the id is removed from the retain table and its function key from
     * the function table, and 0 is returned.
     */
    private static int releaseLuaFunctionById(int functionId) {
        int i = 0;
        L.pushString(LUA_BRIDGE_REGISTRY_FUNCTION); /* L: ... LUA_BRIDGE_REGISTRY_FUNCTION */
        L.rawGet(LUA_REGISTRYINDEX);     /* L: ... LUA_BRIDGE_REGISTRY_FUNCTION_TABLE|nil */
        if (!L.isTable(-1)) {
            L.pop(1); /* L: ... */
            return 0;
        }

        L.pushString(LUA_BRIDGE_REGISTRY_RETAIN); /* L: ... FUNCTION_TABLE LUA_BRIDGE_REGISTRY_RETAIN */
        L.rawGet(LUA_REGISTRYINDEX);							 /* L: ... FUNCTION_TABLE LUA_BRIDGE_REGISTRY_RETAIN_TABLE|nil */
        if (!L.isTable(-1)) {
            L.pop(2);		/* L: ... */
            return 0;
        }
        L.pushInteger(functionId);/* L: ... FUNCTION_TABLE LUA_BRIDGE_REGISTRY_RETAIN_TABLE functionId */
        L.rawGet(-2);
        // A missing retain entry leaves the function table, the retain table and the nil value on
        // the stack, hence three pops.
        if (L.type(-1) != LUA_TNUMBER) {        /* L: ... FUNCTION_TABLE RETAIN_TABLE nil|number */
            L.pop(3);								/* L: ... */
        } else {
            i = L.toInteger(-1);
            i--;
            if (i <= 0) {
                L.pop(1);					/* L: ... FUNCTION_TABLE RETAIN_TABLE */
                L.pushInteger(functionId);	/* L: ... FUNCTION_TABLE RETAIN_TABLE functionId */
                L.pushNil();				/* L: .... FUNCTION_TABLE RETAIN_TABLE functionId NIL */
                L.rawSet(-3);				/* L: .... FUNCTION_TABLE RETAIN_TABLE */
                L.pop(1);					/* L: .... FUNCTION_TABLE */
                L.pushNil();				/* L: ... FUNCTION_TABLE NIL */
                int j;
                while (0 != L.next(-2)) {/* L: ... FUNCTION_TABLE KEY VALUE */
                    j = L.toInteger(-1);
                    L.pop(1);/* L: ... FUNCTION_TABLE KEY */
                    if (j == functionId) {
                        L.pushNil();
                        // rawSet consumes the key and the nil, leaving only the function table.
                        // That is the same state as after a full walk without a match, so one pop
                        // below serves both paths.
                        L.rawSet(-3);		/* L: ... FUNCTION_TABLE */
                        break;
                    }
                }
                L.pop(1); /* L: ... */
                i = 0;
            } else {
                L.pop(1);					/* L: ... FUNCTION_TABLE RETAIN_TABLE */
                L.pushInteger(functionId);	/* L: ... FUNCTION_TABLE RETAIN_TABLE functionId */
                L.pushInteger(i);			/* L: ... FUNCTION_TABLE RETAIN_TABLE functionId num */
                L.rawSet(-3);				/* L: ... FUNCTION_TABLE RETAIN_TABLE */
                L.pop(2);					/* L: ... */
            }
        }
        return i;
    }

}

/*
 * Stand-in for the s1 SDK's plugin result (the vendor's jar is not served): a status, a message
 * and the data a plugin answers with.
 */
package com.s1.lib.plugin;

public class PluginResult {

    public enum Status {
        OK, ERROR
    }

    private final Status status;
    private final String message;
    private final Object data;

    public PluginResult(Status status, String message, Object data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    /** The data when it is of the given type, else null. */
    public Object getDataAs(Class<?> type) {
        return type.isInstance(data) ? data : null;
    }

    @Override
    public String toString() {
        return "PluginResult{status=" + status + ", message=" + message + ", data=" + data + "}";
    }
}

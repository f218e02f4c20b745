// Part of the Flutter engine stand-in (io.flutter.*, served by no package registry): a small working
// replacement for the engine's success/error envelopes, which answer method calls and carry events.
// A method call answered with null instead of an Envelope was not implemented.
package io.flutter.plugin.common;

public final class Envelope {

    public final boolean isError;
    public final Object value;
    public final String errorCode;
    public final String errorMessage;
    public final Object errorDetails;

    private Envelope(boolean isError, Object value, String errorCode, String errorMessage, Object errorDetails) {
        this.isError = isError;
        this.value = value;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetails = errorDetails;
    }

    public static Envelope success(Object value) {
        return new Envelope(false, value, null, null, null);
    }

    public static Envelope error(String errorCode, String errorMessage, Object errorDetails) {
        return new Envelope(true, null, errorCode, errorMessage, errorDetails);
    }

    @Override
    public String toString() {
        return isError ? "error(" + errorCode + ", " + errorMessage + ", " + errorDetails + ")"
                : "success(" + value + ")";
    }
}

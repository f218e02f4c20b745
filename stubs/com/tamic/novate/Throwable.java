// Stands in for com.tamic.novate.Throwable of the Novate HTTP client (not served by any package
// registry): a small working replacement, the error handed to BaseSubscriber.onError.
package com.tamic.novate;

public class Throwable extends Exception {

    /** HTTP status of an error response, or -1 when the request failed before any response. */
    private final int code;

    public Throwable(int code, String message, java.lang.Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

/*
 * Immutable pair of an error code and a message. toString renders both: code 3 with message
 * timeout becomes Yodo1MasError{code=3, message=timeout}.
 */
package com.drateno.mas.error;

public class Yodo1MasError {

    private final int code;
    private final String message;

    public Yodo1MasError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Yodo1MasError{code=" + code + ", message=" + message + "}";
    }
}

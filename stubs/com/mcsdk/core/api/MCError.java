// Stand-in for the mediation SDK's (com.mcsdk) error of a failed load or display.
package com.mcsdk.core.api;

import java.util.Collections;
import java.util.Map;

public class MCError {

    private final int code;
    private final String message;

    public MCError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** Errors per network adapter; this SDK calls none. */
    public Map<String, MCError> getAdapterErrorMap() {
        return Collections.emptyMap();
    }
}

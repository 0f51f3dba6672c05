// Stand-in for the host app's EntError: why an ent request failed.
package com.garvato.core.ent;

public class EntError {
    private final String message;

    public EntError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

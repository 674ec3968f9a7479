// Stand-in for the Brightcove Android player SDK (not served): one error of a catalogue request.
package com.brightcove.player.edge;

public class CatalogError {
    private final String message;

    public CatalogError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

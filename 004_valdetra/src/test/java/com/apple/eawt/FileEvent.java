package com.apple.eawt;

/** An application event naming a file, as the Mac sends one. */
public class FileEvent extends ApplicationEvent {
    private final String filename;

    public FileEvent(String filename) {
        super("");
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }
}

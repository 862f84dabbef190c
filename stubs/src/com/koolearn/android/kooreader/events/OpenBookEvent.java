// Stand-in for the KooReader EPUB module's event (served by no registry): asks the reader to open
// the book file at path.
package com.koolearn.android.kooreader.events;

public class OpenBookEvent {
    public final String path;

    public OpenBookEvent(String path) {
        this.path = path;
    }
}

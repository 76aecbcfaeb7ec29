/* Stand-in for libVLC's LibVlcException (old Android API): the checked exception LibVLC.init declares. */
package org.videolan.libvlc;

public class LibVlcException extends Exception {

    public LibVlcException() {
        super();
    }

    public LibVlcException(String message) {
        super(message);
    }
}

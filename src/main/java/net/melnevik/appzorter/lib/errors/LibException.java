/*
 * Checked base type that each error class here extends, so one catch covers them all.
 */
package net.melnevik.appzorter.lib.errors;

public class LibException extends Exception {
    public LibException() {
        super();
    }
    public LibException(Throwable cause){
        super(cause);
    }
}

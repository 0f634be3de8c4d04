/*
 * Library error that can wrap an underlying cause or stand alone.
 */
package net.melnevik.appzorter.lib.errors;

public class NetworkException extends LibException {
    public NetworkException() {
        super();
    }
    public NetworkException(Throwable cause){
        super(cause);
    }
}

/*
 * Library error, raised bare or wrapping the exception that caused it.
 */
package net.melnevik.appzorter.lib.errors;

public class ParseException extends LibException {
    public ParseException() {
        super();
    }
    public ParseException(Throwable cause){
        super(cause);
    }
}

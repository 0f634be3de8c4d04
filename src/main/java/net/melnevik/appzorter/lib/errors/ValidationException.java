/*
 * Library error offering both a bare constructor and one that wraps a cause.
 */
package net.melnevik.appzorter.lib.errors;

public class ValidationException extends LibException {
    public ValidationException() {
        super();
    }
    public ValidationException(Throwable cause){
        super(cause);
    }
}

/*
 * Library error that can optionally carry the underlying cause.
 */
package net.melnevik.appzorter.lib.errors;

public class StorageException extends LibException {
    public StorageException() {
        super();
    }
    public StorageException(Throwable cause){
        super(cause);
    }
}

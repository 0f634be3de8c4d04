/*
 * Library error with only an implicit no-argument constructor, so it holds no cause.
 */
package net.melnevik.appzorter.lib.errors;

public class AuthException extends LibException {
}

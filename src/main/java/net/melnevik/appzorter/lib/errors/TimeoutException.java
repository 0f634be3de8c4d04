/*
 * Library error without a cause constructor; only its implicit no-argument one exists.
 */
package net.melnevik.appzorter.lib.errors;

public class TimeoutException extends LibException {
}

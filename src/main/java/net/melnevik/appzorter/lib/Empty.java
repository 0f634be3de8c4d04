package net.melnevik.appzorter.lib;

/**
 * Empty resource class.
 *
 */
public final class Empty {
}

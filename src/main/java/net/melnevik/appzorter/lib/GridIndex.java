/*
 * Flattens a pair of ints into one index.
 */
package net.melnevik.appzorter.lib;

public class GridIndex {

    public GridIndex() {
    }

    /**
     * The result is i*k+j; for example, i=2, j=3, k=4 gives 11.
     */
    public static int toIndex(int i, int j, int k) {
        return i * k + j;
    }
}

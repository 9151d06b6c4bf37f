/*
 * Holds a single fraction id, 0x7f120000, as a non-final public static int.
 */
package app.res;

public abstract class FractionIds {
    public static int fraction_a = 0x7f120000;
}

/*
 * Holds four attribute ids with consecutive values, 0x7f010022 through 0x7f010025.
 */
package app.res;

public abstract class AttrIds {
	public static int attr_a = 0x7f010022;
	public static int attr_b = 0x7f010023;
	public static int attr_c = 0x7f010024;
	public static int attr_d = 0x7f010025;
}

/*
 * Holds four drawable ids with consecutive values, 0x7f020039 through 0x7f02003c.
 */
package app.res;

public abstract class DrawableIds {
	public static int drawable_a = 0x7f020039;
	public static int drawable_b = 0x7f02003a;
	public static int drawable_c = 0x7f02003b;
	public static int drawable_d = 0x7f02003c;
}

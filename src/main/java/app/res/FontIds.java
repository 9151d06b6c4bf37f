/*
 * Holds thirteen font ids, font_a through font_m, as non-final public static ints with the prefix
 * 0x7f08, whose values rise with the letter but leave wide gaps.
 */
package app.res;

public abstract class FontIds {
	public static int font_a = 0x7f0800dd;
	public static int font_b = 0x7f08010a;
	public static int font_c = 0x7f080124;
	public static int font_d = 0x7f08012b;
	public static int font_e = 0x7f080192;
	public static int font_f = 0x7f080194;
	public static int font_g = 0x7f0801c4;
	public static int font_h = 0x7f0801c5;
	public static int font_i = 0x7f0801c6;
	public static int font_j = 0x7f0801d0;
	public static int font_k = 0x7f0801d3;
	public static int font_l = 0x7f0801d9;
	public static int font_m = 0x7f0801e9;
}

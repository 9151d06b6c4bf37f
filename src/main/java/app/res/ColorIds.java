/*
 * Holds thirty-one color ids as public static ints that share the prefix 0x7f0e. The fields are
 * not final, so they are not compile-time constants: they cannot serve as switch case labels, and
 * any class can reassign them.
 */
package app.res;

public abstract class ColorIds {
	/**
	 * Uppercase names come after every lowercase one in value order: color_A at 0x7f0e011f is one
	 * above color_z, and color_B skips ahead to 0x7f0e0125.
	 */
	public static int color_A = 0x7f0e011f;
	public static int color_B = 0x7f0e0125;
	public static int color_C = 0x7f0e0126;
	public static int color_D = 0x7f0e0127;
	public static int color_E = 0x7f0e0128;
	/**
	 * Lowercase values rise with the letter, from 0x7f0e0051 here to 0x7f0e011e at color_z, with
	 * gaps such as 0x7f0e0054 to 0x7f0e005d.
	 */
	public static int color_a = 0x7f0e0051;
	public static int color_b = 0x7f0e0052;
	public static int color_c = 0x7f0e0053;
	public static int color_d = 0x7f0e0054;
	public static int color_e = 0x7f0e005d;
	public static int color_f = 0x7f0e005e;
	public static int color_g = 0x7f0e005f;
	public static int color_h = 0x7f0e00d6;
	public static int color_i = 0x7f0e00d7;
	public static int color_j = 0x7f0e00d8;
	public static int color_k = 0x7f0e00e4;
	public static int color_l = 0x7f0e00e5;
	public static int color_m = 0x7f0e00ff;
	public static int color_n = 0x7f0e0101;
	public static int color_o = 0x7f0e0102;
	public static int color_p = 0x7f0e0103;
	public static int color_q = 0x7f0e010f;
	public static int color_r = 0x7f0e0110;
	public static int color_s = 0x7f0e0111;
	public static int color_t = 0x7f0e0113;
	public static int color_u = 0x7f0e0115;
	public static int color_v = 0x7f0e0118;
	public static int color_w = 0x7f0e0119;
	public static int color_x = 0x7f0e011a;
	public static int color_y = 0x7f0e011b;
	public static int color_z = 0x7f0e011e;
}

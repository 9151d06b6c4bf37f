/*
 * Holds sixteen boolean ids, bool_a through bool_p, as non-final public static ints that share the
 * prefix 0x7f06 and whose values rise with the letter.
 */
package app.res;

public abstract class BoolIds {
	public static int bool_a = 0x7f060084;
	public static int bool_b = 0x7f060088;
	public static int bool_c = 0x7f060089;
	public static int bool_d = 0x7f06008a;
	public static int bool_e = 0x7f06008b;
	/**
	 * The values jump here from 0x7f06008b to 0x7f0603f3, so the ids do not form one contiguous
	 * block.
	 */
	public static int bool_f = 0x7f0603f3;
	public static int bool_g = 0x7f0603f4;
	public static int bool_h = 0x7f0603f5;
	public static int bool_i = 0x7f0603f6;
	public static int bool_j = 0x7f0603f7;
	public static int bool_k = 0x7f0603f8;
	public static int bool_l = 0x7f0603fc;
	public static int bool_m = 0x7f06048b;
	public static int bool_n = 0x7f0604a6;
	public static int bool_o = 0x7f0604a7;
	public static int bool_p = 0x7f0604aa;
}

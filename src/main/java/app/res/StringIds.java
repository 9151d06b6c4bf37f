/*
 * Holds fifty-nine string ids as non-final public static ints that share the prefix 0x7f14. Their
 * values rise through every lowercase name, then every capital, then string_a0 through string_g0,
 * while the fields themselves are declared in name order. Because they are not final, they are not
 * compile-time constants and cannot be switch case labels.
 */
package app.res;

public abstract class StringIds {
	/**
	 * string_A through string_T take the twenty consecutive values 0x7f1403bf to 0x7f1403d2,
	 * starting one above string_z at 0x7f1403be.
	 */
	public static int string_A = 0x7f1403bf;
	public static int string_B = 0x7f1403c0;
	public static int string_C = 0x7f1403c1;
	public static int string_D = 0x7f1403c2;
	public static int string_E = 0x7f1403c3;
	public static int string_F = 0x7f1403c4;
	public static int string_G = 0x7f1403c5;
	public static int string_H = 0x7f1403c6;
	public static int string_I = 0x7f1403c7;
	public static int string_J = 0x7f1403c8;
	public static int string_K = 0x7f1403c9;
	public static int string_L = 0x7f1403ca;
	public static int string_M = 0x7f1403cb;
	public static int string_N = 0x7f1403cc;
	public static int string_O = 0x7f1403cd;
	public static int string_P = 0x7f1403ce;
	public static int string_Q = 0x7f1403cf;
	public static int string_R = 0x7f1403d0;
	public static int string_S = 0x7f1403d1;
	public static int string_T = 0x7f1403d2;
	/**
	 * The consecutive run breaks here: string_U is 0x7f1403d4 and string_V is 0x7f1403d8.
	 */
	public static int string_U = 0x7f1403d4;
	public static int string_V = 0x7f1403d8;
	public static int string_W = 0x7f1403d9;
	public static int string_X = 0x7f1403da;
	public static int string_Y = 0x7f1403db;
	public static int string_Z = 0x7f1403dc;
	/**
	 * string_a at 0x7f14013a is the lowest value in the class.
	 */
	public static int string_a = 0x7f14013a;
	public static int string_a0 = 0x7f1403dd;
	public static int string_b = 0x7f14013c;
	public static int string_b0 = 0x7f1403de;
	public static int string_c = 0x7f14013e;
	public static int string_c0 = 0x7f1403df;
	public static int string_d = 0x7f140152;
	public static int string_d0 = 0x7f1403e0;
	public static int string_e = 0x7f140153;
	public static int string_e0 = 0x7f1403e1;
	public static int string_f = 0x7f140154;
	public static int string_f0 = 0x7f14040c;
	public static int string_g = 0x7f140155;
	/**
	 * string_g0 at 0x7f140578 is the highest value, well past string_f0 at 0x7f14040c.
	 */
	public static int string_g0 = 0x7f140578;
	public static int string_h = 0x7f1401e1;
	public static int string_i = 0x7f14021a;
	public static int string_j = 0x7f1402c8;
	public static int string_k = 0x7f1402f5;
	public static int string_l = 0x7f140366;
	public static int string_m = 0x7f140367;
	public static int string_n = 0x7f140368;
	public static int string_o = 0x7f1403a4;
	public static int string_p = 0x7f1403a7;
	public static int string_q = 0x7f1403b1;
	public static int string_r = 0x7f1403b2;
	public static int string_s = 0x7f1403b3;
	public static int string_t = 0x7f1403b4;
	public static int string_u = 0x7f1403b5;
	public static int string_v = 0x7f1403b6;
	public static int string_w = 0x7f1403b9;
	public static int string_x = 0x7f1403ba;
	public static int string_y = 0x7f1403bb;
	public static int string_z = 0x7f1403be;
}

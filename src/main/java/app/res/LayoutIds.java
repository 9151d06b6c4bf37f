/*
 * Holds eighty-one layout ids as non-final public static ints that share the prefix 0x7f0b. The
 * fields are declared in name order, with each capital paired with its zero-suffixed twin. Their
 * values rise in another order: every lowercase name, then every capital, then the lowercase names
 * ending in 0, then layout_A0, layout_B0 and layout_C0. Because the fields are not final, they are
 * not compile-time constants and cannot be used as switch case labels.
 */
package app.res;

public abstract class LayoutIds {
	/**
	 * layout_A at 0x7f0b02ce is exactly one above layout_z at 0x7f0b02cd, so the capital run
	 * continues the lowercase run without a gap.
	 */
	public static int layout_A = 0x7f0b02ce;
	public static int layout_A0 = 0x7f0b041e;
	public static int layout_B = 0x7f0b02cf;
	public static int layout_B0 = 0x7f0b042c;
	public static int layout_C = 0x7f0b02d2;
	public static int layout_C0 = 0x7f0b043c;
	public static int layout_D = 0x7f0b02d3;
	/**
	 * Capitals from layout_D onward have no zero-suffixed twin, because that run ends at
	 * layout_C0.
	 */
	public static int layout_E = 0x7f0b02d4;
	public static int layout_F = 0x7f0b02d5;
	public static int layout_G = 0x7f0b02dc;
	public static int layout_H = 0x7f0b02de;
	public static int layout_I = 0x7f0b02df;
	public static int layout_J = 0x7f0b02e0;
	public static int layout_K = 0x7f0b02e1;
	public static int layout_L = 0x7f0b02e2;
	public static int layout_M = 0x7f0b02e3;
	public static int layout_N = 0x7f0b02e8;
	public static int layout_O = 0x7f0b02e9;
	public static int layout_P = 0x7f0b02ea;
	public static int layout_Q = 0x7f0b02eb;
	public static int layout_R = 0x7f0b02ec;
	public static int layout_S = 0x7f0b02ed;
	public static int layout_T = 0x7f0b02ee;
	public static int layout_U = 0x7f0b02ef;
	public static int layout_V = 0x7f0b02f1;
	public static int layout_W = 0x7f0b030d;
	public static int layout_X = 0x7f0b030e;
	public static int layout_Y = 0x7f0b030f;
	public static int layout_Z = 0x7f0b0310;
	/**
	 * layout_a at 0x7f0b0124 is the lowest value in the class, and layout_C0 at 0x7f0b043c is the
	 * highest.
	 */
	public static int layout_a = 0x7f0b0124;
	/**
	 * layout_a0 at 0x7f0b0311 directly follows layout_Z at 0x7f0b0310, and the values stay
	 * consecutive through layout_n0 at 0x7f0b031e.
	 */
	public static int layout_a0 = 0x7f0b0311;
	public static int layout_b = 0x7f0b0136;
	public static int layout_b0 = 0x7f0b0312;
	public static int layout_c = 0x7f0b0139;
	public static int layout_c0 = 0x7f0b0313;
	public static int layout_d = 0x7f0b0149;
	public static int layout_d0 = 0x7f0b0314;
	public static int layout_e = 0x7f0b015f;
	public static int layout_e0 = 0x7f0b0315;
	public static int layout_f = 0x7f0b017a;
	public static int layout_f0 = 0x7f0b0316;
	public static int layout_g = 0x7f0b017c;
	public static int layout_g0 = 0x7f0b0317;
	public static int layout_h = 0x7f0b017d;
	public static int layout_h0 = 0x7f0b0318;
	public static int layout_i = 0x7f0b01e0;
	public static int layout_i0 = 0x7f0b0319;
	public static int layout_j = 0x7f0b022b;
	public static int layout_j0 = 0x7f0b031a;
	public static int layout_k = 0x7f0b029d;
	public static int layout_k0 = 0x7f0b031b;
	public static int layout_l = 0x7f0b029e;
	public static int layout_l0 = 0x7f0b031c;
	public static int layout_m = 0x7f0b029f;
	public static int layout_m0 = 0x7f0b031d;
	public static int layout_n = 0x7f0b02a2;
	public static int layout_n0 = 0x7f0b031e;
	public static int layout_o = 0x7f0b02a4;
	/**
	 * After layout_n0 the values stop being consecutive, jumping from 0x7f0b031e to 0x7f0b035d.
	 */
	public static int layout_o0 = 0x7f0b035d;
	public static int layout_p = 0x7f0b02a5;
	public static int layout_p0 = 0x7f0b03a3;
	public static int layout_q = 0x7f0b02a7;
	public static int layout_q0 = 0x7f0b03ba;
	public static int layout_r = 0x7f0b02ae;
	public static int layout_r0 = 0x7f0b03bb;
	public static int layout_s = 0x7f0b02c3;
	public static int layout_s0 = 0x7f0b0400;
	public static int layout_t = 0x7f0b02c5;
	public static int layout_t0 = 0x7f0b0401;
	public static int layout_u = 0x7f0b02c6;
	public static int layout_u0 = 0x7f0b0403;
	public static int layout_v = 0x7f0b02c7;
	public static int layout_v0 = 0x7f0b0404;
	public static int layout_w = 0x7f0b02c8;
	public static int layout_w0 = 0x7f0b0405;
	public static int layout_x = 0x7f0b02cb;
	public static int layout_x0 = 0x7f0b0406;
	public static int layout_y = 0x7f0b02cc;
	public static int layout_y0 = 0x7f0b0407;
	public static int layout_z = 0x7f0b02cd;
	/**
	 * layout_z0 at 0x7f0b0408 ends the lowercase zero-suffixed run, below layout_A0 at 0x7f0b041e.
	 */
	public static int layout_z0 = 0x7f0b0408;
}

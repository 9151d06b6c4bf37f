/*
 * Holds ninety-eight dimension ids as non-final public static ints that share the prefix 0x7f07.
 * The fields are declared in name order, with each capital placed beside its zero-suffixed twin.
 * Their values rise in a different order: every lowercase name, then every capital, then the
 * lowercase names ending in 0, then the capitals ending in 0. Because the fields are not final,
 * they are not compile-time constants, so they cannot be switch case labels and may be reassigned
 * at run time.
 */
package app.res;

public abstract class DimenIds {
	/**
	 * dimen_A at 0x7f07020c is the first capital in value order, just above dimen_z at 0x7f0701ef,
	 * the last lowercase name.
	 */
	public static int dimen_A = 0x7f07020c;
	/**
	 * dimen_A0 at 0x7f070529 sits eleven above dimen_z0 at 0x7f07051e, so the capitals ending in 0
	 * form the highest run of values.
	 */
	public static int dimen_A0 = 0x7f070529;
	public static int dimen_B = 0x7f07020e;
	public static int dimen_B0 = 0x7f07052a;
	public static int dimen_C = 0x7f070210;
	public static int dimen_C0 = 0x7f07052b;
	public static int dimen_D = 0x7f070211;
	public static int dimen_D0 = 0x7f07053d;
	public static int dimen_E = 0x7f0702fb;
	public static int dimen_E0 = 0x7f070542;
	public static int dimen_F = 0x7f0703d0;
	public static int dimen_F0 = 0x7f070548;
	public static int dimen_G = 0x7f0703d7;
	public static int dimen_G0 = 0x7f07054b;
	public static int dimen_H = 0x7f0703da;
	public static int dimen_H0 = 0x7f07054d;
	public static int dimen_I = 0x7f070400;
	public static int dimen_I0 = 0x7f070551;
	public static int dimen_J = 0x7f070401;
	public static int dimen_J0 = 0x7f070552;
	public static int dimen_K = 0x7f070404;
	public static int dimen_K0 = 0x7f070553;
	public static int dimen_L = 0x7f070408;
	public static int dimen_L0 = 0x7f070554;
	public static int dimen_M = 0x7f070411;
	public static int dimen_M0 = 0x7f070555;
	public static int dimen_N = 0x7f07048c;
	public static int dimen_N0 = 0x7f070556;
	public static int dimen_O = 0x7f07048d;
	public static int dimen_O0 = 0x7f070558;
	public static int dimen_P = 0x7f07048e;
	public static int dimen_P0 = 0x7f070565;
	public static int dimen_Q = 0x7f070494;
	public static int dimen_Q0 = 0x7f070566;
	public static int dimen_R = 0x7f070497;
	public static int dimen_R0 = 0x7f070567;
	public static int dimen_S = 0x7f07049c;
	public static int dimen_S0 = 0x7f070568;
	public static int dimen_T = 0x7f07049d;
	/**
	 * dimen_T0 at 0x7f07056d is the highest value in the class.
	 */
	public static int dimen_T0 = 0x7f07056d;
	/**
	 * From here on, the capitals U through Z have no zero-suffixed twin, because that run stops at
	 * dimen_T0.
	 */
	public static int dimen_U = 0x7f07049e;
	public static int dimen_V = 0x7f07049f;
	public static int dimen_W = 0x7f0704a0;
	public static int dimen_X = 0x7f0704a1;
	public static int dimen_Y = 0x7f0704a2;
	/**
	 * dimen_Z at 0x7f0704a3 is the last capital, and dimen_a0 follows at 0x7f0704a4, exactly one
	 * higher.
	 */
	public static int dimen_Z = 0x7f0704a3;
	/**
	 * dimen_a at 0x7f070063 is the lowest value in the class.
	 */
	public static int dimen_a = 0x7f070063;
	public static int dimen_a0 = 0x7f0704a4;
	public static int dimen_b = 0x7f070064;
	public static int dimen_b0 = 0x7f0704a5;
	public static int dimen_c = 0x7f070065;
	public static int dimen_c0 = 0x7f0704aa;
	public static int dimen_d = 0x7f070066;
	public static int dimen_d0 = 0x7f0704ab;
	public static int dimen_e = 0x7f070067;
	public static int dimen_e0 = 0x7f0704ae;
	public static int dimen_f = 0x7f07006c;
	public static int dimen_f0 = 0x7f0704af;
	public static int dimen_g = 0x7f07006d;
	public static int dimen_g0 = 0x7f0704b0;
	public static int dimen_h = 0x7f07006f;
	public static int dimen_h0 = 0x7f0704b1;
	public static int dimen_i = 0x7f070074;
	public static int dimen_i0 = 0x7f0704b3;
	public static int dimen_j = 0x7f070078;
	public static int dimen_j0 = 0x7f0704b4;
	public static int dimen_k = 0x7f070079;
	public static int dimen_k0 = 0x7f0704b6;
	public static int dimen_l = 0x7f07007e;
	public static int dimen_l0 = 0x7f0704dc;
	public static int dimen_m = 0x7f07008d;
	public static int dimen_m0 = 0x7f0704dd;
	public static int dimen_n = 0x7f07008e;
	public static int dimen_n0 = 0x7f0704df;
	public static int dimen_o = 0x7f070094;
	public static int dimen_o0 = 0x7f0704e3;
	public static int dimen_p = 0x7f0701c9;
	public static int dimen_p0 = 0x7f0704e4;
	public static int dimen_q = 0x7f0701ca;
	public static int dimen_q0 = 0x7f0704e5;
	public static int dimen_r = 0x7f0701cb;
	public static int dimen_r0 = 0x7f0704f0;
	public static int dimen_s = 0x7f0701cc;
	public static int dimen_s0 = 0x7f0704f1;
	public static int dimen_t = 0x7f0701cd;
	public static int dimen_t0 = 0x7f0704f2;
	public static int dimen_u = 0x7f0701ce;
	public static int dimen_u0 = 0x7f0704f3;
	public static int dimen_v = 0x7f0701cf;
	public static int dimen_v0 = 0x7f0704f4;
	public static int dimen_w = 0x7f0701d2;
	public static int dimen_w0 = 0x7f0704f5;
	public static int dimen_x = 0x7f0701d6;
	public static int dimen_x0 = 0x7f07050a;
	public static int dimen_y = 0x7f0701d8;
	public static int dimen_y0 = 0x7f07050c;
	public static int dimen_z = 0x7f0701ef;
	/**
	 * dimen_z0 at 0x7f07051e closes the run of lowercase names ending in 0.
	 */
	public static int dimen_z0 = 0x7f07051e;
}

/*
 * Holds seventy-five ids as non-final public static ints that share the prefix 0x7f04, a different
 * prefix from the one used in AttrIds. The fields are declared in name order, each capital beside
 * its zero-suffixed twin. Their values rise through every lowercase name, then every capital, then
 * styleable_a0 through styleable_w0. Each field is a single int, and because none is final, none
 * is a compile-time constant usable as a switch case label.
 */
package app.res;

public abstract class StyleableIds {
    /**
     * styleable_A at 0x7f04048a directly follows styleable_z at 0x7f040489, joining the lowercase
     * and capital runs.
     */
    public static int styleable_A = 0x7f04048a;
    public static int styleable_B = 0x7f04048e;
    public static int styleable_C = 0x7f040498;
    public static int styleable_D = 0x7f040499;
    public static int styleable_E = 0x7f04049e;
    public static int styleable_F = 0x7f0404a0;
    public static int styleable_G = 0x7f0404a3;
    public static int styleable_H = 0x7f0404a8;
    public static int styleable_I = 0x7f0404aa;
    public static int styleable_J = 0x7f0404ad;
    public static int styleable_K = 0x7f0404b3;
    public static int styleable_L = 0x7f0404b4;
    public static int styleable_M = 0x7f0404cf;
    public static int styleable_N = 0x7f0404dd;
    public static int styleable_O = 0x7f0404e0;
    public static int styleable_P = 0x7f0404e1;
    public static int styleable_Q = 0x7f0404e3;
    public static int styleable_R = 0x7f0404e4;
    public static int styleable_S = 0x7f0404e5;
    public static int styleable_T = 0x7f0404e6;
    public static int styleable_U = 0x7f0404e7;
    public static int styleable_V = 0x7f0404eb;
    public static int styleable_W = 0x7f0404ec;
    public static int styleable_X = 0x7f0404ed;
    public static int styleable_Y = 0x7f0404ef;
    public static int styleable_Z = 0x7f0404f0;
    /**
     * styleable_a at 0x7f040043 is the lowest value in the class.
     */
    public static int styleable_a = 0x7f040043;
    /**
     * styleable_a0 at 0x7f0404f1 is one above styleable_Z at 0x7f0404f0, and a0 through c0 stay
     * consecutive up to 0x7f0404f3.
     */
    public static int styleable_a0 = 0x7f0404f1;
    public static int styleable_b = 0x7f040068;
    public static int styleable_b0 = 0x7f0404f2;
    public static int styleable_c = 0x7f04008e;
    public static int styleable_c0 = 0x7f0404f3;
    public static int styleable_d = 0x7f04008f;
    public static int styleable_d0 = 0x7f040503;
    public static int styleable_e = 0x7f040091;
    public static int styleable_e0 = 0x7f040515;
    public static int styleable_f = 0x7f0400f6;
    public static int styleable_f0 = 0x7f0405db;
    public static int styleable_g = 0x7f0400fa;
    public static int styleable_g0 = 0x7f0405e6;
    public static int styleable_h = 0x7f040122;
    public static int styleable_h0 = 0x7f040621;
    public static int styleable_i = 0x7f04012f;
    /**
     * styleable_h0 and styleable_i0 are adjacent at 0x7f040621 and 0x7f040622, but j0 skips to
     * 0x7f040624.
     */
    public static int styleable_i0 = 0x7f040622;
    public static int styleable_j = 0x7f04013e;
    public static int styleable_j0 = 0x7f040624;
    public static int styleable_k = 0x7f040140;
    public static int styleable_k0 = 0x7f040625;
    public static int styleable_l = 0x7f04014e;
    /**
     * styleable_l0 through styleable_r0 run consecutively from 0x7f040643 to 0x7f040649, after
     * which s0 skips to 0x7f04064b.
     */
    public static int styleable_l0 = 0x7f040643;
    public static int styleable_m = 0x7f040155;
    public static int styleable_m0 = 0x7f040644;
    public static int styleable_n = 0x7f040157;
    public static int styleable_n0 = 0x7f040645;
    public static int styleable_o = 0x7f04019d;
    public static int styleable_o0 = 0x7f040646;
    public static int styleable_p = 0x7f040210;
    public static int styleable_p0 = 0x7f040647;
    public static int styleable_q = 0x7f040211;
    public static int styleable_q0 = 0x7f040648;
    public static int styleable_r = 0x7f040212;
    public static int styleable_r0 = 0x7f040649;
    public static int styleable_s = 0x7f040215;
    public static int styleable_s0 = 0x7f04064b;
    public static int styleable_t = 0x7f040274;
    public static int styleable_t0 = 0x7f0406b5;
    public static int styleable_u = 0x7f040332;
    public static int styleable_u0 = 0x7f0406d7;
    public static int styleable_v = 0x7f040333;
    public static int styleable_v0 = 0x7f04071d;
    public static int styleable_w = 0x7f0403b9;
    /**
     * styleable_w0 at 0x7f040766 is the highest value, and the zero-suffixed run has no entries
     * beyond w.
     */
    public static int styleable_w0 = 0x7f040766;
    public static int styleable_x = 0x7f040480;
    /**
     * styleable_x, styleable_y and styleable_z have no zero-suffixed twins, so their values lead
     * straight into the capital run.
     */
    public static int styleable_y = 0x7f040486;
    public static int styleable_z = 0x7f040489;
}

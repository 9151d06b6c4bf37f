/*
 * Holds thirty-eight style ids as literal ints that share the prefix 0x7f15, plus two fields whose
 * values are read from R.style when StyleIds is initialized. Every field is public, static and
 * non-final, so any class can reassign them, and none can be a switch case label.
 */
package app.res;

public abstract class StyleIds {
    /**
     * style_A at 0x7f150620 follows style_z at 0x7f15061b, and the capitals end at style_L,
     * 0x7f150670, which is the highest literal value here.
     */
    public static int style_A = 0x7f150620;
    public static int style_B = 0x7f150621;
    public static int style_C = 0x7f150624;
    public static int style_D = 0x7f150627;
    public static int style_E = 0x7f150628;
    public static int style_F = 0x7f150629;
    public static int style_G = 0x7f150641;
    public static int style_H = 0x7f15064c;
    public static int style_I = 0x7f15064e;
    public static int style_J = 0x7f150664;
    public static int style_K = 0x7f15066c;
    public static int style_L = 0x7f150670;
    public static int style_a = 0x7f150164;
    public static int style_b = 0x7f150176;
    public static int style_c = 0x7f150178;
    public static int style_d = 0x7f1501e8;
    public static int style_e = 0x7f15027d;
    public static int style_f = 0x7f1502e2;
    public static int style_g = 0x7f1503cc;
    /**
     * Names do not sort with values here: style_h is 0x7f15031a, below style_g at 0x7f1503cc, so
     * code must not rely on letter order.
     */
    public static int style_h = 0x7f15031a;
    public static int style_i = 0x7f15047d;
    public static int style_j = 0x7f15047e;
    public static int style_k = 0x7f15047f;
    public static int style_l = 0x7f150480;
    public static int style_m = 0x7f150481;
    public static int style_n = 0x7f150486;
    public static int style_o = 0x7f150487;
    public static int style_p = 0x7f15051e;
    public static int style_q = 0x7f150555;
    public static int style_r = 0x7f150589;
    public static int style_s = 0x7f15058b;
    public static int style_t = 0x7f15058f;
    public static int style_u = 0x7f1505fe;
    public static int style_v = 0x7f1505ff;
    public static int style_w = 0x7f150607;
    public static int style_x = 0x7f150614;
    public static int style_y = 0x7f150616;
    public static int style_z = 0x7f15061b;

    // Named members the callers read, taken from the generated R class.
    public static int DIALOG_STYLE = com.lorvirex.earthquake.R.style.DIALOG_STYLE;
    /**
     * Because the field is a primitive int, it holds its own copy of the R value, and reassigning
     * it leaves R.style unchanged.
     */
    public static int dialogTheme = com.lorvirex.earthquake.R.style.dialogTheme;
}

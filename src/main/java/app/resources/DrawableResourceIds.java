package app.resources;

/**
 * Drawable resource IDs of type 0x08. Each field is static but not final, so it is not a
 * compile-time constant and cannot be used as a switch case label. Any code can also reassign it
 * at run time.
 */
public abstract class DrawableResourceIds { 


/**
 * 2131231098 is 0x7F08017A: package 0x7F, type 0x08, entry 0x017A, which matches the suffix.
 */
public static int DRAWABLE_017A = 2131231098;
public static int DRAWABLE_017B = 2131231099;
public static int DRAWABLE_01C2 = 2131231170;
public static int DRAWABLE_01FA = 2131231226;
public static int DRAWABLE_01FB = 2131231227;
public static int DRAWABLE_01FC = 2131231228;
public static int DRAWABLE_01FD = 2131231229;
public static int DRAWABLE_01FE = 2131231230;
public static int DRAWABLE_0200 = 2131231232;
public static int DRAWABLE_0202 = 2131231234;
public static int DRAWABLE_0203 = 2131231235;
public static int DRAWABLE_0206 = 2131231238;
public static int DRAWABLE_020B = 2131231243;
public static int DRAWABLE_020C = 2131231244;
public static int DRAWABLE_0214 = 2131231252;
public static int DRAWABLE_0219 = 2131231257;
public static int DRAWABLE_0229 = 2131231273;
public static int DRAWABLE_022D = 2131231277;
public static int DRAWABLE_022E = 2131231278;
public static int DRAWABLE_0231 = 2131231281;
public static int DRAWABLE_0235 = 2131231285;
public static int DRAWABLE_023A = 2131231290;
public static int DRAWABLE_023B = 2131231291;
public static int DRAWABLE_023D = 2131231293;
public static int DRAWABLE_023E = 2131231294;
public static int DRAWABLE_0281 = 2131231361;
/**
 * Entries from two ranges alternate from here on, so the order in this file says nothing about the
 * ID order. This one is 0x7F08007F.
 */
public static int DRAWABLE_007F = 2131230847;
public static int DRAWABLE_0282 = 2131231362;
public static int DRAWABLE_0083 = 2131230851;
public static int DRAWABLE_0283 = 2131231363;
public static int DRAWABLE_0086 = 2131230854;
public static int DRAWABLE_0285 = 2131231365;
public static int DRAWABLE_009C = 2131230876;
public static int DRAWABLE_0286 = 2131231366;
public static int DRAWABLE_009E = 2131230878;
public static int DRAWABLE_0288 = 2131231368;
public static int DRAWABLE_009F = 2131230879;
public static int DRAWABLE_0289 = 2131231369;
public static int DRAWABLE_00A2 = 2131230882;
public static int DRAWABLE_028B = 2131231371;
public static int DRAWABLE_00E2 = 2131230946;
public static int DRAWABLE_02AA = 2131231402;
public static int DRAWABLE_00E3 = 2131230947;
public static int DRAWABLE_02AB = 2131231403;
public static int DRAWABLE_00E4 = 2131230948;
public static int DRAWABLE_02AC = 2131231404;
public static int DRAWABLE_00E5 = 2131230949;
public static int DRAWABLE_02AD = 2131231405;
public static int DRAWABLE_00E6 = 2131230950;
public static int DRAWABLE_02B3 = 2131231411;
public static int DRAWABLE_00E7 = 2131230951;
public static int DRAWABLE_02BB = 2131231419;
public static int DRAWABLE_00E8 = 2131230952;
public static int DRAWABLE_02C7 = 2131231431;
public static int DRAWABLE_00EE = 2131230958;
public static int DRAWABLE_02CD = 2131231437;
public static int DRAWABLE_00F3 = 2131230963;
public static int DRAWABLE_02CF = 2131231439;
public static int DRAWABLE_00F6 = 2131230966;
public static int DRAWABLE_02DB = 2131231451;
public static int DRAWABLE_011F = 2131231007;
public static int DRAWABLE_02DC = 2131231452;
public static int DRAWABLE_0120 = 2131231008;
public static int DRAWABLE_02DD = 2131231453;
public static int DRAWABLE_012A = 2131231018;
public static int DRAWABLE_012D = 2131231021;
public static int DRAWABLE_0175 = 2131231093;
public static int DRAWABLE_0176 = 2131231094;
public static int DRAWABLE_0177 = 2131231095;
public static int DRAWABLE_0178 = 2131231096;
public static int DRAWABLE_0179 = 2131231097;
 
}

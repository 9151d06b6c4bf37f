package app.res;

/**
 * Three ids sharing prefix 0x7f0c, with entries 0x0002, 0x004f and 0x005b.
 */
public abstract class MenuIds {
	public static int menu_a = 0x7f0c0002;
	public static int menu_b = 0x7f0c004f;
	public static int menu_c = 0x7f0c005b;
}

package app.resources;

/**
 * Holds a resource ID as a plain int, in the Android package/type/entry form.
 */
public abstract class LayoutResourceIds { 


/**
 * 0x7F01000C: package 0x7F, type 0x01, entry 0x0C.
 */
public static int layoutId = 2130771980;
 
}

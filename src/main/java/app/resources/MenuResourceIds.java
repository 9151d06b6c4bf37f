/*
 * Stores integer resource IDs in public static, non-final fields. A block of MENU_ literals comes
 * first, followed by fields read from R.layout rather than R.menu, so every named field here holds
 * a layout ID. No initializer reads another field, and the abstract class declares no constructor
 * or methods.
 */
package app.resources;

public abstract class MenuResourceIds { 


/**
 * Every MENU_ literal equals 2131623936 plus its hex suffix. For example, MENU_003F is 2131623936
 * + 63 = 2131623999 and MENU_001C is 2131623936 + 28 = 2131623964, which gives a check when
 * editing a value by hand.
 */
public static int MENU_003F = 2131623999;
public static int MENU_0040 = 2131624000;
public static int MENU_0041 = 2131624001;
public static int MENU_0042 = 2131624002;
public static int MENU_0043 = 2131624003;
public static int MENU_0044 = 2131624004;
public static int MENU_0045 = 2131624005;
public static int MENU_0048 = 2131624008;
/**
 * Gaps in the suffixes are gaps in the values too. MENU_0048 is 2131624008 and the next entry,
 * MENU_0064, is 2131624036, which is 28 higher, matching 0x64 - 0x48 = 100 - 72.
 */
public static int MENU_0064 = 2131624036;
public static int MENU_0065 = 2131624037;
public static int MENU_0066 = 2131624038;
public static int MENU_0067 = 2131624039;
public static int MENU_0068 = 2131624040;
public static int MENU_0069 = 2131624041;
public static int MENU_006A = 2131624042;
public static int MENU_006C = 2131624044;
public static int MENU_006E = 2131624046;
public static int MENU_006F = 2131624047;
public static int MENU_0070 = 2131624048;
public static int MENU_0071 = 2131624049;
public static int MENU_0072 = 2131624050;
public static int MENU_0073 = 2131624051;
public static int MENU_0074 = 2131624052;
public static int MENU_0075 = 2131624053;
public static int MENU_0076 = 2131624054;
public static int MENU_0077 = 2131624055;
/**
 * From MENU_001C on, low and high suffixes alternate line by line, so the list is not in value
 * order. The smallest value in the class, 2131623964, is on this line, and the largest, 2131624285
 * for MENU_015D, sits near the end.
 */
public static int MENU_001C = 2131623964;
public static int MENU_0078 = 2131624056;
public static int MENU_001D = 2131623965;
public static int MENU_0079 = 2131624057;
public static int MENU_001E = 2131623966;
public static int MENU_007A = 2131624058;
public static int MENU_001F = 2131623967;
public static int MENU_007B = 2131624059;
public static int MENU_0020 = 2131623968;
public static int MENU_007C = 2131624060;
public static int MENU_0021 = 2131623969;
public static int MENU_007D = 2131624061;
public static int MENU_0024 = 2131623972;
public static int MENU_007E = 2131624062;
public static int MENU_0025 = 2131623973;
public static int MENU_007F = 2131624063;
public static int MENU_0027 = 2131623975;
public static int MENU_0080 = 2131624064;
public static int MENU_0028 = 2131623976;
public static int MENU_0081 = 2131624065;
public static int MENU_0029 = 2131623977;
public static int MENU_0082 = 2131624066;
public static int MENU_002A = 2131623978;
public static int MENU_0083 = 2131624067;
public static int MENU_002E = 2131623982;
public static int MENU_0084 = 2131624068;
public static int MENU_002F = 2131623983;
public static int MENU_0085 = 2131624069;
public static int MENU_0030 = 2131623984;
/**
 * Past MENU_0085 the high suffixes jump in large steps (00DE, 0106, 012B, 0154) while the low ones
 * keep counting by one. A missing name therefore cannot be inferred from its neighbours.
 */
public static int MENU_00DE = 2131624158;
public static int MENU_0031 = 2131623985;
public static int MENU_0106 = 2131624198;
public static int MENU_0032 = 2131623986;
public static int MENU_012B = 2131624235;
public static int MENU_0033 = 2131623987;
public static int MENU_012C = 2131624236;
public static int MENU_0034 = 2131623988;
public static int MENU_0154 = 2131624276;
public static int MENU_0035 = 2131623989;
public static int MENU_0156 = 2131624278;
public static int MENU_0036 = 2131623990;
public static int MENU_0157 = 2131624279;
public static int MENU_0037 = 2131623991;
public static int MENU_0158 = 2131624280;
public static int MENU_0038 = 2131623992;
public static int MENU_0159 = 2131624281;
public static int MENU_0039 = 2131623993;
public static int MENU_015D = 2131624285;
public static int MENU_003A = 2131623994;
public static int MENU_003C = 2131623996;

// Named members the callers read, taken from the generated R class.
public static int APPWIDGET_MINI_SEMAPHORE = com.lorvirex.earthquake.R.layout.appwidget_mini_semaphore;
/**
 * These fields hold R.layout IDs even though the class is named for menus. Both kinds are plain
 * int, so the compiler cannot tell them apart, and the R group on each line is the only record of
 * which kind a field holds. Field naming varies too: upper case with underscores, snake case like
 * bottom_nav, and camel case like addressItem.
 */
public static int APPWIDGET_MINI_SEMAPHORE_ALERT = com.lorvirex.earthquake.R.layout.appwidget_mini_semaphore_alert;
public static int addressItem = com.lorvirex.earthquake.R.layout.address_item;
public static int alertCard = com.lorvirex.earthquake.R.layout.alert_card;
public static int alertDetail = com.lorvirex.earthquake.R.layout.alert_detail;
public static int bottom_nav = com.lorvirex.earthquake.R.layout.bottom_nav;
public static int buttonDialog = com.lorvirex.earthquake.R.layout.button_dialog;
public static int button_pair = com.lorvirex.earthquake.R.layout.button_pair;
public static int button_pair_portrait = com.lorvirex.earthquake.R.layout.button_pair_portrait;
public static int cardDialog = com.lorvirex.earthquake.R.layout.card_dialog;
public static int container = com.lorvirex.earthquake.R.layout.container;
public static int fragmentContainer = com.lorvirex.earthquake.R.layout.fragment_container;
public static int fragmentToolbarLayout = com.lorvirex.earthquake.R.layout.fragment_toolbar_layout;
public static int fragment_host = com.lorvirex.earthquake.R.layout.fragment_host;
public static int iconText = com.lorvirex.earthquake.R.layout.icon_text;
public static int mapCard = com.lorvirex.earthquake.R.layout.map_card;
public static int mapFabLayout = com.lorvirex.earthquake.R.layout.map_fab_layout;
public static int mapOverlayLayout = com.lorvirex.earthquake.R.layout.map_overlay_layout;
/**
 * Three similarly named families read three different layouts. nativeAdLayoutV1 reads
 * native_ad_view_v1, nativeAdV1 reads native_ad_v1, and native_ad_layout_v1 reads
 * native_ad_layout_v1, with the same split for V2 and V3. Basic exists only in the first family
 * and V4 only in the last two.
 */
public static int nativeAdLayoutBasic = com.lorvirex.earthquake.R.layout.native_ad_view_basic;
public static int nativeAdLayoutV1 = com.lorvirex.earthquake.R.layout.native_ad_view_v1;
public static int nativeAdLayoutV2 = com.lorvirex.earthquake.R.layout.native_ad_view_v2;
public static int nativeAdLayoutV3 = com.lorvirex.earthquake.R.layout.native_ad_view_v3;
public static int nativeAdV1 = com.lorvirex.earthquake.R.layout.native_ad_v1;
public static int nativeAdV2 = com.lorvirex.earthquake.R.layout.native_ad_v2;
public static int nativeAdV3 = com.lorvirex.earthquake.R.layout.native_ad_v3;
public static int nativeAdV4 = com.lorvirex.earthquake.R.layout.native_ad_v4;
public static int native_ad_layout_v1 = com.lorvirex.earthquake.R.layout.native_ad_layout_v1;
public static int native_ad_layout_v2 = com.lorvirex.earthquake.R.layout.native_ad_layout_v2;
public static int native_ad_layout_v3 = com.lorvirex.earthquake.R.layout.native_ad_layout_v3;
public static int native_ad_layout_v4 = com.lorvirex.earthquake.R.layout.native_ad_layout_v4;
public static int pagerDotsLayout = com.lorvirex.earthquake.R.layout.pager_dots_layout;
public static int plainRelativeLayout = com.lorvirex.earthquake.R.layout.plain_relative_layout;
public static int q0 = com.lorvirex.earthquake.R.layout.q0;
public static int r0 = com.lorvirex.earthquake.R.layout.r0;
public static int refreshListLayout = com.lorvirex.earthquake.R.layout.refresh_list_layout;
public static int relative_button = com.lorvirex.earthquake.R.layout.relative_button;
/**
 * scrollButtons reads scroll_buttons_2, while scroll_buttons on the next line reads
 * scroll_buttons. The two look-alike names select different layouts.
 */
public static int scrollButtons = com.lorvirex.earthquake.R.layout.scroll_buttons_2;
public static int scroll_buttons = com.lorvirex.earthquake.R.layout.scroll_buttons;
public static int search_screen = com.lorvirex.earthquake.R.layout.search_screen;
public static int settings = com.lorvirex.earthquake.R.layout.settings;
public static int singleButtonLayout = com.lorvirex.earthquake.R.layout.single_button_layout;
public static int toggleButtonsLayout = com.lorvirex.earthquake.R.layout.toggle_buttons_layout;
public static int toggleGroup = com.lorvirex.earthquake.R.layout.toggle_group;
public static int toolbarCardsLayout = com.lorvirex.earthquake.R.layout.toolbar_cards_layout;
/**
 * toolbarContainer, toolbarFragment, toolbar_frame, toolbar_screen and toolbarCardsLayout each
 * read a separate R.layout member. So do fragmentContainer, fragment_host and
 * fragmentToolbarLayout above.
 */
public static int toolbarContainer = com.lorvirex.earthquake.R.layout.toolbar_container;
public static int toolbarFragment = com.lorvirex.earthquake.R.layout.toolbar_fragment;
public static int toolbar_frame = com.lorvirex.earthquake.R.layout.toolbar_frame;
public static int toolbar_screen = com.lorvirex.earthquake.R.layout.toolbar_screen;
public static int twoButtonsLayout = com.lorvirex.earthquake.R.layout.two_buttons_layout;
public static int weatherAlertEmpty = com.lorvirex.earthquake.R.layout.weather_alert_empty;
public static int weatherAlertHeader = com.lorvirex.earthquake.R.layout.weather_alert_header;
public static int weatherAlertItem = com.lorvirex.earthquake.R.layout.weather_alert_item;
}

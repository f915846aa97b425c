/*
 * Declares int identifiers for named colours as public static final fields. Most have constant
 * initializers. Eight are blank finals set in the static initializer at the end, so other classes
 * read them at run time rather than as compile-time constants. The static-block values fall inside
 * the inline sequence, and no two fields share a value.
 */
package app.resources.ids;

public final class ColorIds {
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060000;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f060001;
    public static final int abc_btn_colored_borderless_text_material = 0x7f060002;
    public static final int abc_btn_colored_text_material = 0x7f060003;
    public static final int abc_color_highlight_material = 0x7f060004;
    /**
     * This field and its _light pair take 0x7f060005 and 0x7f060006 in the static block. Those are
     * exactly the two values between the inline 0x7f060004 above and 0x7f060007 below. Because
     * they are blank finals, other classes cannot use them as switch case labels.
     */
    public static final int abc_decor_view_status_guard;
    public static final int abc_decor_view_status_guard_light;
    public static final int abc_hint_foreground_material_dark = 0x7f060007;
    public static final int abc_hint_foreground_material_light = 0x7f060008;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f060009;
    public static final int abc_primary_text_disable_only_material_light = 0x7f06000a;
    public static final int abc_primary_text_material_dark = 0x7f06000b;
    public static final int abc_primary_text_material_light = 0x7f06000c;
    public static final int abc_search_url_text = 0x7f06000d;
    public static final int abc_search_url_text_normal = 0x7f06000e;
    public static final int abc_search_url_text_pressed = 0x7f06000f;
    public static final int abc_search_url_text_selected = 0x7f060010;
    public static final int abc_secondary_text_material_dark = 0x7f060011;
    public static final int abc_secondary_text_material_light = 0x7f060012;
    /**
     * The six abc_tint_ fields receive 0x7f060013 through 0x7f060018 in the static block, directly
     * after abc_secondary_text_material_light at 0x7f060012.
     */
    public static final int abc_tint_btn_checkable;
    public static final int abc_tint_default;
    public static final int abc_tint_edittext;
    public static final int abc_tint_seek_thumb;
    public static final int abc_tint_spinner;
    public static final int abc_tint_switch_track;

    /**
     * From here on the values rise line by line, and each _dark/_light pair takes adjacent values
     * with dark first. For example, accent_material_dark is 0x7f060025 and accent_material_light
     * is 0x7f060026.
     */
    public static final int accent_material_dark = 0x7f060025;
    public static final int accent_material_light = 0x7f060026;
    public static final int background_floating_material_dark = 0x7f060029;
    public static final int background_floating_material_light = 0x7f06002a;
    public static final int background_material_dark = 0x7f06002b;
    public static final int background_material_light = 0x7f06002c;
    public static final int bright_foreground_disabled_material_dark = 0x7f06002e;
    public static final int bright_foreground_disabled_material_light = 0x7f06002f;
    public static final int bright_foreground_inverse_material_dark = 0x7f060030;
    public static final int bright_foreground_inverse_material_light = 0x7f060031;
    public static final int bright_foreground_material_dark = 0x7f060032;
    public static final int bright_foreground_material_light = 0x7f060033;
    public static final int button_material_dark = 0x7f060034;
    public static final int button_material_light = 0x7f060035;

    public static final int dim_foreground_disabled_material_dark = 0x7f060053;
    public static final int dim_foreground_disabled_material_light = 0x7f060054;
    public static final int dim_foreground_material_dark = 0x7f060055;
    public static final int dim_foreground_material_light = 0x7f060056;

    public static final int error_color_material_dark = 0x7f060058;
    public static final int error_color_material_light = 0x7f060059;
    public static final int foreground_material_dark = 0x7f06005a;
    public static final int foreground_material_light = 0x7f06005b;
    public static final int highlighted_text_material_dark = 0x7f06005c;
    public static final int highlighted_text_material_light = 0x7f06005d;

    /**
     * These are ordered by the text of their names, not by the trailing number. material_grey_50
     * (0x7f060067) comes after material_grey_300 (0x7f060066) and before material_grey_600
     * (0x7f060068).
     */
    public static final int material_blue_grey_800 = 0x7f060060;
    public static final int material_blue_grey_900 = 0x7f060061;
    public static final int material_blue_grey_950 = 0x7f060062;
    public static final int material_deep_teal_200 = 0x7f060063;
    public static final int material_deep_teal_500 = 0x7f060064;
    public static final int material_grey_100 = 0x7f060065;
    public static final int material_grey_300 = 0x7f060066;
    public static final int material_grey_50 = 0x7f060067;
    public static final int material_grey_600 = 0x7f060068;
    public static final int material_grey_800 = 0x7f060069;
    public static final int material_grey_850 = 0x7f06006a;
    public static final int material_grey_900 = 0x7f06006b;

    public static final int primary_dark_material_dark = 0x7f06008a;
    public static final int primary_dark_material_light = 0x7f06008b;
    public static final int primary_material_dark = 0x7f06008c;
    public static final int primary_material_light = 0x7f06008d;
    public static final int primary_text_default_material_dark = 0x7f06008e;
    public static final int primary_text_default_material_light = 0x7f06008f;
    public static final int primary_text_disabled_material_dark = 0x7f060090;
    public static final int primary_text_disabled_material_light = 0x7f060091;

    public static final int ripple_material_dark = 0x7f060094;
    public static final int ripple_material_light = 0x7f060095;
    public static final int secondary_text_default_material_dark = 0x7f060096;
    public static final int secondary_text_default_material_light = 0x7f060097;
    public static final int secondary_text_disabled_material_dark = 0x7f060098;
    public static final int secondary_text_disabled_material_light = 0x7f060099;
    public static final int switch_thumb_disabled_material_dark = 0x7f06009d;
    public static final int switch_thumb_disabled_material_light = 0x7f06009e;
    public static final int switch_thumb_material_dark = 0x7f06009f;
    public static final int switch_thumb_material_light = 0x7f0600a0;
    public static final int switch_thumb_normal_material_dark = 0x7f0600a1;
    public static final int switch_thumb_normal_material_light = 0x7f0600a2;
    public static final int tooltip_background_dark = 0x7f0600a3;
    public static final int tooltip_background_light = 0x7f0600a4;

    static {
        // Runs once, on first initialisation of ColorIds. Each of the eight blank finals must be
        // assigned exactly once here, or compilation fails.
        abc_decor_view_status_guard = 0x7f060005;
        abc_decor_view_status_guard_light = 0x7f060006;
        abc_tint_btn_checkable = 0x7f060013;
        abc_tint_default = 0x7f060014;
        abc_tint_edittext = 0x7f060015;
        abc_tint_seek_thumb = 0x7f060016;
        abc_tint_spinner = 0x7f060017;
        abc_tint_switch_track = 0x7f060018;
    }
}

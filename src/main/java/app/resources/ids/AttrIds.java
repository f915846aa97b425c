/*
 * Declares int identifiers for named attributes as public static final fields that other code
 * reads by name. Most fields get their value where they are declared, so they are compile-time
 * constants. The first forty are blank finals, assigned in the static initializer at the end of
 * the class, so other classes read them at run time instead. The values in the two groups
 * interleave, and across the whole class no two fields share a value.
 */
package app.resources.ids;

/**
 * Every member is a static int field, so the class holds no per-object state and callers use it
 * only through its field names.
 */
public final class AttrIds {
    /**
     * From here through toolbarStyle the fields have no initializer, so Java does not treat them
     * as constant variables. Other classes read them at run time once AttrIds has been
     * initialised, and they cannot be used as switch case labels or annotation values. Each one
     * must be assigned exactly once in the static block below, or compilation fails.
     */
    public static final int actionBarPopupTheme;
    /**
     * Receives 0x7f040005 in the static block. That is right after actionBarPopupTheme's
     * 0x7f040004 and just below the inline actionBarSplitStyle at 0x7f040006, so the two groups
     * share one numeric run instead of separate ranges.
     */
    public static final int actionBarSize;
    public static final int actionBarStyle;
    public static final int actionBarTabStyle;
    public static final int actionBarTabTextStyle;
    public static final int actionBarTheme;
    public static final int actionBarWidgetTheme;
    public static final int actionDropDownStyle;
    public static final int actionModePopupWindowStyle;
    public static final int actionModeStyle;
    public static final int actionOverflowButtonStyle;
    public static final int actionOverflowMenuStyle;
    /**
     * With alertDialogStyle (0x7f04002e) and alertDialogTheme (0x7f04002f), this field's
     * 0x7f04002d forms a run of three between the inline alertDialogButtonGroupStyle (0x7f04002c)
     * and allowStacking (0x7f040032).
     */
    public static final int alertDialogCenterButtons;
    public static final int alertDialogStyle;
    public static final int alertDialogTheme;
    public static final int autoCompleteTextViewStyle;
    public static final int buttonStyle;
    public static final int checkboxStyle;
    public static final int checkedTextViewStyle;
    /**
     * colorAccent through colorPrimary take 0x7f0400c1, c3, c4, c5, c6 and c8. The inline color
     * (c0), colorBackgroundFloating (c2), colorError (c7) and colorPrimaryDark (c9) hold the
     * values in between, so every value from c0 to c9 is already used.
     */
    public static final int colorAccent;
    public static final int colorButtonNormal;
    public static final int colorControlActivated;
    public static final int colorControlHighlight;
    public static final int colorControlNormal;
    public static final int colorPrimary;
    public static final int colorSwitchThumbNormal;
    public static final int dialogTheme;
    public static final int dropDownListViewStyle;
    public static final int editTextStyle;
    public static final int imageButtonStyle;
    public static final int listMenuViewStyle;
    public static final int panelMenuListTheme;
    public static final int radioButtonStyle;
    public static final int ratingBarStyle;
    public static final int searchViewStyle;
    public static final int seekBarStyle;
    public static final int spinnerStyle;
    public static final int textColorSearchUrl;
    public static final int toolbarNavigationButtonStyle;
    public static final int toolbarStyle;

    /**
     * From here to windowNoTitle each field has a constant initializer and is a compile-time
     * constant, so javac copies the number into every class that uses it. A value changed here
     * takes effect in those classes only after they are recompiled. Within this group the values
     * strictly increase from one line to the next, for example actionBarDivider 0x7f040002 and
     * then actionBarItemBackground 0x7f040003.
     */
    public static final int actionBarDivider = 0x7f040002;
    public static final int actionBarItemBackground = 0x7f040003;
    public static final int actionBarSplitStyle = 0x7f040006;
    public static final int actionBarTabBarStyle = 0x7f040008;
    public static final int actionButtonStyle = 0x7f04000d;
    public static final int actionLayout = 0x7f04000f;
    public static final int actionMenuTextAppearance = 0x7f040010;
    public static final int actionMenuTextColor = 0x7f040011;
    public static final int actionModeBackground = 0x7f040012;
    public static final int actionModeCloseButtonStyle = 0x7f040013;
    public static final int actionModeCloseContentDescription = 0x7f040014;
    public static final int actionModeCloseDrawable = 0x7f040015;
    public static final int actionModeCopyDrawable = 0x7f040016;
    public static final int actionModeCutDrawable = 0x7f040017;
    public static final int actionModeFindDrawable = 0x7f040018;
    public static final int actionModePasteDrawable = 0x7f040019;
    /**
     * Steps from 0x7f040019 straight to 0x7f04001b because 0x7f04001a is
     * actionModePopupWindowStyle's value, assigned in the static block.
     */
    public static final int actionModeSelectAllDrawable = 0x7f04001b;
    public static final int actionModeShareDrawable = 0x7f04001c;
    public static final int actionModeSplitBackground = 0x7f04001d;
    public static final int actionModeTheme = 0x7f04001f;
    public static final int actionModeWebSearchDrawable = 0x7f040020;
    public static final int actionProviderClass = 0x7f040023;
    public static final int actionViewClass = 0x7f040024;
    public static final int activityChooserViewStyle = 0x7f040025;
    public static final int alertDialogButtonGroupStyle = 0x7f04002c;
    public static final int allowStacking = 0x7f040032;
    public static final int alphabeticModifiers = 0x7f040034;
    public static final int arrowHeadLength = 0x7f04003b;
    public static final int arrowShaftLength = 0x7f04003c;
    public static final int autoSizeMaxTextSize = 0x7f040040;
    public static final int autoSizeMinTextSize = 0x7f040041;
    public static final int autoSizePresetSizes = 0x7f040042;
    public static final int autoSizeStepGranularity = 0x7f040043;
    public static final int autoSizeTextType = 0x7f040044;
    public static final int background = 0x7f040046;
    public static final int backgroundSplit = 0x7f040048;
    public static final int backgroundStacked = 0x7f040049;
    public static final int backgroundTint = 0x7f04004a;
    public static final int backgroundTintMode = 0x7f04004b;
    public static final int barLength = 0x7f04004c;
    public static final int borderlessButtonStyle = 0x7f04005a;
    public static final int buttonBarButtonStyle = 0x7f040069;
    public static final int buttonBarNegativeButtonStyle = 0x7f04006a;
    public static final int buttonBarNeutralButtonStyle = 0x7f04006b;
    public static final int buttonBarPositiveButtonStyle = 0x7f04006c;
    public static final int buttonBarStyle = 0x7f04006d;
    public static final int buttonCompat = 0x7f04006e;
    public static final int buttonGravity = 0x7f04006f;
    public static final int buttonIconDimen = 0x7f040070;
    public static final int buttonPanelSideLayout = 0x7f040071;
    /**
     * 0x7f040073, just below this field's value, is the one buttonStyle receives in the static
     * block.
     */
    public static final int buttonStyleSmall = 0x7f040074;
    public static final int buttonTint = 0x7f040075;
    public static final int buttonTintMode = 0x7f040076;
    public static final int checkMarkCompat = 0x7f040090;
    public static final int checkMarkTint = 0x7f040091;
    public static final int checkMarkTintMode = 0x7f040092;
    public static final int closeIcon = 0x7f0400b4;
    public static final int closeItemLayout = 0x7f0400bb;
    public static final int collapseContentDescription = 0x7f0400bc;
    public static final int collapseIcon = 0x7f0400bd;
    public static final int color = 0x7f0400c0;
    public static final int colorBackgroundFloating = 0x7f0400c2;
    public static final int colorError = 0x7f0400c7;
    public static final int colorPrimaryDark = 0x7f0400c9;
    public static final int commitIcon = 0x7f0400cd;
    public static final int contentDescription = 0x7f0400d6;
    public static final int contentInsetEnd = 0x7f0400d7;
    public static final int contentInsetEndWithActions = 0x7f0400d8;
    public static final int contentInsetLeft = 0x7f0400d9;
    public static final int contentInsetRight = 0x7f0400da;
    public static final int contentInsetStart = 0x7f0400db;
    public static final int contentInsetStartWithNavigation = 0x7f0400dc;
    public static final int controlBackground = 0x7f0400e4;
    public static final int customNavigationLayout = 0x7f0400f4;
    public static final int defaultQueryHint = 0x7f0400f9;
    public static final int dialogCornerRadius = 0x7f0400fe;
    public static final int dialogPreferredPadding = 0x7f0400ff;
    public static final int displayOptions = 0x7f040101;
    public static final int divider = 0x7f040102;
    public static final int dividerHorizontal = 0x7f040106;
    public static final int dividerPadding = 0x7f040107;
    public static final int dividerVertical = 0x7f040108;
    public static final int drawableBottomCompat = 0x7f04010d;
    public static final int drawableEndCompat = 0x7f04010e;
    public static final int drawableLeftCompat = 0x7f04010f;
    public static final int drawableRightCompat = 0x7f040110;
    public static final int drawableSize = 0x7f040111;
    public static final int drawableStartCompat = 0x7f040112;
    public static final int drawableTint = 0x7f040113;
    public static final int drawableTintMode = 0x7f040114;
    public static final int drawableTopCompat = 0x7f040115;
    public static final int drawerArrowStyle = 0x7f040116;
    /**
     * The lowercase "dropdown" here and the "dropDown" in dropDownListViewStyle name two separate
     * fields. That one takes 0x7f040117 in the static block, directly below this value.
     */
    public static final int dropdownListPreferredItemHeight = 0x7f040118;
    public static final int editTextBackground = 0x7f04011a;
    public static final int editTextColor = 0x7f04011b;
    public static final int elevation = 0x7f04011d;
    public static final int emojiCompatEnabled = 0x7f04011e;
    public static final int expandActivityOverflowButtonDrawable = 0x7f040123;
    public static final int firstBaselineToTopHeight = 0x7f040137;
    public static final int fontFamily = 0x7f04014f;
    public static final int fontVariationSettings = 0x7f040158;
    public static final int gapBetweenBars = 0x7f04015c;
    public static final int goIcon = 0x7f04015d;
    public static final int height = 0x7f040160;
    public static final int hideOnContentScroll = 0x7f040165;
    public static final int homeAsUpIndicator = 0x7f04016a;
    public static final int homeLayout = 0x7f04016b;
    public static final int icon = 0x7f04016d;
    public static final int iconTint = 0x7f040173;
    public static final int iconTintMode = 0x7f040174;
    public static final int iconifiedByDefault = 0x7f040175;
    /**
     * imageButtonStyle's static-block value 0x7f04017a lies between iconifiedByDefault
     * (0x7f040175) and this field.
     */
    public static final int indeterminateProgressStyle = 0x7f04017f;
    public static final int initialActivityCount = 0x7f040180;
    public static final int isLightTheme = 0x7f040182;
    public static final int itemPadding = 0x7f040189;
    public static final int lastBaselineToBottomHeight = 0x7f040194;
    public static final int layout = 0x7f040199;
    public static final int lineHeight = 0x7f0401ed;
    public static final int listChoiceBackgroundIndicator = 0x7f0401ef;
    public static final int listChoiceIndicatorMultipleAnimated = 0x7f0401f0;
    public static final int listChoiceIndicatorSingleAnimated = 0x7f0401f1;
    public static final int listDividerAlertDialog = 0x7f0401f2;
    public static final int listItemLayout = 0x7f0401f3;
    public static final int listLayout = 0x7f0401f4;
    /**
     * 0x7f0401f5, between listLayout and this field, is listMenuViewStyle's value from the static
     * block.
     */
    public static final int listPopupWindowStyle = 0x7f0401f6;
    public static final int listPreferredItemHeight = 0x7f0401f7;
    public static final int listPreferredItemHeightLarge = 0x7f0401f8;
    public static final int listPreferredItemHeightSmall = 0x7f0401f9;
    public static final int listPreferredItemPaddingEnd = 0x7f0401fa;
    public static final int listPreferredItemPaddingLeft = 0x7f0401fb;
    public static final int listPreferredItemPaddingRight = 0x7f0401fc;
    public static final int listPreferredItemPaddingStart = 0x7f0401fd;
    public static final int logo = 0x7f0401ff;
    public static final int logoDescription = 0x7f040200;
    public static final int maxButtonHeight = 0x7f040208;
    public static final int measureWithLargestChild = 0x7f04020e;
    public static final int menu = 0x7f04020f;
    public static final int multiChoiceItemLayout = 0x7f04022a;
    public static final int navigationContentDescription = 0x7f04022b;
    public static final int navigationIcon = 0x7f04022c;
    public static final int navigationMode = 0x7f04022d;
    public static final int numericModifiers = 0x7f040231;
    public static final int overlapAnchor = 0x7f040239;
    public static final int paddingBottomNoButtons = 0x7f04023b;
    public static final int paddingEnd = 0x7f04023c;
    public static final int paddingStart = 0x7f04023d;
    public static final int paddingTopNoTitle = 0x7f04023e;
    public static final int panelBackground = 0x7f04023f;
    /**
     * panelMenuListTheme takes 0x7f040240 in the static block, one below this field.
     */
    public static final int panelMenuListWidth = 0x7f040241;
    public static final int popupMenuStyle = 0x7f040251;
    public static final int popupTheme = 0x7f040252;
    public static final int popupWindowStyle = 0x7f040253;
    public static final int preserveIconSpacing = 0x7f040254;
    public static final int progressBarPadding = 0x7f040256;
    public static final int progressBarStyle = 0x7f040257;
    public static final int queryBackground = 0x7f04025b;
    public static final int queryHint = 0x7f04025c;
    /**
     * radioButtonStyle (0x7f04025e) and ratingBarStyle (0x7f04025f) fill the two values just
     * below. The Indicator and Small variants then continue at 0x7f040260 and 0x7f040261.
     */
    public static final int ratingBarStyleIndicator = 0x7f040260;
    public static final int ratingBarStyleSmall = 0x7f040261;
    public static final int searchHintIcon = 0x7f040275;
    public static final int searchIcon = 0x7f040276;
    /**
     * searchViewStyle and seekBarStyle take 0x7f040277 and 0x7f040278 in the static block, between
     * searchIcon and this field.
     */
    public static final int selectableItemBackground = 0x7f040279;
    public static final int selectableItemBackgroundBorderless = 0x7f04027a;
    public static final int showAsAction = 0x7f04027d;
    public static final int showDividers = 0x7f040281;
    public static final int showText = 0x7f040284;
    public static final int showTitle = 0x7f040285;
    public static final int singleChoiceItemLayout = 0x7f040286;
    public static final int spinBars = 0x7f04028d;
    public static final int spinnerDropDownItemStyle = 0x7f04028e;
    /**
     * spinnerStyle's static value 0x7f04028f sits between spinnerDropDownItemStyle (0x7f04028e)
     * and this field.
     */
    public static final int splitTrack = 0x7f040290;
    public static final int srcCompat = 0x7f040296;
    public static final int state_above_anchor = 0x7f040299;
    public static final int subMenuArrow = 0x7f0402a2;
    public static final int submitBackground = 0x7f0402a3;
    public static final int subtitle = 0x7f0402a4;
    public static final int subtitleTextAppearance = 0x7f0402a5;
    public static final int subtitleTextColor = 0x7f0402a6;
    public static final int subtitleTextStyle = 0x7f0402a7;
    public static final int suggestionRowLayout = 0x7f0402a8;
    public static final int switchMinWidth = 0x7f0402a9;
    public static final int switchPadding = 0x7f0402aa;
    public static final int switchStyle = 0x7f0402ab;
    public static final int switchTextAppearance = 0x7f0402ac;
    public static final int textAllCaps = 0x7f0402cb;
    public static final int textAppearanceLargePopupMenu = 0x7f0402d6;
    public static final int textAppearanceListItem = 0x7f0402d7;
    public static final int textAppearanceListItemSecondary = 0x7f0402d8;
    public static final int textAppearanceListItemSmall = 0x7f0402d9;
    public static final int textAppearancePopupMenuHeader = 0x7f0402db;
    public static final int textAppearanceSearchResultSubtitle = 0x7f0402dc;
    public static final int textAppearanceSearchResultTitle = 0x7f0402dd;
    public static final int textAppearanceSmallPopupMenu = 0x7f0402de;
    public static final int textColorAlertDialogListItem = 0x7f0402e6;
    /**
     * textColorSearchUrl takes 0x7f0402e7 in the static block, just after
     * textColorAlertDialogListItem's 0x7f0402e6.
     */
    public static final int textLocale = 0x7f0402eb;
    public static final int theme = 0x7f0402f5;
    public static final int thickness = 0x7f0402f6;
    public static final int thumbTextPadding = 0x7f0402f7;
    public static final int thumbTint = 0x7f0402f8;
    public static final int thumbTintMode = 0x7f0402f9;
    public static final int tickMark = 0x7f0402fa;
    public static final int tickMarkTint = 0x7f0402fb;
    public static final int tickMarkTintMode = 0x7f0402fc;
    public static final int tint = 0x7f0402fd;
    public static final int tintMode = 0x7f0402fe;
    public static final int title = 0x7f0402ff;
    public static final int titleMargin = 0x7f040301;
    public static final int titleMarginBottom = 0x7f040302;
    public static final int titleMarginEnd = 0x7f040303;
    public static final int titleMarginStart = 0x7f040304;
    public static final int titleMarginTop = 0x7f040305;
    public static final int titleMargins = 0x7f040306;
    public static final int titleTextAppearance = 0x7f040307;
    public static final int titleTextColor = 0x7f040308;
    public static final int titleTextStyle = 0x7f040309;
    /**
     * toolbarNavigationButtonStyle (0x7f04030b) and toolbarStyle (0x7f04030c) come from the static
     * block and sit directly below this value.
     */
    public static final int tooltipForegroundColor = 0x7f04030d;
    public static final int tooltipFrameBackground = 0x7f04030e;
    public static final int tooltipText = 0x7f04030f;
    public static final int track = 0x7f040313;
    public static final int trackTint = 0x7f040314;
    public static final int trackTintMode = 0x7f040315;
    public static final int viewInflaterClass = 0x7f04032a;
    public static final int voiceIcon = 0x7f040330;
    public static final int windowActionBar = 0x7f040338;
    public static final int windowActionBarOverlay = 0x7f040339;
    public static final int windowActionModeOverlay = 0x7f04033a;
    public static final int windowFixedHeightMajor = 0x7f04033b;
    public static final int windowFixedHeightMinor = 0x7f04033c;
    public static final int windowFixedWidthMajor = 0x7f04033d;
    public static final int windowFixedWidthMinor = 0x7f04033e;
    public static final int windowMinWidthMajor = 0x7f04033f;
    public static final int windowMinWidthMinor = 0x7f040340;
    /**
     * This is the highest value in the class. Every identifier here, inline or set in the static
     * block, lies between 0x7f040002 and 0x7f040341.
     */
    public static final int windowNoTitle = 0x7f040341;

    static {
        // Runs once, when AttrIds is first initialised and before another class can read any of
        // the blank finals. The order of the assignments does not matter, as long as each of the
        // forty fields is set exactly once. Within the block, too, the values strictly increase
        // line by line. If a field moves to the inline group, move its value with it and delete
        // its line here; otherwise the field is either left unassigned or assigned twice.
        actionBarPopupTheme = 0x7f040004;
        actionBarSize = 0x7f040005;
        actionBarStyle = 0x7f040007;
        actionBarTabStyle = 0x7f040009;
        actionBarTabTextStyle = 0x7f04000a;
        actionBarTheme = 0x7f04000b;
        actionBarWidgetTheme = 0x7f04000c;
        actionDropDownStyle = 0x7f04000e;
        actionModePopupWindowStyle = 0x7f04001a;
        actionModeStyle = 0x7f04001e;
        actionOverflowButtonStyle = 0x7f040021;
        actionOverflowMenuStyle = 0x7f040022;
        alertDialogCenterButtons = 0x7f04002d;
        alertDialogStyle = 0x7f04002e;
        alertDialogTheme = 0x7f04002f;
        autoCompleteTextViewStyle = 0x7f04003f;
        buttonStyle = 0x7f040073;
        checkboxStyle = 0x7f040093;
        checkedTextViewStyle = 0x7f040098;
        colorAccent = 0x7f0400c1;
        colorButtonNormal = 0x7f0400c3;
        colorControlActivated = 0x7f0400c4;
        colorControlHighlight = 0x7f0400c5;
        colorControlNormal = 0x7f0400c6;
        colorPrimary = 0x7f0400c8;
        colorSwitchThumbNormal = 0x7f0400cc;
        dialogTheme = 0x7f040100;
        dropDownListViewStyle = 0x7f040117;
        editTextStyle = 0x7f04011c;
        imageButtonStyle = 0x7f04017a;
        listMenuViewStyle = 0x7f0401f5;
        panelMenuListTheme = 0x7f040240;
        radioButtonStyle = 0x7f04025e;
        ratingBarStyle = 0x7f04025f;
        searchViewStyle = 0x7f040277;
        seekBarStyle = 0x7f040278;
        spinnerStyle = 0x7f04028f;
        textColorSearchUrl = 0x7f0402e7;
        toolbarNavigationButtonStyle = 0x7f04030b;
        toolbarStyle = 0x7f04030c;
    }
}

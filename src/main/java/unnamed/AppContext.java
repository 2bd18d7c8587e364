/*
 * Builds the application's style sheet in static initialisers and holds the shared display state.
 * Each style is made through style(), which registers it by name in a private table.
 * resolveAttributes later finds a screen's style in that table by the screen's name, and
 * resetDisplay walks the same table so that each registered style releases its layer caches. Many
 * public fields are aliases that point at the same AttributeSet object as another field, so a
 * change through one shows through all of them, and only the original name is in the table. Images
 * are loaded through one ResourceLoader built over the public resources table.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The application's shared state and style sheet: the display, the screen being shown, the loaded
 * images and one style per role.
 */
public class AppContext {

    /**
     * Named styles, by name.
     */
    private static final Hashtable styles = new Hashtable();

    /**
     * Loaded images kept for reuse, by path.
     */
    public static final Hashtable resources = new Hashtable();

    /**
     * Declared after resources so that the table already exists when it is passed here: static
     * fields initialise in textual order, and moving this line above resources would hand the
     * loader null.
     */
    private static final ResourceLoader loader = new ResourceLoader("", resources);

    /**
     * Never assigned in this class, so both stay null until other code sets them.
     */
    public static AbstractScreen currentScreen;

    public static Display display;

    /**
     * A single instance made at class load and shared through this field.
     */
    public static final MenuCommand okCommand = new MenuCommand("OK", Command.OK, 0);

    /**
     * The fonts are objects made at class initialisation, so they must stay above the first style
     * that uses them; a style built before them would store a null font, which AttributeSet reads
     * as the default font.
     */
    static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    static final Font LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /**
     * The colours are compile-time constants in 0xRRGGBB form and are inlined where used, so
     * unlike the fonts their place in the file does not matter.
     */
    static final int BLACK = 0x000000;

    static final int WHITE = 0xFFFFFF;

    static final int GREY = 0x666666;

    static final int DARK = 0x222222;

    /**
     * Section colours.
     */
    static final int NEWS = 0xC8102E;

    static final int FINANCE = 0x00704A;

    static final int SPORT = 0x0057B8;

    static final int OTHER = 0x7B2D8E;

    static final int WOMEN = 0xD6336C;

    static final int MOTORING = 0xE06000;

    /**
     * Like the fonts, ZERO and ROW must be declared above the first style that uses them; an
     * earlier use would store null, which AttributeSet resolves as no padding. The same instance
     * is handed to every style that pads with it.
     */
    private static final DimensionSource ZERO = new DimensionSource(0);

    private static final DimensionSource ROW = new DimensionSource(3);

    // Softkey bar, options menu and plain alerts: white bold labels on dark grey, the alert
    // text white (297)
    public static final AttributeSet defaultAttributes = style("default", WHITE, BOLD, 0)
            .set(16, new Integer(DARK)).set(297, style("plainAlertText", WHITE, null, 0))
            .layers(new ImageItem(DARK, null, 0, 0, 0), null);

    /**
     * Padded by ROW across and 2 up and down, with no background or border of its own.
     */
    public static final AttributeSet commandAttributes = style("command", WHITE, null, 0)
            .pad(ROW, new DimensionSource(2), null);

    public static final AttributeSet defaultTextStyle = style("text", BLACK, BOLD, 0);

    /**
     * Differs from the text style only in its flags, 3, which centre it.
     */
    public static final AttributeSet titleTextStyle = style("title", BLACK, BOLD, 3);

    // Screens
    public static final AttributeSet formStyle = style("form", BLACK, null, 0);

    /**
     * FORM_STYLE, LIST_STYLE, mobiFormStyle and cameraStyle are the formStyle object itself, not
     * copies: setting an attribute through any of them changes every user of the form style.
     */
    public static final AttributeSet FORM_STYLE = formStyle;

    public static final AttributeSet LIST_STYLE = formStyle;

    public static final AttributeSet mobiFormStyle = formStyle;

    public static final AttributeSet cameraStyle = formStyle;

    // The main menu, over the logo at the bottom
    public static final AttributeSet mainFormStyle = style("main", BLACK, null, 0).layers(
            new ImageItem(WHITE, "/app_logo.png", Graphics.HCENTER | Graphics.BOTTOM, 0, -4), null);

    // The splash, its items centred on a white to red gradient
    public static final AttributeSet splashStyle = style("splash", BLACK, BOLD, 0x33).layers(
            new GradientItem(WHITE, NEWS, Graphics.SOLID, ZERO, ZERO), null);

    // Alerts: a box over the dimmed screen (116), a translucent gradient in a rounded border, its
    // height following the text (0x1000), the text style under 297
    public static final AttributeSet alertStyle = style("alert", WHITE, null, 0x1033)
            .set(116, Boolean.TRUE)
            .set(297, style("alertText", WHITE, null, 3).pad(ROW, ROW, null))
            .layers(new TranslucentOverlay(new ColorOverlay(0xFF000000), BLACK,
                    new GradientItem(0x3A6EA5, 0x10243F, Graphics.SOLID, ZERO, ZERO), 0xD0),
                    new RoundedCorners(0xFF3A6EA5, 0xFF0B1A2E, 4, 4, 4, 4))
            .pad(new DimensionSource(8, true), new DimensionSource(12), null);

    /**
     * Both names refer to the alert style itself; only "alert" is in the table, so
     * resolveAttributes finds it only for a screen with that name.
     */
    public static final AttributeSet alertAttributes = alertStyle;

    public static final AttributeSet DEFAULT_STYLE = alertStyle;

    // Section screens (the softkey bar in the section colour) and their feed rows
    public static final AttributeSet newsStyle = section("news", NEWS);

    /**
     * Each section style is registered under its own name, so a screen named, for example, "sport"
     * resolves to sportStyle.
     */
    public static final AttributeSet financeStyle = section("finance", FINANCE);

    public static final AttributeSet sportStyle = section("sport", SPORT);

    public static final AttributeSet otherStyle = section("other", OTHER);

    public static final AttributeSet womenStyle = section("women", WOMEN);

    public static final AttributeSet motoringStyle = section("motoring", MOTORING);

    /**
     * The entry styles are the section style objects themselves, so a feed row and its screen
     * share one style.
     */
    public static final AttributeSet newsEntryStyle = newsStyle;

    public static final AttributeSet financeEntryStyle = financeStyle;

    public static final AttributeSet sportEntryStyle = sportStyle;

    public static final AttributeSet otherEntryStyle = otherStyle;

    public static final AttributeSet womenEntryStyle = womenStyle;

    public static final AttributeSet motoringEntryStyle = motoringStyle;

    // "More" rows of the feeds, centred, bold in the section colour
    public static final AttributeSet newsLoadMoreStyle = style("newsMore", NEWS, BOLD, 3);

    public static final AttributeSet financeLoadMoreStyle = style("financeMore", FINANCE, BOLD, 3);

    public static final AttributeSet sportLoadMoreStyle = style("sportMore", SPORT, BOLD, 3);

    public static final AttributeSet otherLoadMoreStyle = style("otherMore", OTHER, BOLD, 3);

    public static final AttributeSet womenLoadMoreStyle = style("womenMore", WOMEN, BOLD, 3);

    public static final AttributeSet motoringLoadMoreStyle = style("motoringMore", MOTORING, BOLD, 3);

    // Ads of each section, centred
    public static final AttributeSet sectionN = style("adNews", NEWS, SMALL, 3);

    public static final AttributeSet sectionF = style("adFinance", FINANCE, SMALL, 3);

    public static final AttributeSet sectionS = style("adSport", SPORT, SMALL, 3);

    public static final AttributeSet sectionO = style("adOther", OTHER, SMALL, 3);

    public static final AttributeSet sectionW = style("adWomen", WOMEN, SMALL, 3);

    public static final AttributeSet sectionC = style("adMotoring", MOTORING, SMALL, 3);

    // Menu rows: the icon left (7 = 0) beside the text (272)
    public static final AttributeSet menuItemStyle = menuRow("menuItem", BLACK);

    public static final AttributeSet ITEM_STYLE = menuItemStyle;

    public static final AttributeSet serviceItemStyle = menuRow("serviceItem", DARK);

    public static final AttributeSet sportItemStyle = menuRow("sportItem", SPORT);

    public static final AttributeSet entertainmentItemStyle = menuRow("otherItem", OTHER);

    public static final AttributeSet womenItemStyle = menuRow("womenItem", WOMEN);

    public static final AttributeSet financeItemStyle = menuRow("financeItem", FINANCE);

    public static final AttributeSet motoringItemStyle = menuRow("motoringItem", MOTORING);

    // Items
    public static final AttributeSet listStyle = style("list", BLACK, null, 0);

    /**
     * The same object as listStyle.
     */
    public static final AttributeSet feedAttributes = listStyle;

    public static final AttributeSet imageStyle = style("image", BLACK, null, 3);

    public static final AttributeSet placeholderStyle = style("placeholder", GREY, null, 3);

    public static final AttributeSet loadingStyle = style("loading", NEWS, null, 3);

    public static final AttributeSet loadingMoreStyle = style("loadingMore", GREY, SMALL, 3);

    public static final AttributeSet errorAttributes = style("error", NEWS, null, 3);

    public static final AttributeSet promptStyle = style("prompt", BLACK, null, 3).pad(ROW, ROW, null);

    public static final AttributeSet headingStyle = style("heading", NEWS, BOLD, 0).pad(ROW, ROW, null);

    public static final AttributeSet bodyStyle = style("body", BLACK, null, 0).pad(ROW, ROW, null);

    public static final AttributeSet servicesTitleStyle = style("servicesTitle", BLACK, LARGE, 3);

    public static final AttributeSet articleTitleStyle = style("articleTitle", BLACK, LARGE, 0)
            .pad(ROW, ROW, null);

    /**
     * Padded by ZERO vertically, unlike the other article styles, which take ROW on both axes.
     */
    public static final AttributeSet articleDateStyle = style("articleDate", GREY, SMALL, 0)
            .pad(ROW, ZERO, null);

    public static final AttributeSet articleBodyStyle = style("articleBody", BLACK, null, 0)
            .pad(ROW, ROW, null);

    public static final AttributeSet articleCaptionStyle = style("articleCaption", GREY, SMALL, 0)
            .pad(ROW, ROW, null);

    /**
     * Creates a style and keeps it under its name.
     */
    private static AttributeSet style(String name, int color, Font font, int flags) {
        // Every style built here passes through this method, so each one is in the table for
        // resolveAttributes and resetDisplay. A second style under an existing name would replace
        // the first in the table, leaving the first unreachable by name and never detached.
        AttributeSet attributes = new AttributeSet(name, color, font, flags);
        styles.put(name, attributes);
        return attributes;
    }

    private static AttributeSet section(String name, int color) {
        // The label colour is always black and there is no font and no flags; the section colour
        // goes only under attribute 16.
        return style(name, BLACK, null, 0).set(16, new Integer(color));
    }

    private static AttributeSet menuRow(String name, int color) {
        // The row colour becomes the label colour; every menu row is bold and padded by ROW on
        // both axes.
        return style(name, color, BOLD, 0).set(7, new Integer(0)).set(272, Boolean.TRUE)
                .pad(ROW, ROW, null);
    }

    /**
     * Returns the style named as the screen's name, or the form style.
     */
    public static AttributeSet resolveAttributes(AbstractScreen screen) {
        // A null name skips the lookup, because Hashtable.get throws NullPointerException on a
        // null key.
        Object attributes = screen.screenName == null ? null : styles.get(screen.screenName);
        // An unregistered name also falls back: a screen named "tabs", which no style here is
        // registered under, gets formStyle.
        return attributes == null ? formStyle : (AttributeSet) attributes;
    }

    /**
     * Loads an image from the resources, kept for reuse when cache is set.
     */
    public static Image loadImage(String path, Object owner, boolean cache) throws IOException {
        // The cache flag goes straight to the loader, which was built over the resources table.
        return loader.loadImage(path, cache);
    }

    /**
     * Drops the kept images and the images and pixels that the styles' layers hold.
     */
    public static void resetDisplay() {
        resources.clear();
        // Walks the table rather than the fields, so an alias is detached once through its
        // registered style. The nested plainAlertText and alertText styles, also registered by
        // style(), are detached as well.
        for (Enumeration e = styles.elements(); e.hasMoreElements();) {
            ((AttributeSet) e.nextElement()).detach();
        }
    }
}

/*
 * Builds a fixed set of Compose ImageVector icons from SVG-style path strings once, while the
 * class initializes. Every public static field and every static block calls buildIcon, which walks
 * its PathSpec arguments in order and adds one path per spec to a single builder: LabeledFlag
 * gives a white fill, LabeledLong a fill in its own color, and LabeledFloat a white stroke with no
 * fill. Static initializers run top to bottom, so icons build in file order, and an exception from
 * any call fails initialization of the whole class. Callers read the fields directly or through
 * getBackIcon.
 */
package app.icons;

import app.icons.LabeledFlag;
import app.icons.LabeledFloat;
import app.icons.LabeledLong;
import app.icons.PathSpec;

import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.VectorKt;

/**
 * Declared abstract and holding only static members, so it is never instantiated; its icons live
 * in static final fields shared by all callers.
 */
public abstract class IconCatalog {

    /**
     * A viewport of 24 equals the default size of 24, so path coordinates map one to one; the
     * single path uses fill type 0.
     */
    public static final ImageVector homeIcon = buildIcon(
            "Home", 24f,
            new LabeledFlag("M12 3.2 3.5 10v10.25c0 .69.56 1.25 1.25 1.25h5.5v-6.5h3.5v6.5h5.5c.69 0 1.25-.56 1.25-1.25V10L12 3.2Zm0 1.92 7 5.6v9.53h-4v-6.5H9v6.5H5v-9.53l7-5.6Z", false)
    );

    /**
     * Viewport 20 is drawn at the default size 24, so every coordinate scales by 24 / 20 = 1.2;
     * the true flag picks the even-odd fill type 1.
     */
    public static final ImageVector searchIcon = buildIcon(
            "Search", 20f,
            new LabeledFlag("M4 9a5 5 0 1110 0A5 5 0 014 9zm5-7a7 7 0 104.2 12.6.999.999 0 00.093.107l3 3a1 1 0 001.414-1.414l-3-3a.999.999 0 00-.107-.093A7 7 0 009 2z", true)
    );

    /**
     * Three filled paths are added in the listed order and later paths paint over earlier ones;
     * only the last passes true, so only it uses fill type 1.
     */
    public static final ImageVector libraryIcon = buildIcon(
            "Library", 24f,
            new LabeledFlag("M8.50989 2.00001H15.49C15.7225 1.99995 15.9007 1.99991 16.0565 2.01515C17.1643 2.12352 18.0711 2.78958 18.4556 3.68678H5.54428C5.92879 2.78958 6.83555 2.12352 7.94337 2.01515C8.09917 1.99991 8.27741 1.99995 8.50989 2.00001Z", false),
            new LabeledFlag("M6.31052 4.72312C4.91989 4.72312 3.77963 5.56287 3.3991 6.67691C3.39117 6.70013 3.38356 6.72348 3.37629 6.74693C3.77444 6.62636 4.18881 6.54759 4.60827 6.49382C5.68865 6.35531 7.05399 6.35538 8.64002 6.35547L8.75846 6.35547L15.5321 6.35547C17.1181 6.35538 18.4835 6.35531 19.5639 6.49382C19.9833 6.54759 20.3977 6.62636 20.7958 6.74693C20.7886 6.72348 20.781 6.70013 20.773 6.67691C20.3925 5.56287 19.2522 4.72312 17.8616 4.72312H6.31052Z", false),
            new LabeledFlag("M8.67239 7.54204H15.3276C18.7024 7.54204 20.3898 7.54204 21.3377 8.52887C22.2855 9.5157 22.0625 11.0403 21.6165 14.0896L21.1935 16.9811C20.8437 19.3724 20.6689 20.568 19.7717 21.284C18.8745 22 17.5512 22 14.9046 22H9.09536C6.44881 22 5.12553 22 4.22834 21.284C3.33115 20.568 3.15626 19.3724 2.80648 16.9811L2.38351 14.0896C1.93748 11.0403 1.71447 9.5157 2.66232 8.52887C3.61017 7.54204 5.29758 7.54204 8.67239 7.54204ZM8 18.0001C8 17.5859 8.3731 17.2501 8.83333 17.2501H15.1667C15.6269 17.2501 16 17.5859 16 18.0001C16 18.4144 15.6269 18.7502 15.1667 18.7502H8.83333C8.3731 18.7502 8 18.4144 8 18.0001Z", true)
    );

    /**
     * The even-odd flag is set, so any area enclosed an even number of times by this path's
     * subpaths stays unpainted instead of filled.
     */
    public static final ImageVector settingsIcon = buildIcon(
            "Settings", 24f,
            new LabeledFlag("M14.2788 2.15224C13.9085 2 13.439 2 12.5 2C11.561 2 11.0915 2 10.7212 2.15224C10.2274 2.35523 9.83509 2.74458 9.63056 3.23463C9.53719 3.45834 9.50065 3.7185 9.48635 4.09799C9.46534 4.65568 9.17716 5.17189 8.69017 5.45093C8.20318 5.72996 7.60864 5.71954 7.11149 5.45876C6.77318 5.2813 6.52789 5.18262 6.28599 5.15102C5.75609 5.08178 5.22018 5.22429 4.79616 5.5472C4.47814 5.78938 4.24339 6.1929 3.7739 6.99993C3.30441 7.80697 3.06967 8.21048 3.01735 8.60491C2.94758 9.1308 3.09118 9.66266 3.41655 10.0835C3.56506 10.2756 3.77377 10.437 4.0977 10.639C4.57391 10.936 4.88032 11.4419 4.88029 12C4.88026 12.5581 4.57386 13.0639 4.0977 13.3608C3.77372 13.5629 3.56497 13.7244 3.41645 13.9165C3.09108 14.3373 2.94749 14.8691 3.01725 15.395C3.06957 15.7894 3.30432 16.193 3.7738 17C4.24329 17.807 4.47804 18.2106 4.79606 18.4527C5.22008 18.7756 5.75599 18.9181 6.28589 18.8489C6.52778 18.8173 6.77305 18.7186 7.11133 18.5412C7.60852 18.2804 8.2031 18.27 8.69012 18.549C9.17714 18.8281 9.46533 19.3443 9.48635 19.9021C9.50065 20.2815 9.53719 20.5417 9.63056 20.7654C9.83509 21.2554 10.2274 21.6448 10.7212 21.8478C11.0915 22 11.561 22 12.5 22C13.439 22 13.9085 22 14.2788 21.8478C14.7726 21.6448 15.1649 21.2554 15.3694 20.7654C15.4628 20.5417 15.4994 20.2815 15.5137 19.902C15.5347 19.3443 15.8228 18.8281 16.3098 18.549C16.7968 18.2699 17.3914 18.2804 17.8886 18.5412C18.2269 18.7186 18.4721 18.8172 18.714 18.8488C19.2439 18.9181 19.7798 18.7756 20.2038 18.4527C20.5219 18.2105 20.7566 17.807 21.2261 16.9999C21.6956 16.1929 21.9303 15.7894 21.9827 15.395C22.0524 14.8691 21.9088 14.3372 21.5835 13.9164C21.4349 13.7243 21.2262 13.5628 20.9022 13.3608C20.4261 13.0639 20.1197 12.558 20.1197 11.9999C20.1197 11.4418 20.4261 10.9361 20.9022 10.6392C21.2263 10.4371 21.435 10.2757 21.5836 10.0835C21.9089 9.66273 22.0525 9.13087 21.9828 8.60497C21.9304 8.21055 21.6957 7.80703 21.2262 7C20.7567 6.19297 20.522 5.78945 20.2039 5.54727C19.7799 5.22436 19.244 5.08185 18.7141 5.15109C18.4722 5.18269 18.2269 5.28136 17.8887 5.4588C17.3915 5.71959 16.7969 5.73002 16.3099 5.45096C15.8229 5.17191 15.5347 4.65566 15.5136 4.09794C15.4993 3.71848 15.4628 3.45833 15.3694 3.23463C15.1649 2.74458 14.7726 2.35523 14.2788 2.15224ZM12.5 15C14.1695 15 15.5228 13.6569 15.5228 12C15.5228 10.3431 14.1695 9 12.5 9C10.8305 9 9.47716 10.3431 9.47716 12C9.47716 13.6569 10.8305 15 12.5 15Z", true)
    );

    // Built but not kept
    static {
        // The returned vector is discarded, but the call still runs during class initialization,
        // so a failing spec here would also fail the class.
        buildIcon(
                "Person", 24f,
                new LabeledFlag("M12 12a4.5 4.5 0 1 0 0-9 4.5 4.5 0 0 0 0 9Zm0 2c-4.4 0-8 2.5-8 5.6 0 .8.6 1.4 1.4 1.4h13.2c.8 0 1.4-.6 1.4-1.4 0-3.1-3.6-5.6-8-5.6Z", false)
        );
    }

    /**
     * A LabeledFloat makes this a stroke-only icon: no fill and a white stroke 1.8 viewport units
     * wide, which at viewport 24 is also 1.8 at the default size.
     */
    public static final ImageVector togetherIcon = buildIcon(
            "Together", 24f,
            new LabeledFloat("M9 11a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7zM2.5 20c0-3.3 2.9-6 6.5-6s6.5 2.7 6.5 6M16 4.3a3.5 3.5 0 0 1 0 6.4M18 14.3c2.1.8 3.5 2.9 3.5 5.7", 1.8f)
    );

    static {
        buildIcon(
                "Share", 24f,
                new LabeledFloat("M12 3v12M7.5 7.5 12 3l4.5 4.5M8 10.5H6.5a1.5 1.5 0 0 0-1.5 1.5v7a1.5 1.5 0 0 0 1.5 1.5h11a1.5 1.5 0 0 0 1.5-1.5v-7a1.5 1.5 0 0 0-1.5-1.5H16", 1.8f)
        );
    }

    /**
     * The one-argument LabeledFlag leaves the even-odd flag to that constructor, and buildIcon
     * maps whatever it holds to fill type 1 or 0.
     */
    public static final ImageVector playIcon = buildIcon(
            "Play", 24f,
            new LabeledFlag("M21.4086 9.35258C23.5305 10.5065 23.5305 13.4935 21.4086 14.6474L8.59662 21.6145C6.53435 22.736 4 21.2763 4 18.9671L4 5.0329C4 2.72368 6.53435 1.26402 8.59661 2.38548L21.4086 9.35258Z")
    );

    /**
     * Viewport 16 at default size 24 scales by 24 / 16 = 1.5, so a coordinate of 8 draws at 12.
     * Both LabeledLong paths fill with fill type 0 in their own colors, and the second is drawn
     * over the first.
     */
    public static final ImageVector tomatoIcon = buildIcon(
            "Tomato", 16f,
            new LabeledLong("M8 3.4a5.8 5.8 0 1 1 0 11.6A5.8 5.8 0 0 1 8 3.4z", 0xFFFA320AL),
            new LabeledLong("M5.2 3.1c1 .2 1.9.7 2.5 1.4.4-.9 1.2-1.5 2.2-1.7-.3.6-.3 1.2 0 1.8-1-.4-2-.3-2.8.3-.7-.7-1.5-1-2.4-1z", 0xFF00912DL)
    );

    /**
     * A single LabeledLong path, so the color comes from its long value through ColorKt.Color and
     * no stroke is set.
     */
    public static final ImageVector splatIcon = buildIcon(
            "Splat", 16f,
            new LabeledLong("M8 2.3l1.3 2.9 3.1-.9-1 3 2.9 1.4-2.9 1.3 1 3.1-3.1-1-1.3 2.9-1.3-2.9-3.1 1 1-3.1-2.9-1.3 2.9-1.4-1-3 3.1.9z", 0xFF0AC855L)
    );

    static {
        // Like and Liked run back to back in one block; Like is stroked with the one-argument
        // LabeledFloat, whose width comes from that constructor, while Liked below is filled.
        buildIcon(
                "Like", 24f,
                new LabeledFloat("M8.4 20.2H5.4a1 1 0 0 1-1-1v-7.4a1 1 0 0 1 1-1h3zM8.4 10.8l3.4-6.9a2.1 2.1 0 0 1 3 2.6l-1 3.2h4.4a1.8 1.8 0 0 1 1.8 2.2l-1.3 6a1.8 1.8 0 0 1-1.8 1.4H8.4z")
        );

        buildIcon(
                "Liked", 24f,
                new LabeledFlag("M8.4 20.2H5.4a1 1 0 0 1-1-1v-7.4a1 1 0 0 1 1-1h3zM9.6 10.9l3.3-6.7a2.1 2.1 0 0 1 3 2.6l-1 3.2h4.3a1.8 1.8 0 0 1 1.8 2.2l-1.3 6a1.8 1.8 0 0 1-1.8 1.4H9.6z")
        );
    }

    /**
     * Stroke width 2 in a 24 viewport stays 2 at the default size.
     */
    public static final ImageVector plusIcon = buildIcon(
            "Plus", 24f,
            new LabeledFloat("M4 12H20M12 4V20", 2f)
    );

    public static final ImageVector discoverIcon = buildIcon(
            "Discover", 24f,
            new LabeledFlag("M12 10.9c-.61 0-1.1.49-1.1 1.1s.49 1.1 1.1 1.1c.61 0 1.1-.49 1.1-1.1s-.49-1.1-1.1-1.1zM12 2C6.48 2 2 6.48 2 12s4.48 10 10 10 10-4.48 10-10S17.52 2 12 2zm2.19 12.19L6 18l3.81-8.19L18 6l-3.81 8.19z")
    );

    public static final ImageVector showsIcon = buildIcon(
            "Shows", 24f,
            new LabeledFloat("M4.5 5.5h15a2 2 0 0 1 2 2v9a2 2 0 0 1-2 2h-15a2 2 0 0 1-2-2v-9a2 2 0 0 1 2-2zM8.5 21.5h7", 2f)
    );

    public static final ImageVector moviesIcon = buildIcon(
            "Movies", 24f,
            new LabeledFloat("M3.5 9.5h17v9a2 2 0 0 1-2 2h-13a2 2 0 0 1-2-2zM3.5 9.5l-.6-3a1.5 1.5 0 0 1 1.2-1.8l13.5-2.6a1.5 1.5 0 0 1 1.8 1.2l.4 2.2zM8.2 4.6l2.4 3.6M13.6 3.5 16 7.1", 2f)
    );

    public static final ImageVector checkIcon = buildIcon(
            "Check", 24f,
            new LabeledFlag("M9 16.17 4.83 12l-1.42 1.41L9 19 21 7l-1.41-1.41L9 16.17Z")
    );

    public static final ImageVector playerPlayIcon = buildIcon("PlayerPlay", 24f,
            new LabeledFlag("M7 4.5v15l13-7.5z"));

    public static final ImageVector playerPauseIcon = buildIcon("PlayerPause", 24f,
            new LabeledFlag("M7.2 4.5h1.6a1.2 1.2 0 0 1 1.2 1.2v12.6a1.2 1.2 0 0 1-1.2 1.2H7.2A1.2 1.2 0 0 1 6 18.3V5.7a1.2 1.2 0 0 1 1.2-1.2zM15.2 4.5h1.6a1.2 1.2 0 0 1 1.2 1.2v12.6a1.2 1.2 0 0 1-1.2 1.2h-1.6a1.2 1.2 0 0 1-1.2-1.2V5.7a1.2 1.2 0 0 1 1.2-1.2z"));

    /**
     * Two stroked specs go into one vector; each becomes its own path with the same white stroke,
     * and both widths come from the one-argument LabeledFloat constructor.
     */
    public static final ImageVector back10Icon = buildIcon("Back10", 24f,
            new LabeledFloat("M11 5a7 7 0 1 1-6.9 8.2"),
            new LabeledFloat("M11 2.5 8 5l3 2.5"));

    public static final ImageVector forward10Icon = buildIcon("Forward10", 24f,
            new LabeledFloat("M13 5a7 7 0 1 0 6.9 8.2"),
            new LabeledFloat("m13 2.5 3 2.5-3 2.5"));

    public static final ImageVector episodesIcon = buildIcon("Episodes", 24f,
            new LabeledFloat("M4.1 4.5h5.8a1.6 1.6 0 0 1 1.6 1.6v3.3a1.6 1.6 0 0 1-1.6 1.6H4.1a1.6 1.6 0 0 1-1.6-1.6V6.1a1.6 1.6 0 0 1 1.6-1.6zM4.1 13h5.8a1.6 1.6 0 0 1 1.6 1.6v3.3a1.6 1.6 0 0 1-1.6 1.6H4.1a1.6 1.6 0 0 1-1.6-1.6v-3.3A1.6 1.6 0 0 1 4.1 13z"),
            new LabeledFloat("M14.5 6.5h7M14.5 9.5h4.5M14.5 15h7M14.5 18h4.5"));

    public static final ImageVector subtitlesIcon = buildIcon("Subtitles", 24f,
            new LabeledFloat("M5.5 5h13a3 3 0 0 1 3 3v8a3 3 0 0 1-3 3h-13a3 3 0 0 1-3-3V8a3 3 0 0 1 3-3z"),
            new LabeledFloat("M6.5 12.5h4M13.5 12.5h4M6.5 15.5h2.5M12 15.5h5.5"));

    /**
     * One spec whose string holds several move commands still becomes a single stroked path.
     */
    public static final ImageVector audioIcon = buildIcon("Audio", 24f,
            new LabeledFloat("M4 10v4M8 6.5v11M12 4.5v15M16 8v8M20 11v2"));

    static {
        // Quality sets an explicit width of 1.6, while Link below relies on the constructor
        // default for both of its specs.
        buildIcon("Quality", 24f,
                new LabeledFloat("M4 6.5h16a1.5 1.5 0 0 1 1.5 1.5v8a1.5 1.5 0 0 1-1.5 1.5H4A1.5 1.5 0 0 1 2.5 16V8A1.5 1.5 0 0 1 4 6.5zM7 10v4M7 12h3M10 10v4M13.5 10v4h1.5a2 2 0 0 0 0-4z", 1.6f));

        buildIcon("Flag", 24f,
                new LabeledFloat("M5 21V4M5 4h11l-2 4 2 4H5", 2f));

        buildIcon("Link", 24f,
                new LabeledFloat("M10 13.5a4 4 0 0 0 5.7 0l3-3a4 4 0 0 0-5.7-5.7l-1.5 1.5"),
                new LabeledFloat("M14 10.5a4 4 0 0 0-5.7 0l-3 3a4 4 0 0 0 5.7 5.7l1.5-1.5"));
    }

    public static final ImageVector closeIcon = buildIcon("Close", 24f,
            new LabeledFloat("m6 6 12 12M18 6 6 18"));

    public static final ImageVector backIcon = buildIcon("Back", 24f,
            new LabeledFloat("M15 5 8 12l7 7"));

    /**
     * Chevron, ChevronLeft and ChevronRight each set width 2 explicitly, unlike Close and Back
     * just above.
     */
    public static final ImageVector chevronIcon = buildIcon("Chevron", 24f,
            new LabeledFloat("m7 10 5 5 5-5", 2f));

    static {
        buildIcon("ChevronLeft", 24f,
                new LabeledFloat("M15 6l-6 6 6 6", 2f));
    }

    public static final ImageVector chevronRightIcon = buildIcon("ChevronRight", 24f,
            new LabeledFloat("M9 6l6 6-6 6", 2f));

    public static final ImageVector bookmarkIcon = buildIcon("Bookmark", 24f,
            new LabeledFloat("M7 4h10a1 1 0 0 1 1 1v15l-6-4-6 4V5a1 1 0 0 1 1-1z"));

    static {
        buildIcon("Fullscreen", 24f,
                new LabeledFloat("M4 9V5.5A1.5 1.5 0 0 1 5.5 4H9M15 4h3.5A1.5 1.5 0 0 1 20 5.5V9M20 15v3.5a1.5 1.5 0 0 1-1.5 1.5H15M9 20H5.5A1.5 1.5 0 0 1 4 18.5V15"));
    }

    /**
     * Returns the instance held in backIcon, so every call gets the same object and nothing is
     * rebuilt.
     */
    public static ImageVector getBackIcon() {
        return backIcon;
    }

    // Default size is always 24; the viewport is square with the given size.
    public static ImageVector buildIcon(String name, float viewportSize, PathSpec... specs) {
        // Used for both width and height, so the default size is square and independent of
        // viewportSize; only the viewport changes how path units scale.
        float defaultSize = 24;
        // One builder collects every path for this icon; VectorGlue.vectorBuilder receives the
        // name, the two default sizes and the two viewport sizes in that order.
        ImageVector.Builder builder = VectorGlue.vectorBuilder(name, defaultSize, defaultSize, viewportSize, viewportSize);
        // Specs are added in argument order, which is also paint order. Zero specs give a vector
        // with no paths, while a null array itself makes this loop throw NullPointerException.
        for (PathSpec spec : specs) {
            // The three type checks run in a fixed order and the first match decides how the
            // spec's amount is read: as a boolean flag, a long color or a float width.
            if (spec instanceof LabeledFlag) {
                LabeledFlag filled = (LabeledFlag) spec;
                // evenOdd true selects fill type 1, otherwise 0. Colored and stroked paths always
                // use 0. The fill is a SolidColor of Color.White, the same value the stroke branch uses.
                VectorGlue.addPath(builder, VectorKt.addPathNodes(filled.label), filled.amount ? 1 : 0, VectorGlue.solidColor(VectorGlue.WHITE), null, 0.0F);
            } else if (spec instanceof LabeledLong) {
                LabeledLong colored = (LabeledLong) spec;
                // The spec's own color goes through ColorKt.Color instead of the shared white.
                VectorGlue.addPath(builder, VectorKt.addPathNodes(colored.label), 0, VectorGlue.solidColor(ColorKt.Color(colored.amount)), null, 0.0F);
            } else {
                // Reached for any other PathSpec and for a null element, because instanceof is
                // false on null. Both throw NoWhenBranchMatchedException and abort the whole icon.
                if (!(spec instanceof LabeledFloat)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                // The cast cannot fail because the check above has already thrown for anything
                // that is not a LabeledFloat.
                LabeledFloat stroked = (LabeledFloat) spec;
                // Fill brush is null and the stroke brush is white, so only the outline is
                // painted, with the spec's amount as stroke width.
                VectorGlue.addPath(builder, VectorKt.addPathNodes(stroked.label), 0, null, VectorGlue.solidColor(VectorGlue.WHITE), stroked.amount);
            }
        }
        // Builds once after every spec is added; the caller gets a finished ImageVector and the
        // builder is not reused.
        return builder.build();
    }
}

/*
 * Maps lowercase color names to packed 0xRRGGBB integers through a table built once in a static
 * initializer and then frozen as an unmodifiable map. The static lookup is the only way in, and it
 * returns null for any name absent from the table. No instance state exists, and lookups need no
 * locking because the map is fully populated before the class can be used and never changes
 * afterwards.
 */
package in.ubee.private_;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Map pre-defined css named colors to integer colours.
 *
 */
public final class NamedColors {

    /**
     * Map of color names and their integer values.
     *
     */
    private static final Map namedColors;

    static {
        // The map is raw-typed, so each int literal is autoboxed to Integer on put, which is why
        // the lookup must cast the Object it gets back. Keys are all lowercase with no spaces, so
        // they are the exact strings callers must pass.
        Map map = new HashMap();
        // Each value is at most 0xffffff, packed as red, green and blue bytes from high to low, so
        // its top byte, the alpha of an Android ARGB int, is zero; aliceblue, for example, splits
        // into 0xf0, 0xf8 and 0xff.
        map.put("aliceblue", 0xf0f8ff);
        map.put("antiquewhite", 0xfaebd7);
        map.put("aqua", 0x00ffff);
        map.put("aquamarine", 0x7fffd4);
        map.put("azure", 0xf0ffff);
        map.put("beige", 0xf5f5dc);
        map.put("bisque", 0xffe4c4);
        // Black maps to 0, which is a real entry, so callers must test the result for null rather
        // than for zero to tell an unknown name from black.
        map.put("black", 0x000000);
        map.put("blanchedalmond", 0xffebcd);
        map.put("blue", 0x0000ff);
        map.put("blueviolet", 0x8a2be2);
        map.put("brown", 0xa52a2a);
        map.put("burlywood", 0xdeb887);
        map.put("cadetblue", 0x5f9ea0);
        map.put("chartreuse", 0x7fff00);
        map.put("chocolate", 0xd2691e);
        map.put("coral", 0xff7f50);
        map.put("cornflowerblue", 0x6495ed);
        map.put("cornsilk", 0xfff8dc);
        map.put("crimson", 0xdc143c);
        // Cyan is a different key holding the same value as aqua, so looking up either name gives
        // the same integer.
        map.put("cyan", 0x00ffff);
        map.put("darkblue", 0x00008b);
        map.put("darkcyan", 0x008b8b);
        map.put("darkgoldenrod", 0xb8860b);
        map.put("darkgray", 0xa9a9a9);
        map.put("darkgreen", 0x006400);
        // The gray and grey spellings are entered as separate keys with equal values, so either is
        // accepted; the same holds for the other gray pairs in this table.
        map.put("darkgrey", 0xa9a9a9);
        map.put("darkkhaki", 0xbdb76b);
        map.put("darkmagenta", 0x8b008b);
        map.put("darkolivegreen", 0x556b2f);
        map.put("darkorange", 0xff8c00);
        map.put("darkorchid", 0x9932cc);
        map.put("darkred", 0x8b0000);
        map.put("darksalmon", 0xe9967a);
        map.put("darkseagreen", 0x8fbc8f);
        map.put("darkslateblue", 0x483d8b);
        map.put("darkslategray", 0x2f4f4f);
        map.put("darkslategrey", 0x2f4f4f);
        map.put("darkturquoise", 0x00ced1);
        map.put("darkviolet", 0x9400d3);
        map.put("deeppink", 0xff1493);
        map.put("deepskyblue", 0x00bfff);
        map.put("dimgray", 0x696969);
        map.put("dimgrey", 0x696969);
        map.put("dodgerblue", 0x1e90ff);
        map.put("firebrick", 0xb22222);
        map.put("floralwhite", 0xfffaf0);
        map.put("forestgreen", 0x228b22);
        // Fuchsia and magenta, like aqua and cyan, are two names for one value.
        map.put("fuchsia", 0xff00ff);
        map.put("gainsboro", 0xdcdcdc);
        map.put("ghostwhite", 0xf8f8ff);
        map.put("gold", 0xffd700);
        map.put("goldenrod", 0xdaa520);
        map.put("gray", 0x808080);
        map.put("green", 0x008000);
        map.put("greenyellow", 0xadff2f);
        map.put("grey", 0x808080);
        map.put("honeydew", 0xf0fff0);
        map.put("hotpink", 0xff69b4);
        map.put("indianred", 0xcd5c5c);
        map.put("indigo", 0x4b0082);
        map.put("ivory", 0xfffff0);
        map.put("khaki", 0xf0e68c);
        map.put("lavender", 0xe6e6fa);
        map.put("lavenderblush", 0xfff0f5);
        map.put("lawngreen", 0x7cfc00);
        map.put("lemonchiffon", 0xfffacd);
        map.put("lightblue", 0xadd8e6);
        map.put("lightcoral", 0xf08080);
        map.put("lightcyan", 0xe0ffff);
        map.put("lightgoldenrodyellow", 0xfafad2);
        map.put("lightgray", 0xd3d3d3);
        map.put("lightgreen", 0x90ee90);
        map.put("lightgrey", 0xd3d3d3);
        map.put("lightpink", 0xffb6c1);
        map.put("lightsalmon", 0xffa07a);
        map.put("lightseagreen", 0x20b2aa);
        map.put("lightskyblue", 0x87cefa);
        map.put("lightslategray", 0x778899);
        map.put("lightslategrey", 0x778899);
        map.put("lightsteelblue", 0xb0c4de);
        map.put("lightyellow", 0xffffe0);
        map.put("lime", 0x00ff00);
        map.put("limegreen", 0x32cd32);
        map.put("linen", 0xfaf0e6);
        map.put("magenta", 0xff00ff);
        map.put("maroon", 0x800000);
        map.put("mediumaquamarine", 0x66cdaa);
        map.put("mediumblue", 0x0000cd);
        map.put("mediumorchid", 0xba55d3);
        map.put("mediumpurple", 0x9370db);
        map.put("mediumseagreen", 0x3cb371);
        map.put("mediumslateblue", 0x7b68ee);
        map.put("mediumspringgreen", 0x00fa9a);
        map.put("mediumturquoise", 0x48d1cc);
        map.put("mediumvioletred", 0xc71585);
        map.put("midnightblue", 0x191970);
        map.put("mintcream", 0xf5fffa);
        map.put("mistyrose", 0xffe4e1);
        map.put("moccasin", 0xffe4b5);
        map.put("navajowhite", 0xffdead);
        map.put("navy", 0x000080);
        map.put("oldlace", 0xfdf5e6);
        map.put("olive", 0x808000);
        map.put("olivedrab", 0x6b8e23);
        map.put("orange", 0xffa500);
        map.put("orangered", 0xff4500);
        map.put("orchid", 0xda70d6);
        map.put("palegoldenrod", 0xeee8aa);
        map.put("palegreen", 0x98fb98);
        map.put("paleturquoise", 0xafeeee);
        map.put("palevioletred", 0xdb7093);
        map.put("papayawhip", 0xffefd5);
        map.put("peachpuff", 0xffdab9);
        map.put("peru", 0xcd853f);
        map.put("pink", 0xffc0cb);
        map.put("plum", 0xdda0dd);
        map.put("powderblue", 0xb0e0e6);
        map.put("purple", 0x800080);
        map.put("red", 0xff0000);
        map.put("rosybrown", 0xbc8f8f);
        map.put("royalblue", 0x4169e1);
        map.put("saddlebrown", 0x8b4513);
        map.put("salmon", 0xfa8072);
        map.put("sandybrown", 0xf4a460);
        map.put("seagreen", 0x2e8b57);
        map.put("seashell", 0xfff5ee);
        map.put("sienna", 0xa0522d);
        map.put("silver", 0xc0c0c0);
        map.put("skyblue", 0x87ceeb);
        map.put("slateblue", 0x6a5acd);
        map.put("slategray", 0x708090);
        map.put("slategrey", 0x708090);
        map.put("snow", 0xfffafa);
        map.put("springgreen", 0x00ff7f);
        map.put("steelblue", 0x4682b4);
        map.put("tan", 0xd2b48c);
        map.put("teal", 0x008080);
        map.put("thistle", 0xd8bfd8);
        map.put("tomato", 0xff6347);
        map.put("turquoise", 0x40e0d0);
        map.put("violet", 0xee82ee);
        map.put("wheat", 0xf5deb3);
        map.put("white", 0xffffff);
        map.put("whitesmoke", 0xf5f5f5);
        map.put("yellow", 0xffff00);
        map.put("yellowgreen", 0x9acd32);

        // Wrapping the filled map makes any later put throw UnsupportedOperationException, and the
        // local reference is not kept anywhere else, so the table cannot change after class
        // initialization.
        namedColors = Collections.unmodifiableMap(map);
    }

    /**
     * Returns a color value based on a color name.
     * 
     * @param colorName as string
     * @return integer value of color, or null if the name is unknown
     */
    public static Integer getColor(String colorName) {
        // The lookup is an exact, case-sensitive match with no trimming: "red" gives 0xff0000,
        // while "Red" or " red" give null, as does a null name, since the backing HashMap accepts
        // a null key query. The cast cannot fail because every stored value is an Integer.
        return (Integer) namedColors.get(colorName);
    }
}

/*
 * Caches typefaces loaded from assets, keyed by file name. Each name is read once per process, and
 * later calls return the same Typeface; the context is used only on the first load.
 */
package common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {
    private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

    public static synchronized Typeface load(Context context, String name) {
        Typeface font = fonts.get(name);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), name);
            fonts.put(name, font);
        }
        return font;
    }
}

/*
 * Removes accents from text, and saves SharedPreferences edits with the best call the running
 * Android version offers.
 */
package in.ubee.private_;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.text.Normalizer;
import java.util.regex.Pattern;

public final class StringUtils {

    private static final Pattern diacriticPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /**
     * Decomposes the receive string into diacritics and then it removes
     * the diacritics characters. This allows to remove accents from the
     * received string.
     *
     * @param stringToFlat String with diacritics to erase
     * @return String without accents.
     */
    public static String stripAccents(String stringToFlat) {
        if (stringToFlat == null) {
            return null;
        }

        String decomposedString = Normalizer.normalize(stringToFlat, Normalizer.Form.NFD);
        // NFD splits a precomposed letter into a base letter plus a combining mark, which the
        // pattern then deletes. São becomes S, a, combining tilde, o, and then Sao.
        return diacriticPattern.matcher(decomposedString).replaceAll("");
    }

    @SuppressLint("NewApi")
    public static void applyEditor(final SharedPreferences.Editor editor) {
        // apply, which writes to disk asynchronously, exists from API 9; Froyo (API 8) and older
        // fall back to the synchronous commit.
        if (Validator.isAboveFroyo()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}

/*
 * Converts between a Locale and a "language_COUNTRY" string, falling back to the default locale on
 * null or empty input.
 */
package in.ubee.private_;

import java.util.Locale;

/**
 * Writes a locale as "language_COUNTRY" (e.g. "pt_BR") and reads it back.
 */
public final class LocaleConverter {

    private LocaleConverter() {
    }

    public static String convert(Locale locale) {
        return formatLocale(locale);
    }

    public static String formatLocale(Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String country = locale.getCountry();
        // A locale with no country gives the language alone, e.g. "en".
        return Validator.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    public static Locale parseLocale(String value) {
        if (Validator.isEmpty(value)) {
            return Locale.getDefault();
        }
        // Both "pt_BR" and "pt-BR" give language pt and country BR; any parts after the second are
        // ignored.
        String[] parts = value.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}

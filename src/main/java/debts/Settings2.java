package debts;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrinor.pdm.R;

import java.util.Currency;
import java.util.Locale;

/** Singleton holding the app settings loaded from shared preferences */
public class Settings2 {
    /** The one and only instance of the class */
    public static Settings2 instance;

    /** The shared preferences the settings are read from */
    public SharedPreferences preferences;

    /** Member for keeping track of the selected currency */
    public String currency;

    /** Member for keeping track of the debt reminder setting */
    public int reminderMinutes;

    /** Member for keeping track of the PIN setting */
    public int pin;

    /** Stored "adverts" flag; premium features such as CSV export require it to be set */
    public boolean adverts;

    /** Getter for the class instance */
    public static Settings2 getInstance(Context context) {
        // create a new instance if needed
        if (instance == null) {
            // Uses the application context so the singleton keeps no reference to an Activity.
            // Later calls ignore their context argument.
            instance = new Settings2(context.getApplicationContext());
        }

        return instance;
    }

    /** Constructor used to load settings from the settings file
     * @param context context of the application using the settings
     */
    public Settings2(Context context) {
        // load the shared preferences
        preferences = context.getSharedPreferences("MySettingsFile", Context.MODE_PRIVATE);

        // load default currency from shared preferences
        Locale defaultLocale = Locale.getDefault();

        String country = defaultLocale.getCountry();

        String language = defaultLocale.getLanguage();

        String[] languages = context.getResources().getStringArray(R.array.language_array);

        String[] countries = context.getResources().getStringArray(R.array.country_array);

        // without a usable country, pick one matched from the language
        if (country.equals("") || country.equals("419")) {
            country = "US";

            // Entries of country_array are compared with the language code, and the entry at the
            // same index in language_array becomes the country. Both arrays must be parallel, and
            // the last match wins.
            for (int i = 0; i < countries.length; i++) {
                if (countries[i].equals(language)) {
                    country = languages[i];
                }
            }

            defaultLocale = new Locale(language, country);
        }

        // The locale-based code applies only when no currency has been stored yet.
        currency = preferences.getString("currency", Currency.getInstance(defaultLocale).getCurrencyCode());

        // load debt reminder setting
        reminderMinutes = preferences.getInt(
            "reminder", context.getResources().getIntArray(R.array.calendar_reminder_array)[0]
        );

        // load security setting
        pin = preferences.getInt("pin", 5);

        // load adverts settings
        adverts = preferences.getBoolean("adverts", false);

        // read first install setting
        preferences.getBoolean("new_install", true);
    }
}

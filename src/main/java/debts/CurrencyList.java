package debts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Set;

/** Sorted arrays describing the available currencies */
public class CurrencyList {
    /** The one and only instance of the class */
    public static CurrencyList instance;

    /** The array containing the currency code, symbol and display name */
    public String[] names;

    /** The array containing the currency code and symbol */
    public String[] symbols;

    /** The array containing the currency codes */
    public String[] codes;

    /** Method used to get the class instance */
    public static CurrencyList getInstance() {
        // create a new instance if needed
        if (instance == null) {
            // Created on first use and kept for the life of the process.
            instance = new CurrencyList();
        }

        return instance;
    }

    /** Builds the currency arrays */
    public CurrencyList() {
        // get the list of supported currencies
        Set<Currency> availableCurrencies = Currency.getAvailableCurrencies();

        List<String> names = new ArrayList<>();

        List<String> symbols = new ArrayList<>();

        List<String> codes = new ArrayList<>();

        // add each supported currency in the list
        for (Currency currency : availableCurrencies) {

            // A currency whose symbol lookup throws is skipped.
            try {
                String name = currency.getCurrencyCode() + " (" + currency.getSymbol() + ")";

                codes.add(currency.getCurrencyCode());
                symbols.add(name);
                names.add(name + " " + currency.getDisplayName());
            }
            catch (Exception e) {
                // stub
            }
        }

        // sort the list
        Collections.sort(codes);

        Collections.sort(symbols);

        Collections.sort(names);

        // update the internal arrays
        this.names = names.toArray(new String[names.size()]);

        this.symbols = symbols.toArray(new String[symbols.size()]);

        this.codes = codes.toArray(new String[codes.size()]);
    }
}

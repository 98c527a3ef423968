/*
 * Maps the current city's ISO currency code to a display symbol, with "$" as the fallback.
 */
package com.google.android.zagat.utils;

import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.CityObject;

import java.util.Currency;

public class CurrencyUtil {

	/**
	 * The symbol of the current city's currency, or "$" when there is no city, no code or an unknown
	 * code.
	 */
	public static String getSymbolForCurrentCity() {
		String symbol = "$";
		CityObject city = CitiesProvider.getSharedProvider().getCurrentCity();
		if (city != null && StringUtils.stringNotNullOrEmpty(city.getCurrencyCode())) {
			try {
				// getSymbol uses the default locale, so "USD" gives "$" on a US device but may
				// give "US$" elsewhere. A code Currency does not know throws
				// IllegalArgumentException, and the symbol stays "$".
				symbol = Currency.getInstance(city.getCurrencyCode()).getSymbol();
			} catch (IllegalArgumentException e) {
			}
		}
		return symbol;
	}
}

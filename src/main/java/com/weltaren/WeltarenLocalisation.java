/*
 * Looks up short UI texts by key, for the device's current language. Translations are stored under
 * "language.key". getLocalisedString falls back to the default the caller passes in, and
 * getDefaultValueForKey gives the English text kept for a key.
 */
package com.weltaren;

import java.util.HashMap;
import java.util.Locale;

/**
 * Texts the SDK shows, in the device's language when known, else in English.
 */
public class WeltarenLocalisation {

	private static final HashMap<String, String> DEFAULTS = new HashMap<String, String>();
	/**
	 * Keys are the language code, a dot and the text key.
	 */
	private static final HashMap<String, String> LOCALISED = new HashMap<String, String>();

	static {
		DEFAULTS.put("OW_NO_OFFERS", "No offers available right now");
		DEFAULTS.put("MENU_PRIVACY", "Privacy policy");
		LOCALISED.put("de.OW_NO_OFFERS", "Zurzeit keine Angebote");
		LOCALISED.put("de.MENU_PRIVACY", "Datenschutz");
		LOCALISED.put("fr.OW_NO_OFFERS", "Aucune offre pour le moment");
		LOCALISED.put("fr.MENU_PRIVACY", "Confidentialit\u00e9");
		LOCALISED.put("es.OW_NO_OFFERS", "No hay ofertas por ahora");
		LOCALISED.put("es.MENU_PRIVACY", "Privacidad");
	}

	public static String getLocalisedString(String key, String defaultValue) {
		// The language is read on every call, so a locale change applies at once; on a German
		// device "OW_NO_OFFERS" looks up "de.OW_NO_OFFERS" and gets the German text, while on an
		// English device "en.OW_NO_OFFERS" is absent and defaultValue is returned.
		String text = LOCALISED.get(Locale.getDefault().getLanguage() + "." + key);
		// DEFAULTS is not consulted here; the caller's defaultValue is the only fallback.
		return text != null ? text : defaultValue;
	}

	public static String getDefaultValueForKey(String key) {
		// Returns null for a key with no English text.
		return DEFAULTS.get(key);
	}
}

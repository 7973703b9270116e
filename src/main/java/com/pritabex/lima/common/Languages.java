/*
 * Maps numeric device language codes to display-name keys and resolves language codes to readable
 * titles. Two static lookup maps are built on first use and then reused: one maps a code to an
 * English language name, the other maps a few codes to string resource ids. getTitleForCode looks
 * up a title from the resource map first, then from the name map, and finally falls back to a
 * generated label. The two getters must run before their fields are read directly, which
 * getTitleForCode does for itself.
 */
package com.pritabex.lima.common;

import android.content.Context;

import com.pritabex.lima.R;
import com.pritabex.lima.util.Logger;

import java.util.HashMap;

public class Languages {
	/**
	 * Display-name keys returned by convertDeviceLanguageToMapLanguage; KEY_LANGUAGE_GLOBAL is
	 * never among its results.
	 */
	public final static String KEY_LANGUAGE_GLOBAL = "Global";	
	public final static String KEY_LANGUAGE_ENGLISH = "English";
	public final static String KEY_LANGUAGE_JAPANESE = "日本語";
	public final static String KEY_LANGUAGE_KOREA = "한국어";
	public final static String KEY_LANGUAGE_RUSSIAN = "Русский";
	public final static String KEY_LANGUAGE_CHINESE = "中文";
	public final static String KEY_LANGUAGE_TAIWAN = "中文_繁體";

	public final static String KEY_LANGUAGE_FRENCH = "Francais";
	public final static String KEY_LANGUAGE_GERMAN = "Deutsch";
	public final static String KEY_LANGUAGE_SPANISH = "Espanol";
	public final static String KEY_LANGUAGE_ITALIAN = "Italiano";
	public final static String KEY_LANGUAGE_PORTUGUESE = "Portugues";
	public final static String KEY_LANGUAGE_THAI = "Thai";
	
	/**
	 * Numeric device codes, contiguous from 0 to 14, used as the input of
	 * convertDeviceLanguageToMapLanguage.
	 */
	public final static int BLACKBOX_LANGUAGE_ENGLISH = 0;
	public final static int BLACKBOX_LANGUAGE_ENGLISH_UK = 1;
	public final static int BLACKBOX_LANGUAGE_SPANISH = 2;
	public final static int BLACKBOX_LANGUAGE_PORTUGUESE = 3;
	public final static int BLACKBOX_LANGUAGE_FRENCH = 4;
	public final static int BLACKBOX_LANGUAGE_FRENCH_CA = 5;
	public final static int BLACKBOX_LANGUAGE_GERMAN = 6;
	public final static int BLACKBOX_LANGUAGE_ITALIAN = 7;
	public final static int BLACKBOX_LANGUAGE_RUSSIAN = 8;
	public final static int BLACKBOX_LANGUAGE_CHINESE = 9;
	public final static int BLACKBOX_LANGUAGE_CHINESE_HONGKONG = 10;
	public final static int BLACKBOX_LANGUAGE_TAIWAN = 11;
	public final static int BLACKBOX_LANGUAGE_THAI = 12;
	public final static int BLACKBOX_LANGUAGE_JAPANESE = 13;
	public final static int BLACKBOX_LANGUAGE_KOREA = 14;

	/**
	 * Maps several regional variants onto one key: 0 and 1 both give "English", 4 and 5 both give
	 * "Francais", and 10 (Hong Kong) and 11 both give KEY_LANGUAGE_TAIWAN, while mainland Chinese
	 * 9 gets its own key. For example, passing BLACKBOX_LANGUAGE_FRENCH_CA (5) returns "Francais".
	 */
	public static String convertDeviceLanguageToMapLanguage(int deviceLanguage) { 
		switch (deviceLanguage) {
		case Languages.BLACKBOX_LANGUAGE_ENGLISH:
		case Languages.BLACKBOX_LANGUAGE_ENGLISH_UK:
			return Languages.KEY_LANGUAGE_ENGLISH;
			
		case Languages.BLACKBOX_LANGUAGE_SPANISH:
			return Languages.KEY_LANGUAGE_SPANISH;
			
		case Languages.BLACKBOX_LANGUAGE_PORTUGUESE:
			return Languages.KEY_LANGUAGE_PORTUGUESE;
			
		case Languages.BLACKBOX_LANGUAGE_FRENCH:
		case Languages.BLACKBOX_LANGUAGE_FRENCH_CA:
			return Languages.KEY_LANGUAGE_FRENCH;

		case Languages.BLACKBOX_LANGUAGE_GERMAN:
			return Languages.KEY_LANGUAGE_GERMAN;
			
		case Languages.BLACKBOX_LANGUAGE_ITALIAN:
			return Languages.KEY_LANGUAGE_ITALIAN;
			
		case Languages.BLACKBOX_LANGUAGE_RUSSIAN:
			return Languages.KEY_LANGUAGE_RUSSIAN;
			
		case Languages.BLACKBOX_LANGUAGE_CHINESE:
			return Languages.KEY_LANGUAGE_CHINESE;	
			
		case Languages.BLACKBOX_LANGUAGE_CHINESE_HONGKONG:
		case Languages.BLACKBOX_LANGUAGE_TAIWAN:
			return Languages.KEY_LANGUAGE_TAIWAN;
			
		case Languages.BLACKBOX_LANGUAGE_THAI:
			return Languages.KEY_LANGUAGE_THAI;
			
		case Languages.BLACKBOX_LANGUAGE_JAPANESE:
			return Languages.KEY_LANGUAGE_JAPANESE;
			
		case Languages.BLACKBOX_LANGUAGE_KOREA:
			return Languages.KEY_LANGUAGE_KOREA;							
			}

		// Any value outside 0 to 14, such as -1 or 15, lands here, so callers get an empty string
		// rather than null and must check for it.
		return "";
		
	}
	
	/**
	 * Null until the first getLanguageCodeMap call and then kept for the life of the process. The
	 * same mutable instance goes to every caller, so a change made through one reference is seen
	 * by all later lookups.
	 */
	private static HashMap<String, String> codeMap = null;

	/**
	 * The first call fills the map and later calls return it unchanged. Lookups are exact key
	 * matches.
	 */
	public static HashMap<String, String> getLanguageCodeMap() {
		if(codeMap!=null) {
			return codeMap; 
		}

		codeMap = new HashMap<String, String>();
		codeMap.put("ab","Abkhazian");
		codeMap.put("aa","Afar");
		codeMap.put("af","Afrikaans");
		codeMap.put("sq","Albanian");
		codeMap.put("am","Amharic");
		codeMap.put("ar","Arabic");
		codeMap.put("an","Aragonese");
		codeMap.put("hy","Armenian");
		codeMap.put("as","Assamese");
		codeMap.put("ay","Aymara");
		codeMap.put("az","Azerbaijani");
		codeMap.put("ba","Bashkir");
		codeMap.put("eu","Basque");
		codeMap.put("bn","Bengali (Bangla)");
		codeMap.put("dz","Bhutani");
		codeMap.put("bh","Bihari");
		codeMap.put("bi","Bislama");
		codeMap.put("br","Breton");
		codeMap.put("bg","Bulgarian");
		codeMap.put("my","Burmese");
		codeMap.put("be","Byelorussian (Belarusian)");
		codeMap.put("km","Cambodian");
		codeMap.put("ca","Catalan");

		// Keys carry script and region subtags. Because matching is exact, "zh-Hans-CN" finds only
		// its own entry and never falls back to "zh-Hans" or "zh". A code such as "zh-Hans-SG"
		// with no entry of its own gets no name from this map.
		codeMap.put("zh","Chinese");
		codeMap.put("zh-Hans","Chinese(Simplified/Mandarin)");
		codeMap.put("zh-Hant","Chinese(Traditional)");

		codeMap.put("zh-Hans-CN","PRC Mainland Chinese in simplified script");		
		codeMap.put("zh-Hans-HK","Hong Kong Chinese in simplified script");
		codeMap.put("zh-Hans-MO","Macao Chinese in simplified script");
		codeMap.put("zh-Hans-TW","Taiwan Chinese in simplified script");
		codeMap.put("zh-Hant-CN","PRC Mainland Chinese in traditional script");
		codeMap.put("zh-Hant-HK","Chinese(Traditional/Cantonese)");
		codeMap.put("zh-Hant-MO","Macao Chinese in traditional script");
		codeMap.put("zh-Hant-SG","Singapore Chinese in traditional script");
		codeMap.put("zh-Hant-TW","Taiwan Chinese in traditional script");

		codeMap.put("zh-wuu","Shanghaiese or Wu");

		codeMap.put("co","Corsican");
		codeMap.put("hr","Croatian");
		codeMap.put("cs","Czech");
		codeMap.put("da","Danish");
		codeMap.put("nl","Dutch");
		codeMap.put("en","English");
		codeMap.put("eo","Esperanto");
		codeMap.put("et","Estonian");
		codeMap.put("fo","Faeroese");
		codeMap.put("fa","Farsi");
		codeMap.put("fj","Fiji");
		codeMap.put("fi","Finnish");
		codeMap.put("fr","French");
		codeMap.put("fy","Frisian");//(Friesian)
		codeMap.put("gl","Galician");
		codeMap.put("gd","Gaelic (Scottish)");
		codeMap.put("gv","Gaelic (Manx)");
		codeMap.put("ka","Georgian");
		codeMap.put("de","German");
		codeMap.put("el","Greek");
		codeMap.put("kl","Greenlandic");
		codeMap.put("gn","Guarani");
		codeMap.put("gu","Gujarati");
		codeMap.put("ht","Haitian Creole");
		codeMap.put("ha","Hausa");
		// Some names appear under two keys, for example "he" and "iw" both give Hebrew and "yi"
		// and "ji" both give Yiddish, so either form of the code resolves.
		codeMap.put("he","Hebrew");
		codeMap.put("iw","Hebrew");
		codeMap.put("hi","Hindi");
		codeMap.put("hu","Hungarian");
		codeMap.put("is","Icelandic");
		codeMap.put("io","Ido");
		codeMap.put("id","Indonesian");
		codeMap.put(" in","Indonesian");
		codeMap.put("ia","Interlingua");
		codeMap.put("ie","Interlingue");
		codeMap.put("iu","Inuktitut");
		codeMap.put("ik","Inupiak");
		codeMap.put("ga","Irish");
		codeMap.put("it","Italian");
		codeMap.put("ja","Japanese");
		codeMap.put("jv","Javanese");
		codeMap.put("kn","Kannada");
		codeMap.put("ks","Kashmiri");
		codeMap.put("kk","Kazakh");
		codeMap.put("rw","Kinyarwanda (Ruanda)");
		codeMap.put("ky","Kirghiz");
		codeMap.put("rn","Kirundi (Rundi)");
		codeMap.put("ko","Korean");
		codeMap.put("ku","Kurdish");
		codeMap.put("lo","Laothian");
		codeMap.put("la","Latin");
		codeMap.put("lv","Latvian (Lettish)");
		codeMap.put("li","Limburgish ( Limburger)");
		codeMap.put("ln","Lingala");
		codeMap.put("lt","Lithuanian");
		codeMap.put("mk","Macedonian");
		codeMap.put("mg","Malagasy");
		codeMap.put("ms","Malay");
		codeMap.put("ml","Malayalam");
		codeMap.put("mt","Maltese");
		codeMap.put("mi","Maori");
		codeMap.put("mr","Marathi");
		codeMap.put("mo","Moldavian");
		codeMap.put("mn","Mongolian");
		codeMap.put("na","Nauru");
		codeMap.put("ne","Nepali");
		codeMap.put("no","Norwegian");
		codeMap.put("oc","Occitan");
		codeMap.put("or","Oriya");
		codeMap.put("om","Oromo (Afaan Oromo)");
		codeMap.put("ps","Pashto (Pushto)");
		codeMap.put("pl","Polish");
		codeMap.put("pt","Portuguese");
		codeMap.put("pa","Punjabi");
		codeMap.put("qu","Quechua");
		codeMap.put("rm","Rhaeto-Romance");
		codeMap.put("ro","Romanian");
		codeMap.put("ru","Russian");
		codeMap.put("sm","Samoan");
		codeMap.put("sg","Sangro");
		codeMap.put("sa","Sanskrit");
		codeMap.put("sr","Serbian");
		codeMap.put("sh","Serbo-Croatian");
		codeMap.put("st","Sesotho");
		codeMap.put("tn","Setswana");
		codeMap.put("sn","Shona");
		codeMap.put("ii","Sichuan Yi");
		codeMap.put("sd","Sindhi");
		codeMap.put("si","Sinhalese");
		codeMap.put("ss","Siswati");
		codeMap.put("sk","Slovak");
		codeMap.put("sl","Slovenian");
		codeMap.put("so","Somali");
		codeMap.put("es","Spanish");
		codeMap.put("su","Sundanese");
		codeMap.put("sw","Swahili (Kiswahili)");
		codeMap.put("sv","Swedish");
		codeMap.put("tl","Tagalog");
		codeMap.put("tg","Tajik");
		codeMap.put("ta","Tamil");
		codeMap.put("tt","Tatar");
		codeMap.put("te","Telugu");
		codeMap.put("th","Thai");
		codeMap.put("bo","Tibetan");
		codeMap.put("ti","Tigrinya");
		codeMap.put("to","Tonga");
		codeMap.put("ts","Tsonga");
		codeMap.put("tr","Turkish");
		codeMap.put("tk","Turkmen");
		codeMap.put("tw","Twi");
		codeMap.put("ug","Uighur");
		codeMap.put("uk","Ukrainian");
		codeMap.put("ur","Urdu");
		codeMap.put("uz","Uzbek");
		codeMap.put("vi","Vietnamese");
		codeMap.put("vo","Volap?k");      
		codeMap.put("wa","Wallon");
		codeMap.put("cy","Welsh");
		codeMap.put("wo","Wolof");
		codeMap.put("xh","Xhosa");
		codeMap.put("yi","Yiddish");
		codeMap.put("ji","Yiddish");
		codeMap.put("yo","Yoruba");
		codeMap.put("zu","Zulu");

		return codeMap;
	}
	/**
	 * Cache for getLanguageResourceMap, null until its first call and then shared by all callers.
	 */
	private static HashMap<String, Integer> resourceMap = null;

	/**
	 * Holds only ten codes, and the values are string resource ids that are resolved later through
	 * a Context. "zh-Hans" maps to common_mandarin and "zh-Hant" to common_cantonese. Any code not
	 * listed here falls through to the English name map in getTitleForCode.
	 */
	public static HashMap<String, Integer> getLanguageResourceMap() {
		if(resourceMap!=null) {
			return resourceMap; 
		}

		resourceMap = new HashMap<String, Integer>();

		resourceMap.put("en",R.string.common_english);
		resourceMap.put("fr",R.string.common_french);
		resourceMap.put("es",R.string.common_spanish);
		resourceMap.put("ko",R.string.common_korean);
		resourceMap.put("it",R.string.common_italian);
		resourceMap.put("ja",R.string.common_japanese);
		resourceMap.put("pt",R.string.common_portuguese);
		resourceMap.put("de",R.string.common_german);
		resourceMap.put("zh-Hans",R.string.common_mandarin);
		resourceMap.put("zh-Hant",R.string.common_cantonese);
		return resourceMap;
	}

	/**
	 * Resolves a title in three steps. For example, "fr" returns the common_french resource
	 * string, "nl" is missing from the resource map and gets "Dutch" from the name map, and "xx"
	 * returns "Unknown Language (xx)". A null code finds nothing in either HashMap and yields
	 * "Unknown Language (null)". The context is only used when a resource id is found.
	 */
	public static String getTitleForCode(String languageCode , Context context) {
		//1 - from resource
		getLanguageResourceMap();       	
		Integer resourceId = resourceMap.get(languageCode);     	
		if(resourceId != null) {
			String text = context.getResources().getString(resourceId);
			if(text != null) {
				return text;
			}
		}
		//2 - from code
		Logger.v("Languages", "Language Code = " + languageCode);
		// Fills codeMap for the same reason, because the next line reads the field directly rather
		// than using the getter's return value.
		getLanguageCodeMap();
		String text = codeMap.get(languageCode);      	
		if(text != null) {
			return text;
		}
		//3 - from itself
		return "Unknown Language (" + languageCode + ")";
	}
}

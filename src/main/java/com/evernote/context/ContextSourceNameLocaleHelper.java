/*
 * Gives related-content sources a display name that depends on the current locale. The static
 * block fills two maps when the class loads, and getSourceName reads them. A source ID found in
 * the translated-name map gets that fixed name, unless the current locale is in the ignore set for
 * that ID. In that case, and for any unmapped ID, the name carried by the preference is returned
 * unchanged.
 */
package com.evernote.context;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.utility.RelatedContentSourcePreference;
import com.evernote.util.LocaleUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class ContextSourceNameLocaleHelper
{

    public static final Logger LOGGER = Logger.getLogger(ContextSourceNameLocaleHelper.class.getSimpleName());

    public static final String NIKKEI_SOURCE_ID = "nikkei";
    public static final String NIKKEI_BUSINESS_SOURCE_ID = "nikkei.bp.business";
    public static final String NIKKEI_IT_PRO_SOURCE_ID = "nikkei.bp.itpro";
    public static final String NIKKEI_KEN_PLATZ_SOURCE_ID = "nikkei.bp.kenplatz";
    public static final String NIKKEI_TECH_SOURCE_ID = "nikkei.bp.tech";

    public static final String NIKKEI_TRANSLATED = "Nikkei";
    public static final String NIKKEI_BUSINESS_TRANSLATED = "Nikkei Business Online";
    public static final String NIKKEI_IT_PRO_TRANSLATED = "ITpro";
    public static final String NIKKEI_KEN_PLATZ_TRANSLATED = "Nikkei Architecture";
    public static final String NIKKEI_TECH_TRANSLATED = "Nikkei Technology Online";

    /**
     * Fixed display names keyed by source ID; an ID's presence here is what makes getSourceName
     * consider substituting a name at all.
     */
    public static HashMap<String, String> sSourceIdToSourceNameTranslatedMap = new HashMap<>();
    /**
     * Locales per source ID for which the preference's own name wins; matching uses Locale
     * equality through HashSet.contains, so only locales equal to Locale.JAPAN or Locale.JAPANESE
     * match.
     */
    public static HashMap<String, HashSet<Locale>> sSourceIdToLocalesToIgnoreTranslationMap = new HashMap<>();

    /**
     * translated source names keyed by source ID
     */
    static
    {
        sSourceIdToSourceNameTranslatedMap.put(NIKKEI_SOURCE_ID, NIKKEI_TRANSLATED);
        sSourceIdToSourceNameTranslatedMap.put(NIKKEI_BUSINESS_SOURCE_ID, NIKKEI_BUSINESS_TRANSLATED);
        sSourceIdToSourceNameTranslatedMap.put(NIKKEI_IT_PRO_SOURCE_ID, NIKKEI_IT_PRO_TRANSLATED);
        sSourceIdToSourceNameTranslatedMap.put(NIKKEI_KEN_PLATZ_SOURCE_ID, NIKKEI_KEN_PLATZ_TRANSLATED);
        sSourceIdToSourceNameTranslatedMap.put(NIKKEI_TECH_SOURCE_ID, NIKKEI_TECH_TRANSLATED);

        // important! if the current locale is in a set below, we'll NOT translate the source name
        // and use the one from the preference instead
        sSourceIdToLocalesToIgnoreTranslationMap.put(NIKKEI_SOURCE_ID, new HashSet<>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sSourceIdToLocalesToIgnoreTranslationMap.put(NIKKEI_BUSINESS_SOURCE_ID, new HashSet<>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sSourceIdToLocalesToIgnoreTranslationMap.put(NIKKEI_IT_PRO_SOURCE_ID, new HashSet<>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sSourceIdToLocalesToIgnoreTranslationMap.put(NIKKEI_KEN_PLATZ_SOURCE_ID, new HashSet<>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sSourceIdToLocalesToIgnoreTranslationMap.put(NIKKEI_TECH_SOURCE_ID, new HashSet<>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
    }

    /**
     * Never returns null for a null preference or a null source ID: both cases log an error and
     * yield an empty string instead.
     */
    public static String getSourceName(RelatedContentSourcePreference relatedContentSourcePreference)
    {

        if (relatedContentSourcePreference == null)
        {
            LOGGER.error("getSourceName - relatedContentSourcePreference is null; returning empty string");
            return "";
        }

        String sourceId = relatedContentSourcePreference.getSourceId();

        if (sourceId == null)
        {
            LOGGER.error("getSourceName - sourceId is null; returning empty string");
            return "";
        }

        // Unmapped source IDs skip the locale check entirely and keep whatever name the preference
        // carries.
        if(!sSourceIdToSourceNameTranslatedMap.containsKey(sourceId)){
            return relatedContentSourcePreference.getSourceName();
        }

        HashSet<Locale> locales = sSourceIdToLocalesToIgnoreTranslationMap.get(sourceId);

        // A mapped ID with no ignore set is always translated; for example "nikkei.bp.itpro"
        // yields "ITpro" under Locale.US, but the preference's name under Locale.JAPAN.
        if(locales != null && locales.contains(LocaleUtil.getLocale()))
        {
            return relatedContentSourcePreference.getSourceName();
        }else
        {
            return sSourceIdToSourceNameTranslatedMap.get(sourceId);
        }
    }
}

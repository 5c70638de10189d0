/*
 * Builds the feature catalogue shown for each service tier and answers lookups against it. A
 * static initializer runs once at class load and fills four ordered tier lists (basic, plus,
 * premium, pro) and three highlighted-feature maps, reading configuration flags and the current
 * account's China-profile flag at that moment. Public accessors pass the stored lists through
 * ArraysUtil.clone, and every lookup matches entries by their featureClass string. Promotion
 * helpers move a matching entry to index 0 for display. findFeatureByFeatureClass and
 * getServiceLevelToHighlight walk the tiers from highest to lowest to pick a feature or a target
 * tier.
 */
package com.evernote.tiers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Central place to get service level features
 */
public class ServiceLevelFeatureHelper {
    /**
     * Receives the warnings that the lookup methods log when given null or empty input before they
     * bail out.
     */
    public static final Logger LOGGER = Logger.getLogger("ServiceLevelFeatureHelper");

    /**
     * Tier lists are filled only in the static block below, in display order. They are public and
     * non-final, so any caller can replace or mutate them; the accessors pass them through
     * ArraysUtil.clone instead of returning the fields.
     */
    public static List<Feature> sBasicFeatureList = new ArrayList<>();

    public static List<Feature> sPlusFeatureList = new ArrayList<>();
    public static List<Feature> sPremiumFeatureList = new ArrayList<>();
    public static List<Feature> sProFeatureList = new ArrayList<>();
    /**
     * Keyed by featureClass. Each value carries the ServiceLevel given as its fifth constructor
     * argument, so an entry in the basic map can be tagged with a higher tier (OFFLINE is tagged
     * PLUS there).
     */
    public static Map<String, Feature> sBasicHighlightedFeatures = new HashMap<>();
    public static Map<String, Feature> sPlusHighlightedFeatures = new HashMap<>();
    public static Map<String, Feature> sPremiumHighlightedFeatures = new HashMap<>();

    /**
     * Double-brace initialization fills an anonymous ArrayList subclass, which is then wrapped as
     * unmodifiable. Callers that reorder it, such as getAllFeatureListUpsell, must copy it first.
     * These entries pass -1 instead of a resource id in the description and icon slots.
     */
    public static final List<Feature> UPSELL_FEATURE_LIST = Collections.unmodifiableList(new ArrayList<Feature>() {{
        // Entries are grouped by the level passed to each one, in the order basic, plus, premium.
        ServiceLevel basicUpsellLevel = ServiceLevel.BASIC;
        add(new Feature("DEVICE_COUNT", R.string.unlimited_device_count_upsell, -1, -1, basicUpsellLevel));
        add(new Feature("QUOTA_LEVEL", R.string.basic_quota_upsell, -1, -1, basicUpsellLevel));
        ServiceLevel plusUpsellLevel = ServiceLevel.PLUS;
        add(new Feature("OFFLINE", R.string.offline_access_upsell, -1, -1, plusUpsellLevel));
        add(new Feature("EMAIL", R.string.save_email, -1, -1, plusUpsellLevel));
        ServiceLevel premiumUpsellLevel = ServiceLevel.PREMIUM;
        add(new Feature("SEARCH", R.string.search_feature_upsell, -1, -1, premiumUpsellLevel));
        add(new Feature("PRESENTATION", R.string.presentation_feature_upsell, -1, -1, premiumUpsellLevel));
        add(new Feature("ANNOTATE_PDFS", R.string.annotation_feature, -1, -1, premiumUpsellLevel));
        add(new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, -1, -1, premiumUpsellLevel));
        add(new Feature("NOTE_VERSIONING", R.string.note_versioning_feature, -1, -1, premiumUpsellLevel));
        add(new Feature("CONTEXT", R.string.context_feature, -1, -1, premiumUpsellLevel));
    }});

    /**
     * Each shared instance below is added to several tier lists, so those lists hold the same
     * Feature objects, not separate ones.
     */
    public static final Feature PASSCODE_FEATURE = new Feature("PASSCODE", R.string.passcode, R.string.passcode_description, R.string.puck_skittles_lock);
    public static final Feature SHARE_FEATURE = new Feature("SHARE", R.string.sharing_feature, R.string.sharing_description, R.string.puck_shared);
    public static final Feature EMAIL_IN_FEATURE = new Feature("EMAIL", R.string.save_email, R.string.save_email_description, R.string.puck_forward_email);
    public static final Feature CLIPPER_FEATURE = new Feature("CLIPPER", R.string.clipper_feature, R.string.clipper_description, R.string.puck_clipper);
    public static final Feature CUSTOM_TEMPLATE = new Feature("TEMPLATE", R.string.custom_templates, R.string.custom_templates_description, R.string.puck_custom_template);
    /**
     * Same arguments as CUSTOM_TEMPLATE plus a trailing true. The premium and pro lists add this
     * one.
     */
    public static final Feature CUSTOM_TEMPLATE_NEW = new Feature("TEMPLATE", R.string.custom_templates, R.string.custom_templates_description, R.string.puck_custom_template, true);
    public static final Feature MULTIPLATFORM = new Feature("MULTI_PLATFORM", R.string.platforms, R.string.platforms_description, R.string.puck_evernote_logo);
    public static final Feature OFFLINE_NOTEBOOKS = new Feature("OFFLINE", R.string.offline_access, R.string.offline_description, R.string.puck_offline_notebook);
    public static final Feature NO_ADS = new Feature("NO_ADS", R.string.no_ads, R.string.no_ads_description, R.string.puck_ads);
    public static final Feature COOPERATION_SPACE = new Feature("COOPERATION_SPACE", R.string.cooperation_space_feature, R.string.cooperation_space_description, R.string.puck_cooperation_space, true);
    public static final Feature MORE_COOPERATION_SPACE_SIZE = new Feature("MORE_COOPERATION_SPACE_SIZE", R.string.cooperation_space_size_feature, R.string.cooperation_space_size_description, R.string.puck_cooperation_space, true);
    public static final Feature PRO_TASK = new Feature("PRO_TASK", R.string.pro_task_feature, R.string.pro_task_feature_description, R.string.puck_task_pro, true);
    /**
     * All three SUPER_NOTE variants share the featureClass "SUPER_NOTE", so a lookup by class
     * returns whichever variant the searched list holds. For example,
     * findFeatureByFeatureClass("SUPER_NOTE", PREMIUM) searches the premium list first and returns
     * SUPER_NOTE_PREMIUM.
     */
    public static final Feature SUPER_NOTE_BASIC = new Feature("SUPER_NOTE", R.string.supernote_basic, R.string.supernote_basic_description, R.string.puck_super_note, true);
    public static final Feature SUPER_NOTE_PREMIUM = new Feature("SUPER_NOTE", R.string.supernote_premium, R.string.supernote_premium_description, R.string.puck_super_note, true);
    public static final Feature SUPER_NOTE_PRO = new Feature("SUPER_NOTE", R.string.supernote_pro, R.string.supernote_pro_description, R.string.puck_super_note, true);
    /**
     * Same pattern: one "SUPER_NOTE_TEMPLATE" class, and each tier list gets its own variant.
     */
    public static final Feature SUPER_NOTE_TEMPLATE_BASIC = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_basic, R.string.supernote_template_basic_description, R.string.puck_super_note_template, true);
    public static final Feature SUPER_NOTE_TEMPLATE_PLUS = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_plus, R.string.supernote_template_plus_description, R.string.puck_super_note_template, true);
    public static final Feature SUPER_NOTE_TEMPLATE_PREMIUM = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_premium, R.string.supernote_template_premium_description, R.string.puck_super_note_template, true);
    public static final Feature SUPER_NOTE_TEMPLATE_PRO = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_pro, R.string.supernote_template_pro_description, R.string.puck_super_note_template, true);

    /**
     * Non-final, unlike the constants above. The pro list reuses DEVICE_COUNT_PREMIUM instead of a
     * variant of its own.
     */
    public static Feature DEVICE_COUNT_BASIC = new Feature("DEVICE_COUNT", R.string.sync_feature, R.string.sync_description, R.string.puck_laptop_mobile);
    public static Feature DEVICE_COUNT_PLUS = new Feature("DEVICE_COUNT", R.string.unlimited_device_count, R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);
    public static Feature DEVICE_COUNT_PREMIUM = new Feature("DEVICE_COUNT", R.string.unlimited_device_count, R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);


    static {
        // Runs once when the class is loaded, so both configuration values and the account check
        // are fixed for as long as the class stays loaded. Later configuration changes or account
        // switches don't rebuild the lists.
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        // Gates the OCR, task and extra cooperation-space entries in the plus, premium and pro
        // lists. The basic list does not read it.
        boolean showLocalizedFeatureList = ConfigurationManager.getInstance().showLocalizedFeatureList();
        //------------------------------- Basic Tier ----------------------------//

        // Devices
        sBasicFeatureList.add(DEVICE_COUNT_BASIC);

        // Quota
        addFeature("QUOTA_LEVEL", R.string.basic_quota, R.string.basic_quota_description, R.string.puck_super_size_uploads, sBasicFeatureList);

        //SuperNote
        sBasicFeatureList.add(SUPER_NOTE_BASIC);
        sBasicFeatureList.add(SUPER_NOTE_TEMPLATE_BASIC);
        // Reads the account that is current when the class is first loaded. Only the basic list
        // depends on it, adding an OCR entry for China-profile accounts.
        if (Global.accountManager().getAccount().info().isChinaProfile()) {
            // OCR
            addFeature("OCR", R.string.basic_ocr, R.string.basic_ocr_description, R.string.puck_ocr, sBasicFeatureList);
        }

        // Text in Images
        addFeature("OCR_IMAGE", R.string.text_in_images, R.string.text_in_images_description, R.string.puck_image_search, sBasicFeatureList);

        // Platform - all levels are multiplatform
        sBasicFeatureList.add(MULTIPLATFORM);

        // Clipper
        sBasicFeatureList.add(CLIPPER_FEATURE);

        // Share
        sBasicFeatureList.add(SHARE_FEATURE);

        // Passcode
        sBasicFeatureList.add(PASSCODE_FEATURE);

        //------------------------------- Plus Tier ----------------------------//

        // Devices
        sPlusFeatureList.add(DEVICE_COUNT_PLUS);

        // Quota
        addFeature("QUOTA_LEVEL", R.string.plus_quota, R.string.plus_quota_description, R.string.puck_super_size_uploads, sPlusFeatureList);

        //SuperNote
        sPlusFeatureList.add(SUPER_NOTE_BASIC);
        // Plus reuses the basic SuperNote entry but has its own template variant.
        sPlusFeatureList.add(SUPER_NOTE_TEMPLATE_PLUS);

        // With the flag off, the plus list has no OCR or OCR_IMAGES_PDF entries. A plus-tier
        // lookup for "OCR" then falls through to the basic list, which holds OCR only for
        // China-profile accounts.
        if (showLocalizedFeatureList) {

            //Ocr Image
            addFeature("OCR", R.string.plus_ocr, R.string.plus_ocr_description, R.string.puck_ocr, sPlusFeatureList);
            // OCR_IMAGES_PDF is added to no other list here. That makes it the feature that lets
            // getServiceLevelToHighlight return PLUS for a basic user, because it is absent from
            // the premium list.
            addFeature("OCR_IMAGES_PDF", R.string.plus_ocr_letter, R.string.plus_ocr_letter_description, R.string.puck_image_search, sPlusFeatureList);

        }

        // Platform
        sPlusFeatureList.add(MULTIPLATFORM);

        // Offline Access
        sPlusFeatureList.add(OFFLINE_NOTEBOOKS);

        // Clipper
        sPlusFeatureList.add(CLIPPER_FEATURE);

        // Email into Notebook
        sPlusFeatureList.add(EMAIL_IN_FEATURE);

        //Email Customer Service
        addFeature("EMAIL_CS", R.string.email_cs, R.string.email_cs_description, R.string.puck_premium_support, sPlusFeatureList);

        // Share
        sPlusFeatureList.add(SHARE_FEATURE);

        // Passcode
        sPlusFeatureList.add(PASSCODE_FEATURE);

        // The default is false, so NO_ADS is added only when the configuration explicitly returns
        // true. The premium and pro tiers repeat the same check.
        if (configurationManager.getConfig("showAdsInPricingTier", false)) {
            // No Ads
            sPlusFeatureList.add(NO_ADS);
        }

        //------------------------------- Premium Tier ----------------------------//

        // Devices
        sPremiumFeatureList.add(DEVICE_COUNT_PREMIUM);

        // Quota
        addFeature("QUOTA_LEVEL", R.string.premium_quota, R.string.premium_quota_description, R.string.puck_super_size_uploads, sPremiumFeatureList);

        //SuperNote
        sPremiumFeatureList.add(SUPER_NOTE_PREMIUM);
        sPremiumFeatureList.add(SUPER_NOTE_TEMPLATE_PREMIUM);

        // With the flag off, the premium list has no TASK_LIST_COUNT, TASK_COUNT or OCR entry.
        if (showLocalizedFeatureList) {
            // Task List Count
            sPremiumFeatureList.add(new Feature("TASK_LIST_COUNT", R.string.premium_task_list, R.string.premium_task_list_description, R.string.puck_task_list, true));

            // Task Count
            sPremiumFeatureList.add(new Feature("TASK_COUNT", R.string.premium_task, R.string.premium_task_description, R.string.puck_task, true));
            // Premium's OCR entry exists only under the flag, so
            // isFeatureInPremiumFeatureList("OCR") depends on it.
            sPremiumFeatureList.add(new Feature("OCR", R.string.premium_ocr, R.string.premium_ocr_description, R.string.puck_ocr, true));

        }
        //Document Search
        addFeature("SEARCH", R.string.search_feature, R.string.search_feature_description, R.string.puck_document_search, sPremiumFeatureList);
        //custom template
        sPremiumFeatureList.add(CUSTOM_TEMPLATE_NEW);

        // Premium always gets COOPERATION_SPACE. Pro gets MORE_COOPERATION_SPACE_SIZE instead, and
        // only under the localization flag.
        sPremiumFeatureList.add(COOPERATION_SPACE);

        // Platform
        sPremiumFeatureList.add(MULTIPLATFORM);

        // Offline Notebooks
        sPremiumFeatureList.add(OFFLINE_NOTEBOOKS);

        // Clipper
        sPremiumFeatureList.add(CLIPPER_FEATURE);

        // Forward Email into Notebook
        sPremiumFeatureList.add(EMAIL_IN_FEATURE);

        //Premium Email Customer Service
        addFeature("EMAIL_CS", R.string.premium_email_cs, R.string.premium_email_cs_description, R.string.puck_premium_support, sPremiumFeatureList);

        // Annotation
        addFeature("ANNOTATE_PDFS", R.string.annotation_feature, R.string.annotation_description, R.string.puck_annotate, sPremiumFeatureList);

        // Scan Business Card
        addFeature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam, sPremiumFeatureList);

        // Presentation Feature
        addFeature("PRESENTATION", R.string.presentation_feature, R.string.presentation_description, R.string.puck_presentation_mode, sPremiumFeatureList);

        // Note Versioning
        addFeature("NOTE_VERSIONING", R.string.note_versioning_feature, R.string.note_versioning_description, R.string.puck_clip_again, sPremiumFeatureList);

        // Context
        addFeature("CONTEXT", R.string.context_feature, R.string.context_description, R.string.puck_context, sPremiumFeatureList);

        // Share
        sPremiumFeatureList.add(SHARE_FEATURE);

        // Passcode
        sPremiumFeatureList.add(PASSCODE_FEATURE);

        // No Ads
        if (ConfigurationManager.getInstance().getConfig("showAdsInPricingTier", false)) {
            // Same key and default as the plus tier. It is fetched through getInstance() again,
            // not through the local configurationManager.
            sPremiumFeatureList.add(NO_ADS);
        }

        //------------------------------- Pro Tier ----------------------------//
        // Devices
        sProFeatureList.add(DEVICE_COUNT_PREMIUM);

        // Quota
        addFeature("QUOTA_LEVEL", R.string.pro_quota, R.string.pro_quota_description, R.string.puck_super_size_uploads, sProFeatureList);

        //SuperNote
        sProFeatureList.add(SUPER_NOTE_PRO);
        sProFeatureList.add(SUPER_NOTE_TEMPLATE_PRO);

        // Pro repeats premium's localized block with pro strings and adds PRO_TASK, which appears
        // in no other list.
        if (showLocalizedFeatureList) {
            // Task List Count
            sProFeatureList.add(new Feature("TASK_LIST_COUNT", R.string.pro_task_list, R.string.pro_task_list_description, R.string.puck_task_list, true));

            // Task Count
            sProFeatureList.add(new Feature("TASK_COUNT", R.string.pro_task, R.string.pro_task_description, R.string.puck_task, true));
            sProFeatureList.add(PRO_TASK);
            sProFeatureList.add(new Feature("OCR", R.string.pro_ocr, R.string.pro_ocr_description, R.string.puck_ocr, true));
        }

        //Document Search
        addFeature("SEARCH", R.string.search_feature, R.string.search_feature_description, R.string.puck_document_search, sProFeatureList);
        //custom template
        sProFeatureList.add(CUSTOM_TEMPLATE_NEW);

        //cooperation space
        if (showLocalizedFeatureList) {
            // No other cooperation-space entry is added to pro, so with the flag off the pro list
            // has none.
            sProFeatureList.add(MORE_COOPERATION_SPACE_SIZE);
        }

        // Platform
        sProFeatureList.add(MULTIPLATFORM);

        // Offline Notebooks
        sProFeatureList.add(OFFLINE_NOTEBOOKS);

        // Clipper
        sProFeatureList.add(CLIPPER_FEATURE);

        // Forward Email into Notebook
        sProFeatureList.add(EMAIL_IN_FEATURE);

        //Premium Email Customer Service
        addFeature("EMAIL_CS", R.string.premium_email_cs, R.string.premium_email_cs_description, R.string.puck_premium_support, sProFeatureList);

        // Annotation
        addFeature("ANNOTATE_PDFS", R.string.annotation_feature, R.string.annotation_description, R.string.puck_annotate, sProFeatureList);

        // Scan Business Card
        addFeature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam, sProFeatureList);

        // Presentation Feature
        addFeature("PRESENTATION", R.string.presentation_feature, R.string.presentation_description, R.string.puck_presentation_mode, sProFeatureList);

        // Note Versioning
        addFeature("NOTE_VERSIONING", R.string.note_versioning_feature, R.string.note_versioning_description, R.string.puck_clip_again, sProFeatureList);

        // Context
        addFeature("CONTEXT", R.string.context_feature, R.string.context_description, R.string.puck_context, sProFeatureList);

        // Share
        sProFeatureList.add(SHARE_FEATURE);

        // Passcode
        sProFeatureList.add(PASSCODE_FEATURE);

        // No Ads
        if (ConfigurationManager.getInstance().getConfig("showAdsInPricingTier", false)) {
            // The pro list ends here. No highlighted map is built for pro, so
            // getHighlightedFeatureDetails falls back to the basic map for PRO.
            sProFeatureList.add(NO_ADS);
        }

        // Highlighted Features
        sBasicHighlightedFeatures.put(
                "DEVICE_COUNT",
                new Feature("DEVICE_COUNT", R.string.up_to_2_devices, R.string.up_to_2_devices_desc, R.string.puck_desktop,
                        ServiceLevel.BASIC));
        // Each highlighted map gets the same nine keys. HashMap.put would replace an earlier value
        // under a repeated key, so each key is written once per map.
        sBasicHighlightedFeatures.put(
                "QUOTA_LEVEL",
                new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads,
                        ServiceLevel.BASIC));
        sBasicHighlightedFeatures.put(
                "OFFLINE",
                new Feature("OFFLINE", R.string.access_offline_basic, R.string.access_offline_desc, R.string.puck_offline_notebook,
                        ServiceLevel.PLUS));
        sBasicHighlightedFeatures.put(
                "EMAIL",
                new Feature("EMAIL", R.string.forward_email_basic, R.string.forward_email_desc, R.string.puck_email,
                        ServiceLevel.PLUS));
        sBasicHighlightedFeatures.put(
                "SEARCH",
                new Feature("SEARCH", R.string.search_in_docs, R.string.search_in_docs_desc, R.string.puck_search_note,
                        ServiceLevel.PREMIUM));
        sBasicHighlightedFeatures.put(
                "PRESENTATION",
                new Feature("PRESENTATION", R.string.present_notes, R.string.present_notes_desc, R.string.puck_presentation_mode,
                        ServiceLevel.PREMIUM));
        sBasicHighlightedFeatures.put(
                "ANNOTATE_PDFS",
                new Feature("ANNOTATE_PDFS", R.string.annotate_pdf, R.string.annotate_pdf_desc, R.string.puck_annotate,
                        ServiceLevel.PREMIUM));
        sBasicHighlightedFeatures.put(
                "SCAN_BIZ_CARDS",
                new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam,
                        ServiceLevel.PREMIUM));
        sBasicHighlightedFeatures.put(
                "NOTE_VERSIONING",
                new Feature("NOTE_VERSIONING", R.string.note_history, R.string.note_history_desc, R.string.puck_note_history,
                        ServiceLevel.PREMIUM));

        // Differs from the basic map in the DEVICE_COUNT, OFFLINE and EMAIL strings. The other six
        // entries use the same resources as the basic map.
        sPlusHighlightedFeatures.put(
                "DEVICE_COUNT",
                new Feature("DEVICE_COUNT", R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop,
                        ServiceLevel.BASIC));
        sPlusHighlightedFeatures.put(
                "QUOTA_LEVEL",
                new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads,
                        ServiceLevel.BASIC));
        sPlusHighlightedFeatures.put(
                "OFFLINE",
                new Feature("OFFLINE", R.string.access_offline, R.string.access_offline_desc, R.string.puck_offline_notebook,
                        ServiceLevel.PLUS));
        sPlusHighlightedFeatures.put(
                "EMAIL",
                new Feature("EMAIL", R.string.forward_email, R.string.forward_email_desc, R.string.puck_email,
                        ServiceLevel.PLUS));
        sPlusHighlightedFeatures.put(
                "SEARCH",
                new Feature("SEARCH", R.string.search_in_docs, R.string.search_in_docs_desc, R.string.puck_search_note,
                        ServiceLevel.PREMIUM));
        sPlusHighlightedFeatures.put(
                "PRESENTATION",
                new Feature("PRESENTATION", R.string.present_notes, R.string.present_notes_desc, R.string.puck_presentation_mode,
                        ServiceLevel.PREMIUM));
        sPlusHighlightedFeatures.put(
                "ANNOTATE_PDFS",
                new Feature("ANNOTATE_PDFS", R.string.annotate_pdf, R.string.annotate_pdf_desc, R.string.puck_annotate,
                        ServiceLevel.PREMIUM));
        sPlusHighlightedFeatures.put(
                "SCAN_BIZ_CARDS",
                new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam,
                        ServiceLevel.PREMIUM));
        sPlusHighlightedFeatures.put(
                "NOTE_VERSIONING",
                new Feature("NOTE_VERSIONING", R.string.note_history, R.string.note_history_desc, R.string.puck_note_history,
                        ServiceLevel.PREMIUM));

        // Same as the plus map except that SEARCH, PRESENTATION, ANNOTATE_PDFS, SCAN_BIZ_CARDS and
        // NOTE_VERSIONING use the *_premium name strings.
        sPremiumHighlightedFeatures.put(
                "DEVICE_COUNT",
                new Feature("DEVICE_COUNT", R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop,
                        ServiceLevel.BASIC));
        sPremiumHighlightedFeatures.put(
                "QUOTA_LEVEL",
                new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads,
                        ServiceLevel.BASIC));
        sPremiumHighlightedFeatures.put(
                "OFFLINE",
                new Feature("OFFLINE", R.string.access_offline, R.string.access_offline_desc, R.string.puck_offline_notebook,
                        ServiceLevel.PLUS));
        sPremiumHighlightedFeatures.put(
                "EMAIL",
                new Feature("EMAIL", R.string.forward_email, R.string.forward_email_desc, R.string.puck_email,
                        ServiceLevel.PLUS));
        sPremiumHighlightedFeatures.put(
                "SEARCH",
                new Feature("SEARCH", R.string.search_in_docs_premium, R.string.search_in_docs_desc, R.string.puck_search_note,
                        ServiceLevel.PREMIUM));
        sPremiumHighlightedFeatures.put(
                "PRESENTATION",
                new Feature("PRESENTATION", R.string.present_notes_premium, R.string.present_notes_desc, R.string.puck_presentation_mode,
                        ServiceLevel.PREMIUM));
        sPremiumHighlightedFeatures.put(
                "ANNOTATE_PDFS",
                new Feature("ANNOTATE_PDFS", R.string.annotate_pdf_premium, R.string.annotate_pdf_desc, R.string.puck_annotate,
                        ServiceLevel.PREMIUM));
        sPremiumHighlightedFeatures.put(
                "SCAN_BIZ_CARDS",
                new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards_premium, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam,
                        ServiceLevel.PREMIUM));
        sPremiumHighlightedFeatures.put(
                "NOTE_VERSIONING",
                new Feature("NOTE_VERSIONING", R.string.note_history_premium, R.string.note_history_desc, R.string.puck_note_history,
                        ServiceLevel.PREMIUM));
    }


    //------------------------------  Public Accessor Methods -----------------------------//

    /**
     * Ensures the promoted feature is at the front of the list; if the first element does not match,
     * the feature is looked up and added to the front of the list
     */
    public static void ensureFeatureIsPresentInList(List<Feature> featureList, ServiceLevel serviceLevel, String promotedFeatureClass) {
        // An empty list is rejected instead of being given the promoted feature, and a null
        // promotedFeatureClass is rejected next. Both cases return with the list unchanged.
        if (featureList == null || featureList.isEmpty()) {
            LOGGER.warn("ensureFeatureIsPresentInList - something is wrong with featureList; aborting");
            return;
        }
        if (promotedFeatureClass == null) {
            LOGGER.warn("ensureFeatureIsPresentInList - promotedFeatureClass is null; aborting");
            return;
        }
        // Only index 0 is compared. Unlike getAllFeaturesWithPromotion, a match further down is
        // left in place, and a second instance is inserted in front of it.
        if (featureList.get(0).featureClass.equals(promotedFeatureClass)) {
            //promoted feature is already in front of list, simply return
            return;
        }
        // The cascade may return an entry from a lower tier's list. For example, "OFFLINE" at PLUS
        // comes from the plus list, while "CLIPPER" at BASIC comes from the basic list.
        Feature promotedFeature = findFeatureByFeatureClass(promotedFeatureClass, serviceLevel);
        if (promotedFeature == null) {
            LOGGER.warn("ensureFeatureIsPresentInList - findFeatureByFeatureClass returned null; aborting");
            return;
        }
        // Inserts into the caller's list, so that list must be modifiable. Passing
        // UPSELL_FEATURE_LIST here would throw UnsupportedOperationException.
        featureList.add(0, promotedFeature);
    }

    /**
     * Search for feature object in the feature lists available to the passed in service level
     * matching passed in feature class
     */
    public static Feature findFeatureByFeatureClass(String featureClass, ServiceLevel serviceLevel) {
        List<Feature> currentServiceLevelFeatures = null;
        boolean containsPremiumServiceFeatures = false;
        boolean containsPlusServiceFeatures = false;
        // A switch on a null enum throws NullPointerException. Levels with no case here, such as
        // PRO, leave both flags false, so only the basic list is searched. For example,
        // findFeatureByFeatureClass("SEARCH", PRO) returns null because SEARCH is not in the basic
        // list.
        switch (serviceLevel) {
            case BASIC: {
                break;
            }
            case PLUS: {
                containsPlusServiceFeatures = true;
                break;
            }
            case PREMIUM: {
                containsPremiumServiceFeatures = true;
                containsPlusServiceFeatures = true;
                break;
            }
        }
        // Higher tiers are searched first, so a tier-specific variant wins over a lower tier's
        // entry with the same class. For example, "QUOTA_LEVEL" at PREMIUM returns the premium
        // quota entry.
        if (containsPremiumServiceFeatures) {
            currentServiceLevelFeatures = getAllPremiumFeaturesList();
            Feature featureObj = getFeatureFromList(featureClass, currentServiceLevelFeatures);
            if (featureObj != null) {
                return featureObj;
            }
        }
        if (containsPlusServiceFeatures) {
            currentServiceLevelFeatures = getAllPlusFeaturesList();
            Feature featureObj = getFeatureFromList(featureClass, currentServiceLevelFeatures);
            if (featureObj != null) {
                return featureObj;
            }
        }
        // The basic list is the final fallback for every level, and a miss there returns null.
        currentServiceLevelFeatures = getAllBasicFeaturesList();
        return getFeatureFromList(featureClass, currentServiceLevelFeatures);
    }

    public static List<Feature> getAllBasicFeaturesList() {
        // Each call goes back to ArraysUtil.clone on the stored list. The same applies to the
        // plus, premium and pro accessors below.
        return ArraysUtil.clone(sBasicFeatureList);
    }

    /**
     * Promotion happens only when the requested level's own list holds the class. The unmodifiable
     * list is copied before reordering. Otherwise the shared unmodifiable list itself is returned,
     * so callers must not modify it. For example, (PREMIUM, "SEARCH") returns a copy with the
     * SEARCH entry first, while (PREMIUM, "CLIPPER") returns a copy in the original order because
     * CLIPPER is not an upsell entry.
     */
    public static List<Feature> getAllFeatureListUpsell(ServiceLevel serviceLevel, @Nullable String promotedFeatureClass) {
        if (!TextUtils.isEmpty(promotedFeatureClass) && serviceLevelContainsFeature(serviceLevel, promotedFeatureClass)) {
            return getAllFeaturesWithPromotion(new ArrayList<>(UPSELL_FEATURE_LIST), promotedFeatureClass);
        } else {
            return UPSELL_FEATURE_LIST;
        }
    }

    /**
     * PRO and any other unlisted level reach the default branch and get the basic list with a
     * warning. The two-argument overload below handles PRO with its own list.
     */
    public static List<Feature> getAllFeaturesListForServiceLevel(ServiceLevel serviceLevel) {
        List<Feature> currentServiceLevelFeatures;
        switch (serviceLevel) {
            case BASIC:
                currentServiceLevelFeatures = getAllBasicFeaturesList();
                break;
            case PLUS:
                currentServiceLevelFeatures = getAllPlusFeaturesList();
                break;
            case PREMIUM:
                currentServiceLevelFeatures = getAllPremiumFeaturesList();
                break;
            default:
                LOGGER.warn("getAllFeaturesListForServiceLevel - did not find matching service level; returning basic feature map");
                currentServiceLevelFeatures = getAllBasicFeaturesList();
                break;
        }
        return currentServiceLevelFeatures;
    }

    /**
     * Moves the first entry whose class matches to index 0 and returns the same list object. For
     * example, promoting "C" in [A, B, C] gives [C, A, B]. With no match, or a null class, the
     * list comes back unchanged. The list must support iterator removal and insertion.
     */
    public static List<Feature> getAllFeaturesWithPromotion(List<Feature> featureList, String promotedFeatureClass) {
        if (promotedFeatureClass == null) {
            return featureList;
        } else {
            Feature promotedFeature = null;
            Iterator<Feature> iterator = featureList.iterator();
            while (iterator.hasNext()) {
                Feature feature = iterator.next();
                if (feature.featureClass.equals(promotedFeatureClass)) {
                    promotedFeature = feature;
                    // Removing before re-adding keeps a single instance of the feature. Breaking
                    // out of the loop stops after the first match, so later duplicates stay where
                    // they are.
                    iterator.remove();
                    break;
                }
            }
            if (promotedFeature != null) {
                featureList.add(0, promotedFeature);
            }
        }
        return featureList;
    }

    public static List<Feature> getAllPlusFeaturesList() {
        return ArraysUtil.clone(sPlusFeatureList);
    }

    public static List<Feature> getAllPremiumFeaturesList() {
        return ArraysUtil.clone(sPremiumFeatureList);
    }

    public static List<Feature> getAllProFeaturesList() {
        return ArraysUtil.clone(sProFeatureList);
    }

    /**
     * Search for Feature in the passed in list matching the selected feature class
     *
     * @param selectedFeatureClass selected feature class
     * @param featureList          list object for all the features for a particular service level
     * @return Feature object if match is found else return null
     */
    public static Feature getFeatureFromList(String selectedFeatureClass, List<Feature> featureList) {
        // An empty class string is treated like null: a warning is logged and null is returned.
        if (TextUtils.isEmpty(selectedFeatureClass) || featureList == null) {
            LOGGER.warn("getFeatureFromList - something wrong with featureClass or featureList; returning null");
            return null;
        }
        // The first entry in list order with an equal featureClass wins, so the order of additions
        // in the static block decides which of two same-class entries is found.
        for (Feature feature : featureList) {
            if (feature.featureClass.equals(selectedFeatureClass)) {
                return feature;
            }
        }
        return null;
    }

    /**
     * Only PLUS and PREMIUM have their own maps. BASIC, PRO and any other level read the basic
     * map, and a null level throws from the switch. A class outside the nine keys, such as
     * "CONTEXT", returns null.
     */
    public static Feature getHighlightedFeatureDetails(ServiceLevel serviceLevel, String selectedFeatureClass) {
        Feature highlightedFeature;
        switch (serviceLevel) {
            case PLUS: {
                highlightedFeature = sPlusHighlightedFeatures.get(selectedFeatureClass);
                break;
            }
            case PREMIUM: {
                highlightedFeature = sPremiumHighlightedFeatures.get(selectedFeatureClass);
                break;
            }
            default: {
                highlightedFeature = sBasicHighlightedFeatures.get(selectedFeatureClass);
                break;
            }
        }

        return highlightedFeature;
    }

    /**
     * Get's service level based on account info
     *
     * @param context     android context of the App
     * @param accountInfo AppAccountInfo object for respective logged in account
     * @return display-able string of service level of user's current account
     */
    public static String getServiceLevelTitle(Context context, AppAccountInfo accountInfo) {
        // Also returns null when the account has no business access and its level is none of the
        // four checked below.
        if (accountInfo == null) {
            return null;
        }

        String serviceLevelTitle = null;
        ServiceLevel currentServiceLevel = accountInfo.getServiceLevel();
        // Business access is checked before the service level, so an account with business access
        // gets the business title whatever its level is.
        if (accountInfo.canAccessBusiness()) {
            // String in between for space between words - Evernote Business
            serviceLevelTitle = context.getString(R.string.evernote) + " " + context.getString(R.string.pref_business_title);
        } else if (currentServiceLevel == ServiceLevel.BASIC) {
            serviceLevelTitle = context.getString(R.string.evernote_basic);
        } else if (currentServiceLevel == ServiceLevel.PLUS) {
            serviceLevelTitle = context.getString(R.string.evernote_plus);
        } else if (currentServiceLevel == ServiceLevel.PREMIUM) {
            serviceLevelTitle = context.getString(R.string.evernote_premium);
        } else if (currentServiceLevel == ServiceLevel.PRO) {
            serviceLevelTitle = context.getString(R.string.evernote_pro);
        }
        return serviceLevelTitle;
    }

    /**
     * If a user cannot access a particular feature in their service level, then you have to highlight the next service level
     * where that feature is available. But if the next service level also does not provide access to that feature, then simply
     * highlight the highest service level
     *
     * @param currentServiceLevel        user's service level from account object
     * @param selectedUnhighlightedFeature unhighlighted feature selected by user
     * @return respective service level object that highlights the selected feature
     */
    public static ServiceLevel getServiceLevelToHighlight(ServiceLevel currentServiceLevel, String selectedUnhighlightedFeature) {
        // For a basic user, the premium list is checked before the plus one, so a feature held by
        // both tiers leads to the region's highest level. For example, "OFFLINE" is in the premium
        // list, so the result is the highest level. With the localization flag on,
        // "OCR_IMAGES_PDF" is found only in the plus list, so the result is PLUS.
        ServiceLevel serviceLevelObj;
        if (currentServiceLevel == ServiceLevel.BASIC) {
            if (isFeatureInPremiumFeatureList(selectedUnhighlightedFeature)) {
                serviceLevelObj = HighestServiceLevelProxy.getHighestServiceLevelByUserRegion();
            } else if (isFeatureInPlusFeatureList(selectedUnhighlightedFeature)) {
                serviceLevelObj = ServiceLevel.PLUS;
            } else {
                // The selected class is in neither the premium nor the plus list (for example, a
                // basic-only feature or an unknown class), so the region's highest level is used.
                serviceLevelObj = HighestServiceLevelProxy.getHighestServiceLevelByUserRegion();
            }
        } else {
            // For every level other than BASIC the selected feature is not consulted at all.
            serviceLevelObj = HighestServiceLevelProxy.getHighestServiceLevelByUserRegion();
        }
        return serviceLevelObj;
    }

    @ColorInt
    public static int getTierColor(@NonNull ServiceLevel serviceLevel) {
        switch (serviceLevel) {
            case PLUS:
                return ContextCompat.getColor(Evernote.getEvernoteApplicationContext(), R.color.plus_tier_blue);
            case PREMIUM:
            case BUSINESS:
                return ContextCompat.getColor(Evernote.getEvernoteApplicationContext(), R.color.premium_tier_green);
            case PRO:
                return ContextCompat.getColor(Evernote.getEvernoteApplicationContext(), R.color.pro_tier_ship_gray);
            default:
                return ContextCompat.getColor(Evernote.getEvernoteApplicationContext(), R.color.basic_tier_gray);
        }

    }

    public static boolean isFeatureInBasicFeatureList(String selectedFeatureClass) {
        List<Feature> selectedFeatureList = getAllBasicFeaturesList();
        return isFeatureInFeatureListForServiceLevel(selectedFeatureList, selectedFeatureClass);
    }

    /**
     * Linear scan on featureClass equality. It gives the same answer as getFeatureFromList(...) !=
     * null but logs its own warnings for null or empty input.
     */
    public static boolean isFeatureInFeatureListForServiceLevel(List<Feature> featureList, String selectedFeatureClass) {
        if (featureList == null) {
            LOGGER.warn("isFeatureInFeatureListForServiceLevel - featureList is null; returning false");
            return false;
        }
        if (TextUtils.isEmpty(selectedFeatureClass)) {
            LOGGER.warn("isFeatureInFeatureListForServiceLevel - featureClass is empty; returning false");
            return false;
        }
        boolean isFeatureInList = false;
        for (Feature feature : featureList) {
            if (feature.featureClass.equals(selectedFeatureClass)) {
                isFeatureInList = true;
                break;
            }
        }
        return isFeatureInList;
    }

    /**
     * Builds a fresh list with ArraysUtil.clone on each call and then scans it.
     */
    public static boolean isFeatureInPlusFeatureList(String selectedFeatureClass) {
        List<Feature> selectedFeatureList = getAllPlusFeaturesList();
        return isFeatureInFeatureListForServiceLevel(selectedFeatureList, selectedFeatureClass);
    }

    public static boolean isFeatureInPremiumFeatureList(String selectedFeatureClass) {
        List<Feature> selectedFeatureList = getAllPremiumFeaturesList();
        return isFeatureInFeatureListForServiceLevel(selectedFeatureList, selectedFeatureClass);
    }

    /**
     * Only BASIC, PLUS and PREMIUM are checked, so PRO and any other level return false. This
     * means getAllFeatureListUpsell never promotes for those levels.
     */
    public static boolean serviceLevelContainsFeature(ServiceLevel serviceLevel, String featureClass) {
        if (serviceLevel == null) {
            LOGGER.warn("serviceLevelContainsFeature - serviceLevel is null; returning false");
            return false;
        }
        if (TextUtils.isEmpty(featureClass)) {
            LOGGER.warn("serviceLevelContainsFeature - featureClass is emptying; returning false");
            return false;
        }
        boolean serviceLevelContainsFeature = false;
        if (serviceLevel == ServiceLevel.BASIC) {
            serviceLevelContainsFeature = isFeatureInBasicFeatureList(featureClass);
        } else if (serviceLevel == ServiceLevel.PLUS) {
            serviceLevelContainsFeature = isFeatureInPlusFeatureList(featureClass);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            serviceLevelContainsFeature = isFeatureInPremiumFeatureList(featureClass);
        }
        return serviceLevelContainsFeature;
    }

    /**
     * These one-argument overloads take the tier list from the matching accessor and then apply
     * getAllFeaturesWithPromotion to it. A null class leaves the list order unchanged.
     */
    public static List<Feature> getAllBasicFeaturesList(String promotedFeatureClass) {
        return getAllFeaturesWithPromotion(getAllBasicFeaturesList(), promotedFeatureClass);
    }

    public static List<Feature> getAllPlusFeaturesList(String promotedFeatureClass) {
        return getAllFeaturesWithPromotion(getAllPlusFeaturesList(), promotedFeatureClass);
    }

    public static List<Feature> getAllPremiumFeaturesList(String promotedFeatureClass) {
        return getAllFeaturesWithPromotion(getAllPremiumFeaturesList(), promotedFeatureClass);
    }

    public static List<Feature> getAllProFeaturesList(String promotedFeatureClass) {
        return getAllFeaturesWithPromotion(getAllProFeaturesList(), promotedFeatureClass);
    }

    /**
     * Unlike the one-argument overload, this one handles PRO. Any other level yields null, which
     * is then replaced by a new empty list, so the result is never null. A null level throws from
     * the switch.
     */
    public static List<Feature> getAllFeaturesListForServiceLevel(ServiceLevel serviceLevel, String promotedFeatureClass) {
        List<Feature> currentServiceLevelFeatures;
        switch (serviceLevel) {
            case BASIC:
                currentServiceLevelFeatures = getAllBasicFeaturesList(promotedFeatureClass);
                break;
            case PLUS:
                currentServiceLevelFeatures = getAllPlusFeaturesList(promotedFeatureClass);
                break;
            case PREMIUM:
                currentServiceLevelFeatures = getAllPremiumFeaturesList(promotedFeatureClass);
                break;
            case PRO:
                currentServiceLevelFeatures = getAllProFeaturesList(promotedFeatureClass);
                break;
            default:
                currentServiceLevelFeatures = null;
                break;
        }
        // An empty tier list is also swapped for a new ArrayList, and a warning is logged.
        if (currentServiceLevelFeatures == null || currentServiceLevelFeatures.isEmpty()) {
            LOGGER.warn("getAllFeaturesListForServiceLevel - featureList is empty or null; returning empty list");
            currentServiceLevelFeatures = new ArrayList<>();
        }
        return currentServiceLevelFeatures;
    }

    //------------------------------  Private Helper Methods -----------------------------//
    private static void addFeature(String featureClass, int featureName, int featureDesc, int puckResId, List<Feature> featureList) {
        featureList.add(new Feature(featureClass, featureName, featureDesc, puckResId));
    }
}

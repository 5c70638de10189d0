package com.evernote.edam.catalog;

/**
 * Shared catalog keys and formats. The action strings expect a single format argument, the item
 * id, in place of %s. Attribute keys are compared as written, so their mixed casing must be kept.
 * The featurette pattern is anchored at both ends and accepts 1 to 128 characters.
 */
public class Constants {

    /**
     * Action URI for purchasing a virtual item.
     * %s takes the id of the item.
     **/
    public final static String ACTION_EVERNOTE_DIGITAL = "evernote://market/purchase-virtual/%s";

    /**
     * Action URI for adding a single item to the shopping cart.
     * %s takes the id of the item.
     **/
    public final static String ACTION_PHYSICAL_ADD_TO_CART = "evernote://market/add-item/%s";

    /**
     * Base path of featurette URLs.
     **/
    public final static String FEATURETTE_BASE_PATH = "/market/feature/";

    /**
     * Attribute key for hiding an item from the all-products view.
     **/
    public final static String ATTR_ALL_PRODUCTS_VIEW_HIDE = "all_products_view_hide";

    /**
     * Attribute key for an alternate title of a product.
     **/
    public final static String ATTR_ALTERNATE_TITLE = "alternate_title";

    /**
     * Attribute key for the position of an item in a set.
     **/
    public final static String ATTR_POSITION = "position";

    /**
     * Attribute key for the sort order of variants.
     **/
    public final static String ATTR_VARIANT_SORT_ORDER = "sortOrder";

    /**
     * Attribute key used to group items into categories.
     **/
    public final static String ATTR_GROUPING_KEY = "GROUPING_KEY";

    /**
     * Attribute key used to tell items within a group apart.
     **/
    public final static String ATTR_DIFFERENTIATING_ATTR = "DIFFERENTIATING_ATTR";

    /**
     * Pattern that featurette names must match.
     **/
    public final static String FEATURETTE_NAME_REGEX = "^[\\w-_]{1,128}$";

}

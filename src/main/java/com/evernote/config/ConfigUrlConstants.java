package com.evernote.config;

public class ConfigUrlConstants {

    public static final String STAGE_SERVER_URL = "https://config.stage.vendor.example";
    public static final String PRODUCTION_SERVER_URL = "https://config.app.vendor.example";

    /**
     *  NameSpace_xxx = {"Namespace Name" : "xxx"}
     *  value of Namespace_xxx will be used to sent request.
     */
    public static final String NAME_SPACE_PREFIX = "NameSpace_";

    /**
     * Namespace fetched on every scheduled or forced fetch; further namespaces come from
     * NameSpace_ keys in responses.
     */
    public static final String DEFAULT_NAME_SPACE = "application";

}

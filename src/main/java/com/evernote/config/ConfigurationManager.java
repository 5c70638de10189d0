/*
 * Keeps a process-wide map of configuration values fetched from a remote server, with a fallback
 * to copies saved in app-internal storage. A fetch posts device and account details for one
 * namespace on an io thread. A good response is copied into the map and written to a file named
 * after the namespace, and a failed one reloads that file instead. Any key starting with
 * NameSpace_ names another namespace, which a network response fetches in turn. getConfig reads
 * the stored string and converts it through Gson to the type of the caller's default value.
 */
package com.evernote.config;

import static com.evernote.config.ConfigUrlConstants.DEFAULT_NAME_SPACE;
import static com.evernote.config.ConfigUrlConstants.NAME_SPACE_PREFIX;
import static com.evernote.config.ConfigUrlConstants.PRODUCTION_SERVER_URL;
import static com.evernote.config.ConfigUrlConstants.STAGE_SERVER_URL;
import static com.evernote.config.constants.ConfigConstants.CONFIG_REQUEST_DEFAULT_INTERVAL;
import static com.evernote.config.constants.ConfigConstants.CONFIG_REQUEST_INTERVAL;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.BootstrapUtils;
import com.evernote.properties.ReleaseProperties;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.JSONUtil;
import com.evernote.util.TextUtil;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:
 *  This class fetch config values and save them to memory.
 *  Read resource from local file if there isn't any new data from config.
 *
 * 　How to add new config value?
 * 　　create a new class in /constants directory
 *
 **/

public class ConfigurationManager {
    /**
     * Receives the result of one namespace request. With RxJava 2, a callable that returns null
     * makes the Single fail, so a failed request reaches onError rather than onResponse(null).
     */
    public interface ResponseCallBack {
        void onResponse(JSONObject response);
        void onError();
    }

    public static final Logger LOGGER = Logger.getLogger(ConfigurationManager.class);
    /**
     * Volatile, so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    public static volatile ConfigurationManager instance = null;
    public static final String LAST_REQUEST_TIME = "last_request_time";
    public static final String CONFIG_DETAIL_URL = "/configfiles/json/com.everconnection.android/default/%s";
    public static final String CONFIG_FILE_FOLDER = "config_file/";
    /**
     * 15 * 60 * 1000 = 900,000 ms, the resume refetch threshold.
     */
    public static final int CONFIG_ON_RESUME_FETCH_INTERVAL_TIME = 15 * 60 * 1000;

    /**
     * Stays 0 until fetchAppConfig first runs, and fetchAppConfigIfNeeded does nothing while it is
     * 0.
     */
    public static long CONFIG_LATEST_FETCH_APOLLO_TIME = 0;

    public Gson mGson = new Gson();
    /**
     * Holds raw string values. It is written from io threads and may be read from any thread.
     */
    public ConcurrentHashMap<String, String> mConfigMap = new ConcurrentHashMap<>();
    /**
     * File names already read this process, guarded by synchronized(this) in loadJsonFromFile.
     */
    public Set<String> loadedFromSavedFile = new HashSet<>();

    public static void fetchAppConfigIfNeeded() {
        // If the last fetch began at t, a call at t+16 min forces a new fetch that skips the
        // saved-interval check, and a call at t+10 min does nothing.
        if (CONFIG_LATEST_FETCH_APOLLO_TIME > 0
                && (System.currentTimeMillis() - CONFIG_LATEST_FETCH_APOLLO_TIME) > CONFIG_ON_RESUME_FETCH_INTERVAL_TIME) {
            getInstance().forceToFetchAppConfig();
        }
    }

    @Nonnull
    public static ConfigurationManager getInstance() {
        if (instance == null) {
            synchronized (ConfigurationManager.class) {
                if (instance == null) {
                    instance = new ConfigurationManager();
                }
            }
        }
        return instance;
    }

    public void fetchAppConfig() {
        fetchAppConfig(false);
    }

    public void forceToFetchAppConfig() {
        fetchAppConfig(true);
    }

    /**
     * Loads every saved namespace file into the map off the main thread. Passing true means
     * NameSpace_ keys inside these files start no network fetches.
     */
    public void generateMapFromSavedFile() {
        Single.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                String path = Global.file().getEvernoteInternalPath().concat(CONFIG_FILE_FOLDER);
                return FileUtils.getFilesInDirectory(path, false);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> files) throws Exception {
                        if (files != null && files.size() != 0) {
                            for (File file : files) {
                                LOGGER.info("ConfigManager : generateMapFromSavedFile "
                                        + file.getName());
                                processData(loadJsonFromFile(file), true);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LOGGER.error(throwable.getMessage());
                    }
                });
    }

    /**
     * @param defaultValue should be given a default value for those config items in Apollo does not exist.
     *                     do not need to handle primitive object.
     *                     it'll be boxed when called, the clas of response object would
     *                     be corresponding class.
     */
    public <T> T getConfig(String key, T defaultValue) {

        // Starts as the default, so every path that fails to convert falls back to it.
        Object result = defaultValue;

        String tempValue = mConfigMap.get(key);
        if (tempValue != null) {
            // Only String, Integer, Boolean, Double and Long defaults are converted. For any other
            // type the stored value is ignored and the default is returned.
            Type clazz = classOfT(result);
            if (clazz == null) {
                return result == null ? null : (T) result;
            }

            // Strings are returned as stored, with no JSON parsing, so an unquoted value such as
            // abc still works.
            if (clazz == String.class) {
                return (T) tempValue;
            }

            // For example, a stored "30" with default 24 yields Integer 30. If parsing throws,
            // result keeps the default.
            try {
                // static class type can not be convert perfectly which may cause NPE.
                result = mGson.fromJson(tempValue, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Covers Gson returning null, for instance on an empty JSON input.
            if (result == null) {
                return defaultValue;
            }
        }
        return (T) result;
    }

    /**
     * Whether the tier feature lists show this edition's own entries (tasks, OCR, cooperation spaces); on unless the
     * fetched configuration turns it off.
     */
    public boolean showLocalizedFeatureList() {
        // True unless the map holds a value that Gson reads as false.
        return getConfig("show_localized_feature_list", true);
    }

    public final String getConfigServerUrl() {
        String tmp = BootstrapUtils.isProduction() ? PRODUCTION_SERVER_URL :
                STAGE_SERVER_URL;
        LOGGER.info("apollo server url : " + tmp);
        return tmp;
    }

    public final void fetchAppConfig(boolean forceToFetch) {
        // Record fetch config time
        ConfigurationManager.CONFIG_LATEST_FETCH_APOLLO_TIME = System.currentTimeMillis();

        long lastRequestTime = Preferences.getDefaultPreferences()
                .getLong(LAST_REQUEST_TIME, 0);

        // The interval is in hours. The default of 24 gives 24 * 60 * 60 * 1000 = 86,400,000 ms.
        // The long cast makes the multiplication happen in long arithmetic, so large hour values
        // do not overflow.
        if (forceToFetch || System.currentTimeMillis() - lastRequestTime >
                (long) getConfig(CONFIG_REQUEST_INTERVAL, CONFIG_REQUEST_DEFAULT_INTERVAL) * 60 * 60 * 1000) {

            // Asynchronous: it returns before the request finishes.
            fetchAppConfigByUrl(DEFAULT_NAME_SPACE);

            // The timestamp is stored as soon as the request starts, so a failed request still
            // waits a full interval before the next unforced fetch.
            Preferences.getDefaultPreferences().edit()
                    .putLong(LAST_REQUEST_TIME, System.currentTimeMillis())
                    .apply();
        }
    }

    /**
     * The argument is a namespace name, not a URL. It is used both in the request path and as the
     * saved file name.
     */
    public void fetchAppConfigByUrl(String url) {
        composeRxHttpRequest(url, new ResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    onError();
                    return;
                }

                // Values go into the map first, and then the raw response is saved for offline
                // fallback.
                processData(response);
                saveToFile(url, response.toString());
            }

            @Override
            public void onError() {
                // Falls back to the saved file, unless that file was already read this process.
                processData(loadJsonFromFile(url));
            }
        });
    }

    @SuppressWarnings("checkResult")
    public final void composeRxHttpRequest(String url, final ResponseCallBack callBack) {
        // With an empty namespace or a null callback, nothing is requested and no callback runs.
        if (TextUtil.isEmpty(url) || callBack == null) {
            LOGGER.error("Wrong parameters : Url might be invalid or callback is null.");
            return;
        }

        try {
            // For example, "application" becomes
            // /configfiles/json/com.everconnection.android/default/application.
            getHttpRequestObservable(String.format(CONFIG_DETAIL_URL, url))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) {
                            callBack.onResponse(jsonObject);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            callBack.onError();
                        }
                    });
        } catch (Exception e) {
            // Any setup failure is reported to the callback the same way as a request failure.
            callBack.onError();
            LOGGER.error("Response json object or callback is null.");
        }
    }

    /**
     * Builds a lazy Single. Nothing is sent until it is subscribed, and the work runs on the
     * scheduler chosen by the caller.
     */
    public final Single<JSONObject> getHttpRequestObservable(@Nonnull final String url) {
        try {
            return Single.fromCallable(new Callable<JSONObject>() {
                @Override
                public JSONObject call() {
                    JSONObject jsonObject = null;

                    try {
                        Context context = Evernote.getEvernoteApplicationContext();
                        PackageManager packageManager = context.getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

                        // Form fields sent with each request. uid is added only for a logged-in
                        // user.
                        FormBody.Builder builder = new FormBody.Builder()
                                .add("versionCode", String.valueOf(packageInfo.versionCode))
                                .add("language", Locale.getDefault().getLanguage())
                                .add("channel", ReleaseProperties.getInstance(context).getReferralCode())
                                .add("country", Locale.getDefault().getCountry());

                        if (Global.accountManager().isLoggedIn()) {
                            builder.add("uid", String.valueOf(Global.accountManager().getAccount().getUserId()));
                        }

                        // Joins the environment server from getConfigServerUrl with the namespace
                        // path.
                        String serverUrl = getConfigServerUrl().concat(url);
                        Request.Builder requestBuilder = JSONUtil.initRequest(serverUrl);
                        requestBuilder.post(builder.build());

                        LOGGER.info("ConfigManager : start to fetch config info. " + serverUrl);
                        jsonObject = JSONUtil.requestForJSON(requestBuilder.build());
                    } catch (Exception e) {
                        // Any failure leaves jsonObject null, which then becomes the Single's
                        // error.
                        e.printStackTrace();
                    }

                    return jsonObject;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public final void saveToFile(String name, String data) {
        String directoryPath = CONFIG_FILE_FOLDER;
        directoryPath = Global.file().getEvernoteInternalPath().concat(directoryPath);
        // Names that resolve outside the config folder are refused, and nothing is written.
        File file = resolveConfigFile(directoryPath, name);
        if (file == null) {
            LOGGER.error("saveToFile : invalid config file name " + name);
            return;
        }

        try {
            FileUtils.saveToFile(file.getAbsolutePath(), data);
            LOGGER.debug("config file path : " + file.getAbsolutePath());
            LOGGER.debug("save config data to file : " + data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final JSONObject loadJsonFromFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        final File file = resolveConfigFile(Global.file().getEvernoteInternalPath().concat(CONFIG_FILE_FOLDER), fileName);
        return loadJsonFromFile(file);
    }

    /**
     * Resolves a name inside the directory after canonicalising both paths. For example,
     * "application" gives <dir>/application and is accepted. "../x" lands outside the directory
     * and gives null. An empty name gives the directory itself, which fails the prefix check and
     * also gives null.
     */
    private static File resolveConfigFile(String directoryPath, String name) {
        try {
            File directory = new File(directoryPath).getCanonicalFile();
            File file = new File(directory, name).getCanonicalFile();
            if (!file.getPath().startsWith(directory.getPath() + File.separator)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final JSONObject loadJsonFromFile(File file) {
        if (file == null) {
            return null;
        }

        // The name is recorded before the read, so a missing or corrupt file still counts as
        // loaded. Any later call for the same name returns null, even if the file has since
        // changed.
        synchronized (this) {
            if (loadedFromSavedFile.contains(file.getName())) {
                return null;
            }

            loadedFromSavedFile.add(file.getName());
        }

        JSONObject object = null;
        // A missing file is not an error: the result is simply null.
        if (file.exists()) {
            try {
                object = new JSONObject(FileUtils.readFromFile(file).toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        if (object == null) {
            LOGGER.debug("loadJsonFromFile : " + file.getName() + " is not existed.");
        } else {
            LOGGER.debug("loadJsonFromFile : " + file.getName() + " loaded. " + object.toString());
        }

        return object;
    }

    public final void processData(JSONObject jsonObject) {
        processData(jsonObject, false);
    }

    /**
     * optString returns a nested object or array as its JSON text, which getConfig can parse
     * later. Empty values are skipped, so a blank value never clears an existing entry.
     */
    public final void processData(JSONObject jsonObject, boolean isFromSavedFile) {
        if (jsonObject == null) {
            return;
        }

        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = null;
            try {
                value = jsonObject.optString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(value)) {
                continue;
            }

            // NameSpace_ entries are never stored in the map. Their value is the next namespace to
            // fetch, and only network data starts that fetch.
            if (key.startsWith(NAME_SPACE_PREFIX)) {
                if (!isFromSavedFile) {
                    fetchAppConfigByUrl(value);
                }
            } else {
                mConfigMap.put(key, value);
            }
        }
    }

    /**
     * Maps a boxed default to its class for Gson. A null argument matches no branch.
     */
    public final <T> Type classOfT(T type) {
        if (type instanceof String) {
            return String.class;
        } else if (type instanceof Integer) {
            return Integer.class;
        } else if (type instanceof  Boolean) {
            return Boolean.class;
        } else if (type instanceof Double) {
            return Double.class;
        } else if (type instanceof Long) {
            return Long.class;
        } else {
            LOGGER.error("unknown type:" + type.getClass());
            return  null;
        }
    }
}

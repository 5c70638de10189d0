package com.evernote.engine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.util.Global;
import com.evernote.util.URLUtil;

/**
 * Tries each handler in turn and returns true once one acts on the URL. Returns false only if the
 * browser launch throws.
 */
public class EngineUrlHandlerHelper {

    // handles a URL coming from an engine: actions first, then deep links, then a browser fallback

    public static boolean handleUrl(Activity _activity, String _urlToLoad,
                                    @Nullable AppAccount _account, @NonNull EngineUrlHelper.CallingEngine _engine,
                                    @NonNull Logger _logger) {

        // A null account falls back to the current account from the account manager.
        if (_account == null) {
            _account = Global.accountManager().getAccount();
        }

        // if URL contains the sync query param, request sync and strip it from URL
        if (EngineUrlHelper.urlContainsSyncQueryParam(_urlToLoad)) {
            _logger.debug("handleUrl - url contains sync query param so " +
                    "starting a sync and stripping query param out of url");
            // The sync reason carries the engine name and the full URL, taken before the sync
            // param is removed.
            SyncService.startSync(_activity, null, _engine.name() + ":" + _urlToLoad);
            // The later action, deep-link and browser steps see the URL without the sync param.
            _urlToLoad = URLUtil.removeQueryParamsFromUrl(_urlToLoad, "sync");
        }

        // first, see if it's a ENAction
        if (EngineUrlHelper.isSupportedAction(_urlToLoad, null, null, _engine)) {
            // Only FINISH_ACTIVITY ends handling here. Every other action falls through to the
            // deep-link and browser steps.
            EngineUrlHelper.UrlAction urlAction = EngineUrlHelper.getActionForLink(_urlToLoad, null, null, _engine);
            // for exit Activity, call mActivity.finish immediately and return
            switch (urlAction) {
                case FINISH_ACTIVITY:
                    _logger.debug("handleUrl - FINISH_ACTIVITY received; finishing activity");
                    _activity.finish();
                    return true; // we're done here
                case LOG_OUT:
                    // fall through
                case START_PURCHASE:
                    // fall through
                case UNKNOWN_ACTION:
                    // these actions are unsupported for now;
                    // log  this and break out of switch statement,
                    // allowing to continue on to the next section below
                    _logger.debug("handleUrl - unsupported action passed = " + urlAction.name());
                    break;
                default:
                    break;
            }
        }

        // second, see if it's a deep link
        if (EngineUrlHelper.isSupportedDeepLink(_urlToLoad, _engine)) {
            Intent intent = EngineUrlHelper.getIntentForDeepLink(_account,_activity, _urlToLoad);

            if (intent != null) {
                _activity.startActivity(intent);
                return true; // we're done here
            } else {

                // if URL starts with apk update scheme,
                if (EngineUrlHelper.isApkUpdateScheme(_urlToLoad)) {
                    // don't proceed any further -> return true
                   return true;
                }

                // Any other null intent falls through to the browser step.
                _logger.error("handleUrl - deep link branch returned a null intent");
            }
        }

        // third and finally, if all else fails, launch url in browser
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_urlToLoad));
            // Throws, for example, when no activity can handle ACTION_VIEW for this URI.
            _activity.startActivity(intent);
        } catch (Exception ex) {
            _logger.error("handleUrl - exception thrown starting activity for ACTION_VIEW", ex);
            return false;
        }

        return true;
    }
}

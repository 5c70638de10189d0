package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.CustomTypefaceSpan;
import com.evernote.android.font.EvernoteFont;
import com.evernote.ui.ActionBarInterface;
import com.evernote.ui.actionbar.SmoothProgressBar;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers for toolbars, menus and the status bar. Loading this class reads resources
 * through the application context.
 */
public class ActionBarUtil {

    public static final Logger LOGGER = Logger.getLogger(ActionBarUtil.class);
    public static final boolean DEBUG = Global.features().isDevBuild();

    public static final int DEFAULT_ELEVATION;
    public static final float ACTION_BAR_TITLE_SIZE;
    public static final float ACTION_BAR_TITLE_SIZE_SMALL;
    public static final int ACTION_BAR_HEIGHT;

    @IdRes
    public static final int TAG_SHADOW = R.id.tag_prelollipop_shadow;

    static {
        // Dimensions are resolved once, at class load, from the application context. They do not
        // follow later configuration changes, and that context must already exist when this class
        // is first used.
        Resources resources = Evernote.getEvernoteApplicationContext().getResources();
        // The cast truncates, e.g. 4.7 px becomes 4.
        DEFAULT_ELEVATION = (int) resources.getDimension(R.dimen.default_elevation);
        ACTION_BAR_TITLE_SIZE = resources.getDimension(R.dimen.action_bar_title_text_size);
        ACTION_BAR_TITLE_SIZE_SMALL = resources.getDimension(R.dimen.action_bar_title_small_text_size);
        // The fallback used by getSystemActionBarHeightInPixels when the theme has no
        // actionBarSize.
        ACTION_BAR_HEIGHT = (int) resources.getDimension(com.radaee.R.dimen.abc_action_bar_default_height_material);
    }

    /**
     * Add a drawable to a menu (e.g. overlay an exclamation mark on top of a refresh button)
     */
    public static void addDrawable(MenuItem item, Drawable drawable) {
        Drawable oldItem = item.getIcon();
        Drawable[] combine = new Drawable[2];
        // The old icon is layer 0, so drawable is drawn on top of it.
        combine[0] = oldItem;
        combine[1] = drawable;
        LayerDrawable comboIcon = new LayerDrawable(combine);
        item.setIcon(comboIcon);
    }

    /**
     * Finds the activity's progress bar and sets it up as an indeterminate bar
     */
    @Nullable
    public static SmoothProgressBar addProgressBar(Activity activity) {
        // Null when the layout has no smooth_progress_bar, so callers must check the result.
        SmoothProgressBar progress = activity.findViewById(R.id.smooth_progress_bar);

        if (progress != null) {
            progress.setSmoothProgressDrawableColor(R.color.new_evernote_green);
            progress.setIndeterminate(true);
        }

        return progress;
    }

    public static CharSequence applyRobotoRegular(String string) {
        final SpannableStringBuilder sb = new SpannableStringBuilder(string);
        final Context c = Evernote.getEvernoteApplicationContext();
        final Typeface robotoRegular = EvernoteFont.ROBOTO_REGULAR.getTypeface(c);
        final CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(robotoRegular);
        // The span covers the whole string. A null string throws.
        sb.setSpan(typefaceSpan, 0, string.length(), 0);

        return sb;
    }

    public static void destroyProgressBar(SmoothProgressBar progress) {
        if (progress != null) {
            // Only detaches the global-layout listener; the bar stays in the layout.
            ViewUtil.removeOnGlobalLayoutListener(progress);
        }
    }

    /**
     * Provide a better interface for doing things with the actionBar menus
     */
    @NonNull
    public static List<MenuItem> getMenuItemList(@Nullable Menu menu) {
        if (menu == null) {
            // An immutable empty list, so callers must not add to the result.
            return Collections.emptyList();
        }

        // A snapshot: later changes to the menu are not reflected in it.
        final ArrayList<MenuItem> items = new ArrayList<>(menu.size());
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }
        return items;
    }

    /**
     * Gets the height of the system action bar in pixels
     *
     * @param context The Context to get the action bar info from
     */
    public static int getSystemActionBarHeightInPixels(Context context) {
        TypedValue tv = new TypedValue();
        // complexToDimensionPixelSize rounds any nonzero size to at least 1 px.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        return ACTION_BAR_HEIGHT;
    }

    /**
     * Based on the app bar, (find the hamburger icon) and get a view for it.
     */
    public static View getToggleIcon(Toolbar bar) {
        if (bar != null) {
            for (int i = 0; i < bar.getChildCount(); i++) {
                View t = bar.getChildAt(i);
                // The first ImageButton child is taken as the toggle. Returns null when there is
                // none or bar is null.
                if (t instanceof ImageButton) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Nice way to hide all items in the toolbar which we don't want users to see/use.
     *
     * @param menu the menu to hide all items on
     */
    public static void hideAllItems(@Nullable Menu menu) {
        if (menu == null) {
            return;
        }

        for (int i = 0; i < menu.size(); i++) {
            // Items are only hidden, not removed, so they can be shown again.
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * Setup a toolbar with a back button and a center title.  This is kinda pre-Material design
     *
     * @param activity the activity whose methods we are calling
     * @param toolbar  the toolbar we are modifying
     * @param title    the string resource id for the center title of the toolbar
     * @param back     optional click listener for the back button.  If this is null, we won't show a back button.
     */
    public static void initGenericToolbar(@NonNull Activity activity, @NonNull Toolbar toolbar,
                                          @StringRes int title, @Nullable View.OnClickListener back) {
        // Resolves the string id with the activity's resources, then delegates.
        initGenericToolbar(activity, toolbar, activity.getString(title), back);
    }

    /**
     * Setup a toolbar with a back button and a center title.  This is kinda pre-Material design
     *
     * @param activity the activity whose methods we are calling
     * @param toolbar  the toolbar we are modifying
     * @param title    the center title of the toolbar
     * @param back     optional click listener for the back button.  If this is null, we won't show a back button.
     */
    public static void initGenericToolbar(@NonNull Activity activity, @NonNull Toolbar toolbar,
                                          @NonNull CharSequence title, @Nullable View.OnClickListener back) {
        //setup the "title" element of the toolbar.   This is really just a text view.
        TextView v = (TextView) View.inflate(activity, R.layout.ab_title, null);
        // The title is always white, whatever the theme.
        v.setTextColor(activity.getResources().getColor(com.obnevio.album.R.color.white));
        v.setText(title);
        // Each call adds another title view, so calling twice on one toolbar shows two titles.
        toolbar.addView(v);
        //if they did not supply a back button listener, assume we don't want to show a back button.
        if (back != null) {
            // With a null listener, any existing navigation icon is left as it is.
            toolbar.setNavigationIcon(R.drawable.ic_back_green);
            toolbar.setNavigationOnClickListener(back);
        }
    }

    public static boolean ownsMenuItem(@Nullable Toolbar toolbar, @Nullable MenuItem item) {

        if (toolbar == null || item == null) {
            return false;
        }

        // O(n) search. blech.
        Menu menu = toolbar.getMenu();
        if (menu == null) {
            return false;
        }

        for (int i = 0; i < menu.size(); i++) {
            // Compares by identity, so a different MenuItem object with the same id returns false.
            if (menu.getItem(i) == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes the state of the shadow for the given toolbar in cases where
     * the shadow can be removed.
     *
     * @param activity  Current activity
     * @param actionBar a wrapper around the ActionBar implementation
     */
    public static void refreshToolbarShadow(Activity activity, @NonNull ActionBarInterface actionBar) {
        Toolbar toolbar = actionBar.getToolbar();
        if (toolbar == null) {
            LOGGER.warn("refreshToolbarShadow(): Received null mHeader");
            return;
        }

        View shadowView = toolbar;
        // When the toolbar sits directly in a FrameLayout, the shadow goes on that parent instead.
        if (toolbar.getParent() instanceof FrameLayout) {
            shadowView = (View) toolbar.getParent();
        }
        ViewUtil.setShadowOnView(activity, shadowView, actionBar.shouldToolbarCastShadow());
    }

    public static void setState(MenuItem item, boolean enabled, boolean active, @DrawableRes int disabled,
                                @DrawableRes int enabledIcon, @DrawableRes int activeIcon) {
        item.setEnabled(enabled);

        // Disabled takes precedence; active only matters while the item is enabled.
        if (!enabled) {
            item.setIcon(disabled);
        } else {
            if (active) {
                item.setIcon(activeIcon);
            } else {
                item.setIcon(enabledIcon);
            }
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null)
            return;

        // do not set color when in table device
        if (activity instanceof VoiceMainActivity) {
            if (MainActivityUtil.INSTANCE.isTableLandscape(activity)) {
                return;
            }
        }
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds and the status bar must not be
        // translucent, or setStatusBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The navigation bar is always set to black, whatever colour is passed in.
        window.setNavigationBarColor(Color.BLACK);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(color);
            // Only white and these three exact values switch to dark status-bar icons. Other
            // colours leave the current flags unchanged. setSystemUiVisibility replaces every
            // other visibility flag on the decor view.
            if (color == Color.WHITE
                    || color == Color.parseColor("#fcfcfc")
                    || color == Color.parseColor("#fafafc")
                    || color == Color.parseColor("#f7fafa")) {
                window.getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            // Below M the requested colour is ignored and redesign_color_gray is used, since the
            // light status-bar flag needs M.
            window.setStatusBarColor(activity.getResources().getColor(R.color.redesign_color_gray));
        }

    }

    public static void setToolbarTitle(@NonNull Toolbar toolbar, @StringRes int titleId) {
        // A titleId of 0 clears the title instead of resolving it as a resource. The toolbar must
        // contain a view with the title id, or this throws NullPointerException.
        if (titleId == 0) {
            ((TextView) toolbar.findViewById(com.radaee.R.id.title)).setText("");
        } else {
            ((TextView) toolbar.findViewById(com.radaee.R.id.title)).setText(titleId);
        }
    }
}

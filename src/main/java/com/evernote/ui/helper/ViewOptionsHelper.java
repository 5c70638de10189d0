/*
 * Builds a dialog of checkbox rows that toggle display flags packed into one int bitmask. Each
 * ViewOptionInfo owns one bit. The Adapter from createViewOptionsAdapter binds each row from the
 * mask a ViewOptionsProvider returns, and on click it passes the updated mask to a listener.
 * createViewOptionsDialog asks that adapter for one row per option that passes the widget and
 * linked filters.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

public class ViewOptionsHelper {

    /**
     * Cached once because values() returns a new array on each call; its indices are the positions
     * the adapter and getItem use.
     */
    public static final ViewOptionInfo[] sViewOptions;

    static {
        sViewOptions = ViewOptionInfo.values();
    }

    /**
     * Holds information about a specific view option.
     */
    public enum ViewOptionInfo {
        SHOW_IMAGES(R.id.view_option_show_images, R.string.view_option_show_images, 4),
        SHOW_TAGS(R.id.view_option_show_tags, R.string.view_option_show_tags, 8),
        SHOW_TEXT(R.id.view_option_show_text, R.string.view_option_show_text, 2),
        SHOW_SIZE(R.id.view_option_show_size, R.string.view_option_show_size, 16, true, true);

        @IdRes
        public int resId;

        @StringRes
        public int titleStringRes;

        /**
         * Bit flag of this option within the view-options mask; each constant uses a distinct
         * power of two, so the flags combine with OR.
         */
        public int value;

        /**
         * When the dialog is built with the matching exclude argument true, options with this flag
         * set get no row; only SHOW_SIZE sets it.
         */
        public boolean excludeForWidget;

        public boolean excludeForLinked;

        ViewOptionInfo(@IdRes int resId, @StringRes int titleStringRes, int value) {
            this(resId, titleStringRes, value, false, false);
        }

        ViewOptionInfo(@IdRes int resId, @StringRes int titleStringRes, int value, boolean excludeForWidget, boolean excludeForLinked) {
            this.resId = resId;
            this.titleStringRes = titleStringRes;
            this.value = value;
            this.excludeForWidget = excludeForWidget;
            this.excludeForLinked = excludeForLinked;

        }
    }

    @FunctionalInterface
    public interface OnViewOptionInfoSelectedListener {
        void onViewOptionInfoSelected(int viewOptions);
    }

    public interface Adapter {
        View getView(int position, View view, ViewGroup parent);
    }

    @FunctionalInterface
    public interface ViewOptionsProvider {
        int getViewOptions();
    }


    public static Adapter createViewOptionsAdapter(Activity activity, ViewOptionsProvider viewOptionsProvider, OnViewOptionInfoSelectedListener listener) {
        return new Adapter() {
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = SystemService.layoutInflater(activity).inflate(R.layout.note_list_view_options_item, parent, false);
                }

                final ViewOptionInfo item = getItem(position);
                view.setId(item.resId);

                TextView title = (TextView) view.findViewById(R.id.option_item_title);

                final CheckBox selected = (CheckBox) view.findViewById(R.id.option_item_selected);

                title.setText(item.titleStringRes);
                // A row is checked when its bit is set: mask 6 (text 2 + images 4) checks Show
                // images (6 & 4 = 4) and leaves Show tags unchecked (6 & 8 = 0).
                boolean visible = (viewOptionsProvider.getViewOptions() & item.value) > 0;
                selected.setChecked(visible);
                title.setActivated(visible);
                // Captured at bind time so the click handler compares the checkbox against the
                // state the row was drawn with.
                final boolean optionSelected = visible;

                view.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean newOptionSetting = selected.isChecked();
                        // Keep old setting
                        int optionValues = viewOptionsProvider.getViewOptions();
                        // The bit flips only when the checkbox still matches the bound state. With
                        // mask 6, clicking an unchecked Show tags gives 6 | 8 = 14, and clicking a
                        // checked Show images gives 6 ^ 4 = 2. If they disagree, the mask passes
                        // through unchanged.
                        if (!newOptionSetting && !optionSelected) {
                            optionValues |= item.value;
                        } else if (newOptionSetting && optionSelected) {
                            optionValues ^= item.value;
                        }

                        listener.onViewOptionInfoSelected(optionValues);
                        // Rebinds the clicked row in place from the provider, so the checkbox and
                        // title show whatever mask the listener stored.
                        getView(position, view, parent);
                    }
                });

                return view;
            }
        };
    }

    public static Dialog createViewOptionsDialog(Activity activity, boolean excludeForWidget, boolean excludeForLinked, Adapter adapter, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        View dialogLayout = activity.getLayoutInflater().inflate(R.layout.note_list_view_options_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogLayout);

        LinearLayout root = (LinearLayout) dialogLayout.findViewById(R.id.view_options_root);
        if (root != null) {
            // The loop index, not the count of rows added, is passed as the position, so getItem
            // still maps to the right option when rows are skipped.
            for (int i = 0; i < sViewOptions.length; i++) {
                if ((!excludeForWidget || !sViewOptions[i].excludeForWidget) && (!excludeForLinked || !sViewOptions[i].excludeForLinked)) {
                    View listItem = adapter.getView(i, null, root);
                    root.addView(listItem);
                }
            }
        }

        return builder.setPositiveButton(R.string.ok, positiveClickListener)
                .setNegativeButton(R.string.cancel, negativeClickListener).create();
    }

    /**
     * Position must lie within sViewOptions, or the array access throws.
     */
    public static ViewOptionInfo getItem(int position) {
        return sViewOptions[position];
    }
}

/*
 * Defines a preference category with its own header layout. When the category is attached to its
 * activity, it tells each child that implements CategoryChild its index and the total number of
 * rows, and the header counts as a row when it has a title. When the category has no title, its
 * header view is hidden.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnevio.everconnection.R;

/**
 * Evernote style category.
 */
public class EvernotePreferenceCategory extends PreferenceCategory
{

    /**
     * Holds a child's place in its category: the number of rows, header included, and the child's
     * index among them.
     */
    public static class CategoryPosition {

        public final int mCategoryCount;
        public final int mCategoryIndex;

        public CategoryPosition(int categoryCount, int categoryIndex) {
            this.mCategoryCount = categoryCount;
            this.mCategoryIndex = categoryIndex;
        }

        public int getCategoryCount() {
            return mCategoryCount;
        }

        public int getCategoryIndex() {
            return mCategoryIndex;
        }
    }


    public interface CategoryChild {
        void setCategoryPosition(@NonNull CategoryPosition position);
    }

    public EvernotePreferenceCategory(Context context) {
        super(context);
        constructor(context, null, 0);
    }

    public EvernotePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0);
    }

    public EvernotePreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor(context, attrs, defStyle);
    }

    public void constructor(Context context, AttributeSet attrs, int defStyle)
    {
        setLayoutResource(R.layout.evernote_preference_category);
    }

    @Override
    public void onAttachedToActivity() {
        super.onAttachedToActivity();
        // A titled header counts as the first row, so children start at 1. For example, a titled
        // category with three children gives them count 4 and indices 1, 2 and 3, while an
        // untitled one gives count 3 and indices 0, 1 and 2.
        final int offset = TextUtils.isEmpty(getTitle()) ? 0 : 1;

        final int count = getPreferenceCount();
        for (int i = 0 ; i < count; i++) {
            Preference pref = getPreference(i);
            if (pref instanceof CategoryChild) {
                ((CategoryChild) pref).setCategoryPosition(new CategoryPosition(
                        count + offset,
                        i + offset
                ));

            }
        }
    }

    @Override
    public void onBindView(@NonNull View view)
    {
        super.onBindView(view);

        final CharSequence title = getTitle();
        if (TextUtils.isEmpty(title)) {
            // The minimum height is set to zero together with GONE so that the empty header takes
            // up no space.
            view.setMinimumHeight(0);
            view.setVisibility(View.GONE);
        } else {
            // A titled header gets the top card background, and its title is set directly on the
            // title view.
            view.setBackgroundResource(R.drawable.state_list_card_snippet_top);
            ((TextView) view.findViewById(android.R.id.title)).setText(title);
        }
    }


}

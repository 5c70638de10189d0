/*
 * Checkbox preference drawn with the evernote_preference layout, an optional fixed icon size and
 * styling that depends on the row's position in its group. getView needs an index and a count for
 * EvernotePreferenceActivity.customView. Inside a category, both come from the CategoryPosition
 * given through setCategoryPosition. Otherwise getView finds them by scanning the parent
 * ListView's adapter for a checkbox preference with the same key.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

/**
 * This is a wrapper class that will manage the ui for the checkbox preferences.  Its use is
 * simple.  Where you once used a CheckBoxPreference you should now use EvernoteCheckBoxPreference.
 * Its quite common for an EvernoteCheckBoxPreference to either exist outside of a
 * <PreferenceCategory> or inside a <PreferenceCategory>.  To ensure that the <li></li> are
 * displayed properly it is required that a call be made to setCategoryPosition() if the preference
 * is to reside inside of an android.preference.PreferenceCategory.
 */
public class EvernoteCheckBoxPreference extends CheckBoxPreference implements EvernotePreferenceCategory.CategoryChild
{

    /**
     * Null until setCategoryPosition is called; while null, getView works out the position from
     * the list adapter.
     */
    public EvernotePreferenceCategory.CategoryPosition mCategoryPosition;

    /**
     * -1 means the icon keeps its layout size. Only the four-argument constructor sets real
     * values, and both must differ from -1 for the resize to happen.
     */
    public int mIconHeight = -1;
    public int mIconWidth = -1;

    public EvernoteCheckBoxPreference(Context context)
    {
        super(context);

        // Persistence is on by default; only the boolean constructors can turn it off.
        this.setPersistent(true);
    }

    public EvernoteCheckBoxPreference(Context context, boolean isPersistent)
    {
        super(context);

        this.setPersistent(isPersistent);
    }

    public EvernoteCheckBoxPreference(Context context, boolean isPersistent, int height, int width)
    {
        super(context);

        this.setPersistent(isPersistent);
        mIconHeight = height;
        mIconWidth = width;
    }

    public EvernoteCheckBoxPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.setPersistent(true);
    }

    public EvernoteCheckBoxPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.setPersistent(true);
    }

    @Override
    public View onCreateView(ViewGroup container) {
         // Set before super.onCreateView so that the parent inflates this layout and not the
         // default one.
         this.setLayoutResource(R.layout.evernote_preference);

        View v = super.onCreateView(container);

        ViewGroup widgetFrame = (ViewGroup) v.findViewById(R.id.widget_frame);
        if (widgetFrame != null) {
            // A widget layout, normally the checkbox, goes into widget_frame. With no widget
            // layout (0), the frame is hidden so it takes no space.
            if (getWidgetLayoutResource() != 0) {
                LayoutInflater layoutInflater = SystemService.layoutInflater(getContext());
                layoutInflater.inflate(getWidgetLayoutResource(), widgetFrame);
            }
            else {
                widgetFrame.setVisibility(View.GONE);
            }
        }
        if (mIconHeight != -1 && mIconWidth != -1) {
            ImageView imageFrame;
            imageFrame = (ImageView) v.findViewById(android.R.id.icon);
            if (imageFrame != null) {
                // The constructor order is (height, width) but LayoutParams takes (width, height):
                // new EvernoteCheckBoxPreference(ctx, true, 48, 32) gives an icon 32 wide and 48
                // high.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIconWidth, mIconHeight);
                imageFrame.setLayoutParams(params);
            }
        }
        return v;
   }
    
    @Override
    public View getView(View convertView, ViewGroup parent) {
       View v = convertView;
       if (v == null) {
          v = onCreateView(parent);
       }
       String key = getKey();
       int position = -1;
       int count = 1;
       // With no category, parent must be a ListView. The scan stops at the first
       // EvernoteCheckBoxPreference whose key matches, and TextUtils.equals also matches two null
       // keys. Example: matched at index 2 of a 5-item adapter, customView gets (2, 5). With no
       // match, it gets (-1, 5).
       if (mCategoryPosition == null) {
          ListAdapter a = ((ListView)parent).getAdapter();
          count = a.getCount();

          for (int i = 0; i < count; i++) {
             if (a.getItem(i) instanceof EvernoteCheckBoxPreference) {
                if (TextUtils.equals(((EvernoteCheckBoxPreference) a.getItem(i)).getKey(), key)) {
                   position = i;
                   break;
                }
             }
          }
       }
       if (mCategoryPosition == null) {
          v = EvernotePreferenceActivity.customView(getContext(), v, position, count);
       } else {
          v = EvernotePreferenceActivity.customView(getContext(), v,
                mCategoryPosition.getCategoryIndex(), mCategoryPosition.getCategoryCount());
       }
       // Binding happens after customView so the data lands on the view that is finally returned.
       onBindView(v);
       
       return v;
    }
    
    @Override
    public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition categoryPosition) {
       this.mCategoryPosition = categoryPosition;
    }
}

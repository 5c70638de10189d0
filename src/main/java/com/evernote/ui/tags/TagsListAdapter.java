/*
 * Binds rows of a tag list from a QueryResult cursor into recycled Android views, choosing among
 * plain rows, rows with a section header and rows with a child-tag counter. getView calls
 * fillTagItem, which first calls applyHeader (or applyFilterHeaders while filtering) to reuse or
 * inflate a layout and set its header text. fillTagItem then copies the cursor's current row into
 * the ItemInfo kept as the view's tag and binds name, note count, shortcut icon and selection
 * colors. The click listeners read that ItemInfo back from the clicked view and hand it to the
 * owning TagsListFragment. The cursor position is shared state: the header helpers move it to
 * neighbouring rows and must return it to the requested row before fillTagItem reads from it.
 */
package com.evernote.ui.tags;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.ui.helper.TagsHelper;
import com.evernote.util.Global;
import com.evernote.util.SystemService;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.album.R;

import ext.android.content.ContextExtensionsKt;

import java.util.Map;

public class TagsListAdapter extends BaseAdapter
{
    /**
     * Bundle keys used by ItemInfo.savetoBundle and ItemInfo.read. A missing or zero
     * TAG_ITEM_INFO_VIEW_TYPE makes read return null, so both view types below must stay non-zero.
     */
    public static final String  TAG_ITEM_INFO_VIEW_TYPE          = "TAG_ITEM_INFO_VIEW_TYPE";
    public static final String  TAG_ITEM_INFO_TAG_NAME           = "TAG_ITEM_INFO_TAG_NAME";
    public static final String  TAG_ITEM_INFO_TAG_GUID           = "TAG_ITEM_INFO_TAG_GUID";
    public static final String  TAG_ITEM_INFO_PARENT_TAG_GUID    = "TAG_ITEM_INFO_PARENT_TAG_GUID";
    public static final String  TAG_ITEM_INFO_TAG_NOTE_COUNT     = "TAG_ITEM_INFO_TAG_NOTE_COUNT";
    public static final String  TAG_ITEM_INFO_NOTEBOOK_GUID      = "TAG_ITEM_INFO_NOTEBOOK_GUID";
    public static final String  TAG_ITEM_INFO_IS_PERSONAL        = "TAG_ITEM_INFO_IS_PERSONAL";
    public static final String  TAG_ITEM_INFO_IS_SHARED          = "TAG_ITEM_INFO_IS_SHARED";
    public static final String  TAG_ITEM_INFO_IS_BUSINESS        = "TAG_ITEM_INFO_IS_BUSINESS";
    public static final String  TAG_ITEM_INFO_POS                = "TAG_ITEM_INFO_POS";

    /**
     * Stored in ItemInfo.mViewType of each row's tag. The header helpers compare it before reusing
     * a convertView, so a header row is not recycled as a plain row or the reverse.
     */
    public static final int     VIEW_TYPE_TAG                    = 1;
    public static final int     VIEW_TYPE_TAG_WITH_HEADER        = 2;

    public static final Logger  LOGGER                           = Logger.getLogger(
                                                                          "TagsListAdapter");



    public LayoutInflater     mInflater;

    public TagsListFragment     mMainFragment;
    public Activity             mActivity;
    public Plurr                mPlurr;
    /**
     * Cursor-like source of rows, replaced under mLock by notifyDataSetChanged(QueryResult, int,
     * boolean), which closes the previous one. It may be null, in which case getCount is 0 and
     * getItem returns null.
     */
    public QueryResult          mQueryResult;


    /**
     * Read once from the account in the constructor. When true and filtering is on,
     * applyFilterHeaders groups rows into personal and business sections.
     */
    public boolean              mUserBusiness;
    /**
     * Fetched only when mUserBusiness is true and stays null otherwise; a null header text is
     * shown as "Unknown".
     */
    public String               mBusinessName;

    public boolean              mFilteringOn;
    /**
     * Selects the row layout and header rule. A value of 2 gives plain rows without headers; 3
     * gives layouts with a child-tag counter and headers from the parent name; any other value
     * gives alphabetical letter headers. While filtering, the header choice ignores it, but it
     * still picks between the two layout families.
     */
    public int                  mSortOrder;
    /**
     * Returned by getViewTypeCount and set by setSortOrder.
     */
    public int                  mViewTypeCount;

    /**
     * Guards the swap and close of mQueryResult in notifyDataSetChanged(QueryResult, int,
     * boolean).
     */
    public Object               mLock                            = new Object();


    /**
     * Order matters here: mFilteringOn and mUserBusiness are assigned before setSortOrder runs.
     * The three text colors are resolved from the activity theme into static fields, so all
     * adapter instances share the colors set by the most recently constructed one.
     */
    public TagsListAdapter(Activity activity, AppAccount account, TagsListFragment fragment, QueryResult result, int sort, boolean filtering)
    {
        mActivity = activity;
        // Plurr is looked up from the application-wide component, not the activity. It formats the
        // pluralized note count used in sort order 3.
        mPlurr = Components.INSTANCE.find(Evernote.getEvernoteApplicationContext(), PlurrComponent.class).plurr();
        mMainFragment = fragment;
        mFilteringOn = filtering;
        AppAccountInfo accountInfo = account.info();
        mUserBusiness = accountInfo.canAccessBusiness();
        if (mUserBusiness) {
            mBusinessName = accountInfo.getBusinessName();
        }

        setSortOrder(sort);
        mQueryResult = result;
        mInflater = SystemService.layoutInflater(this.mActivity);
        mActivity.getResources();

        multiSelectTextColor = ContextExtensionsKt.getThemeColor(mActivity, R.attr.accentGreen);
        regularTitleTextColor = ContextExtensionsKt.getThemeColor(mActivity, R.attr.typePrimary);
        regularCountTextColor = ContextExtensionsKt.getThemeColor(mActivity, R.attr.typeTertiary);

    }

    /**
     * Per-row state kept as the tag of a row view, and also as the tag of the child-tag counter in
     * sort order 3. The listeners pass it to the fragment, and it can be written to and restored
     * from a Bundle using the TAG_ITEM_INFO_ keys.
     */
    public static class ItemInfo {
        public String  mTagName;
        public String  mTagGuid;
        public String  mTagParentGuid;
        public int     mTagNoteCount;
        public String  mNotebookGuid;
        public boolean mIsPersonal;
        public boolean mIsShared;
        public boolean mIsBusiness;

        public int     mPos;
        public int     mViewType;

        /**
         * Returns null when the bundle has no view type, because getInt defaults to 0 and both
         * real view types are 1 or 2. Other keys that are absent come back as null, 0 or false.
         */
        public static ItemInfo read(Bundle bundle) {
            int type = bundle.getInt(TAG_ITEM_INFO_VIEW_TYPE, 0);
            if (type == 0)
                return null;
            ItemInfo info = new ItemInfo();
            info.mViewType = type;
            info.mTagName = bundle.getString(TAG_ITEM_INFO_TAG_NAME);
            info.mTagGuid = bundle.getString(TAG_ITEM_INFO_TAG_GUID);
            info.mTagParentGuid = bundle.getString(TAG_ITEM_INFO_PARENT_TAG_GUID);
            info.mTagNoteCount = bundle.getInt(TAG_ITEM_INFO_TAG_NOTE_COUNT);
            info.mNotebookGuid = bundle.getString(TAG_ITEM_INFO_NOTEBOOK_GUID);
            info.mIsPersonal = bundle.getBoolean(TAG_ITEM_INFO_IS_PERSONAL);
            info.mIsShared = bundle.getBoolean(TAG_ITEM_INFO_IS_SHARED);
            info.mIsBusiness = bundle.getBoolean(TAG_ITEM_INFO_IS_BUSINESS);
            info.mPos = bundle.getInt(TAG_ITEM_INFO_POS);
            return info;
        }

        /**
         * Clears the row data but keeps mViewType. The header helpers decide reuse by that type,
         * and the view keeps the same layout after a reset.
         */
        public void reset() {
            mPos = 0;
            mTagName = null;
            mTagGuid = null;
            mTagParentGuid = null;
            mTagNoteCount = 0;
            mNotebookGuid = null;
            mIsPersonal = false;
            mIsShared = false;
            mIsBusiness = false;
        }

        /**
         * Writes every field, including the view type, into the given bundle and returns that same
         * bundle, so read on it yields an equal ItemInfo.
         */
        public Bundle savetoBundle(Bundle bundle) {
            bundle.putInt(TAG_ITEM_INFO_VIEW_TYPE, mViewType);
            bundle.putString(TAG_ITEM_INFO_TAG_NAME, mTagName);
            bundle.putString(TAG_ITEM_INFO_TAG_GUID, mTagGuid);
            bundle.putString(TAG_ITEM_INFO_PARENT_TAG_GUID, mTagParentGuid);
            bundle.putInt(TAG_ITEM_INFO_TAG_NOTE_COUNT, mTagNoteCount);
            bundle.putString(TAG_ITEM_INFO_NOTEBOOK_GUID, mNotebookGuid);
            bundle.putBoolean(TAG_ITEM_INFO_IS_PERSONAL, mIsPersonal);
            bundle.putBoolean(TAG_ITEM_INFO_IS_SHARED, mIsShared);
            bundle.putBoolean(TAG_ITEM_INFO_IS_BUSINESS, mIsBusiness);
            bundle.putInt(TAG_ITEM_INFO_POS, mPos);
            return bundle;
        }

        /**
         * Field-by-field copy. Because String is immutable, later changes to this instance's
         * fields do not affect the copy.
         */
        @Override
        public ItemInfo clone () {
            ItemInfo info = new ItemInfo();
            info.mViewType = mViewType;
            info.mTagName = mTagName;
            info.mTagGuid = mTagGuid;
            info.mTagParentGuid = mTagParentGuid;
            info.mTagNoteCount = mTagNoteCount;
            info.mNotebookGuid = mNotebookGuid;
            info.mIsPersonal = mIsPersonal;
            info.mIsShared = mIsShared;
            info.mIsBusiness = mIsBusiness;
            info.mPos = mPos;
            return info;
        }

    };

    /**
     * Moves the shared cursor to position and resolves the tag by that row's guid. Returns null
     * when there is no result or the move fails. The cursor is left at position, so callers must
     * not rely on where it was before.
     */
    @Override
    public TagsHelper.TagItem getItem(int position)
    {
        TagsHelper.TagItem ti = null;
        if(mQueryResult != null && mQueryResult.moveToPosition(position)){
            ti = mQueryResult.getTagItem(mQueryResult.getGuid());
        }
        return ti;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return mViewTypeCount;
    }

    /**
     * Reports 0 when no result is set.
     */
    @Override
    public int getCount()
    {
        if (mQueryResult == null)
            return 0;
        return mQueryResult.getCount();
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * Takes effect on the next bind only. It neither calls notifyDataSetChanged nor recomputes the
     * view type count.
     */
    public void setFiltering(boolean on)
    {
        mFilteringOn = on;
    }

    /**
     * Chooses the row view while filtering. Without business access no headers are used. With
     * business access, a header starts the first row and each point where the item type changes to
     * or from type 3. Its title is the personal tags string for types 1 and 2 and the business
     * name otherwise. Returns null if any cursor move fails; on success the cursor is back on pos.
     */
    public final ViewGroup applyFilterHeaders(ViewGroup view, QueryResult result, int pos, ViewGroup parent)
    {
        if (!result.moveToPosition(pos)) {
            LOGGER.error("invalid pos:" + pos);
            return null;
        }
        result.getGuid();

        if (!mUserBusiness) {
            // there is only one simple case with skipping the placing stage: if it is not business
            if (view != null) {        // just to prevent further nesting
                ItemInfo iteminfo = (ItemInfo)view.getTag();
                // A recycled view fits only if it is a plain row that has a child-tag layout
                // exactly when the sort order is 3. Otherwise a fresh layout is inflated.
                if (iteminfo.mViewType != VIEW_TYPE_TAG
                    || (mSortOrder != 3 && view.findViewById(com.obnevio.everconnection.R.id.child_tag_layout) != null)
                    || (mSortOrder == 3 && view.findViewById(com.obnevio.everconnection.R.id.child_tag_layout) == null)
                    ) {

                    // not applicable for us
                    view = null;

                } else {
                    // The view is being reused, so its stale row data is cleared here; fillTagItem
                    // refills it afterwards.
                    iteminfo.reset();
                }
            }
            if (view == null) {
                if (mSortOrder == 3) {
                    view = (ViewGroup) mInflater.inflate(com.obnevio.everconnection.R.layout.tag_list_tag_item, parent, false);
                } else {
                    view = (ViewGroup) mInflater.inflate(com.obnevio.everconnection.R.layout.tags_list_item_v6, parent, false);
                }
                ItemInfo iteminfo = new ItemInfo();
                iteminfo.mViewType = VIEW_TYPE_TAG;
                view.setTag(iteminfo);
            }
            return view;
        }
        boolean lastPos =  result.isLast();
        boolean firstPos = result.isFirst();
        boolean startsNewGroup = false;
        int thisType = result.getCurrentItemType();
        // Example: item types 1, 1, 2, 3, 3 give headers at rows 0 and 3 only. The change from 1
        // to 2 involves no business row, so it starts no header.
        if ((firstPos && lastPos) || firstPos) {
            startsNewGroup = true;
        } else {
            int prevPos = pos - 1;
            if (!result.moveToPosition(prevPos) ) {
                LOGGER.error("cursor could not be moved to prev-pos:" + prevPos);
                return null;
            }
            int prevType = result.getCurrentItemType();

            startsNewGroup = prevType != thisType && (prevType == 3 || thisType == 3);
        }
        if (!lastPos) {
            int nextpos = pos + 1;
            if (!result.moveToPosition(nextpos) ) {
                LOGGER.error("cursor could not be moved to next-pos:" + nextpos);
                return null;
            }
            result.getCurrentItemType();
        }
        // Returns the cursor to pos, because fillTagItem reads the current row right after this
        // method returns.
        if (!result.moveToPosition(pos) ) {
            LOGGER.error("cursor could not be moved to pos-again:" + pos);
            return null;
        }

        // Reuse requires the child-tag layout to match sort order 3 and the stored view type to
        // match whether this row starts a group.
        if (view != null) {        // just to prevent further nesting
            ItemInfo iteminfo = (ItemInfo)view.getTag();
            if (
                    (mSortOrder == 3 &&  view.findViewById(com.obnevio.everconnection.R.id.child_tag_layout) == null)
                ||
                    (mSortOrder != 3 &&  view.findViewById(com.obnevio.everconnection.R.id.child_tag_layout) != null)
               )
            {
                // not applicable for us
                view = null;
            } else  if (startsNewGroup) {
                if (iteminfo.mViewType != VIEW_TYPE_TAG_WITH_HEADER)
                    view = null;
            } else {
                if (iteminfo.mViewType != VIEW_TYPE_TAG)
                    view = null;
            }

        }

        if (view == null) {
            if (startsNewGroup) {
                if (mSortOrder == 3) {
                    view = (ViewGroup) mInflater.inflate(com.obnevio.everconnection.R.layout.tag_list_tag_item_with_header, parent, false);
                } else {
                    view = (ViewGroup) mInflater.inflate(com.obnevio.everconnection.R.layout.tags_list_item_header_v6, parent, false);
                }
                ItemInfo iteminfo = new ItemInfo();
                iteminfo.mViewType = VIEW_TYPE_TAG_WITH_HEADER;
                view.setTag(iteminfo);
            } else {
                if (mSortOrder == 3) {
                    view = (ViewGroup) mInflater.inflate(com.obnevio.everconnection.R.layout.tag_list_tag_item, parent, false);
                } else {
                    view = (ViewGroup) mInflater.inflate(com.obnevio.everconnection.R.layout.tags_list_item_v6, parent, false);
                }

                ItemInfo iteminfo = new ItemInfo();
                iteminfo.mViewType = VIEW_TYPE_TAG;
                view.setTag(iteminfo);
            }
        }

        if (startsNewGroup) {    // now setting header
            String headerText = null;
            // Types 1 and 2 share the personal header, so a shared tag that follows personal tags
            // stays in the same section.
            if (thisType == 1 || thisType == 2) {
                headerText = mActivity.getString(com.obnevio.everconnection.R.string.personal_tags);
            } else {
                headerText = mBusinessName;
            }

            TextView tvHeaderTitle = (TextView) view.findViewById(com.obnevio.everconnection.R.id.header_title);
            // Header titles are uppercased, and a missing business name shows as "Unknown".
            tvHeaderTitle.setText(headerText == null ? "Unknown" : headerText.toUpperCase());
        }
        return view;
    }

    /**
     * Returns the row view for pos with the right layout and header, reusing view when its tag and
     * layout fit. Delegates to applyFilterHeaders while filtering; otherwise the rule depends on
     * mSortOrder. Returns null when the cursor cannot be positioned.
     */
    public final ViewGroup applyHeader(ViewGroup view, QueryResult result, int pos, ViewGroup parent)
    {
        if (mFilteringOn )
            return applyFilterHeaders(view, result, pos, parent);

        if (!result.moveToPosition(pos)) {
            LOGGER.error("cursor could not be moved to pos:" + pos);
            return null;
        }
        if (mSortOrder == 2) {
            // simple case: this sort order has no headers
            if (view != null) {        // just to prevent further nesting
                ItemInfo iteminfo = (ItemInfo)view.getTag();
                // Only a plain row without the child-tag layout is reused for this sort order.
                if (iteminfo.mViewType != VIEW_TYPE_TAG || view.findViewById(com.obnevio.everconnection.R.id.child_tag_layout) != null) {
                    // not applicable for us
                    view = null;
                } else {
                    iteminfo.reset();
                }
            }
            if (view == null) {
                view = (ViewGroup) mInflater.inflate(com.obnevio.everconnection.R.layout.tags_list_item_v6, parent, false);
                ItemInfo iteminfo = new ItemInfo();
                iteminfo.mViewType = VIEW_TYPE_TAG;
                view.setTag(iteminfo);
            }
            return view;
        }
        // In sort order 3, only the first row can carry a header, and only when result.isAtTop()
        // is false; its title comes from result.getParentName(). Every layout here contains the
        // child-tag layout, which fillTagItem requires for this sort order.
        if (mSortOrder == 3) {
            result.isLast();
            boolean firstPos = result.isFirst();

            boolean startsHeaderGroup = !result.isAtTop() && firstPos;

            if (view != null) {        // just to prevent further nesting
                ItemInfo iteminfo = (ItemInfo)view.getTag();
                if (startsHeaderGroup) {
                    // A reused view must match the header state and must contain the child-tag
                    // layout.
                    if (iteminfo.mViewType != VIEW_TYPE_TAG_WITH_HEADER
                        || view.findViewById(com.obnevio.everconnection.R.id.child_tag_layout) == null)
                    {
                        // not applicable for us
                        view = null;
                    } else {
                        iteminfo.reset();
                    }
                } else {
                    if (iteminfo.mViewType != VIEW_TYPE_TAG || view.findViewById(com.obnevio.everconnection.R.id.child_tag_layout) == null) {
                        // not applicable for us
                        view = null;
                    } else {
                        iteminfo.reset();
                    }
                }

            }

            if (view == null) {
                if (startsHeaderGroup) {
                    view = (ViewGroup) mInflater.inflate(com.obnevio.everconnection.R.layout.tag_list_tag_item_with_header, parent, false);
                    ItemInfo iteminfo = new ItemInfo();
                    iteminfo.mViewType = VIEW_TYPE_TAG_WITH_HEADER;
                    view.setTag(iteminfo);
                } else {
                    view = (ViewGroup) mInflater.inflate(com.obnevio.everconnection.R.layout.tag_list_tag_item, parent, false);
                    ItemInfo iteminfo = new ItemInfo();
                    iteminfo.mViewType = VIEW_TYPE_TAG;
                    view.setTag(iteminfo);
                }
            }

            if (startsHeaderGroup) {
                String headerText = result.getParentName();
                TextView tvHeaderTitle = (TextView) view.findViewById(com.obnevio.everconnection.R.id.header_title);
                tvHeaderTitle.setText(headerText == null ? "Unknown" : headerText.toUpperCase());
            }
            return view;
        }

        ///////// now for the case when we have simple alphabetical sort order

        boolean lastPos =  result.isLast();
        boolean firstPos = result.isFirst();

        String name = result.getName();
        // An empty or null name is replaced by a space so that substring(0, 1) cannot throw. Its
        // header key is then a single space.
        if (TextUtils.isEmpty(name)) name = " ";
        // The header key is the uppercased first character, or "#" when that character parses as
        // an integer. For example, "apple" gives "A" and "3D prints" gives "#".
        String headerText = isNumeric(name.substring(0, 1)) ? "#" : name.substring(0, 1).toUpperCase();
        boolean startsHeaderGroup = false;

        if ((firstPos && lastPos) || firstPos) {
            startsHeaderGroup = true;
        } else {
            int prevPos = pos - 1;
            if (!result.moveToPosition(prevPos) ) {
                LOGGER.error("cursor could not be moved to prev-pos:" + prevPos);
                return null;
            }
            String prevName = result.getName();
            String prevHeaderText = null;
            if (!TextUtils.isEmpty(prevName)) {
                prevHeaderText = isNumeric(prevName.substring(0, 1)) ? "#" : prevName.substring(0, 1).toUpperCase();
            }
            // A header starts where the key differs from the previous row's key. A row that
            // follows one with an empty name starts no header. Example: "apple" then "Avocado"
            // share "A", while "Avocado" then "banana" start a "B" header.
            startsHeaderGroup = !TextUtils.isEmpty(prevHeaderText) && !TextUtils.equals(prevHeaderText, headerText);
        }
        if (!lastPos) {
            int nextpos = pos + 1;
            if (!result.moveToPosition(nextpos) ) {
                LOGGER.error("cursor could not be moved to next-pos:" + nextpos);
                return null;
            }
            result.getName();
        }
        // Returns the cursor to pos, because fillTagItem reads the current row next.
        if (!result.moveToPosition(pos) ) {
            LOGGER.error("cursor could not be moved to pos-again:" + pos);
            return null;
        }

        ItemInfo previousInfo = null;
        if (view != null) {
            previousInfo = (ItemInfo)view.getTag();
            if (startsHeaderGroup) {
                if (previousInfo.mViewType != VIEW_TYPE_TAG_WITH_HEADER
                    || previousInfo.mViewType != VIEW_TYPE_TAG
                    || view.findViewById(com.obnevio.everconnection.R.id.child_tag_layout) != null)
                {
                    // not applicable for us
                    view = null;
                }
            } else {
                if (previousInfo.mViewType != VIEW_TYPE_TAG || view.findViewById(com.obnevio.everconnection.R.id.child_tag_layout) != null) {
                    // not applicable for us
                    view = null;
                }
            }

        }

        // A newly inflated view gets a fresh ItemInfo. A reused one is cleared in the else branch
        // after the reuse checks, so it keeps its view type.
        if (view == null) {
            if (startsHeaderGroup) {
                view = (ViewGroup) mInflater.inflate(com.obnevio.everconnection.R.layout.tags_list_item_header_v6, parent, false);
                ItemInfo iteminfo = new ItemInfo();
                iteminfo.mViewType = VIEW_TYPE_TAG_WITH_HEADER;
                view.setTag(iteminfo);
            } else {
                view = (ViewGroup) mInflater.inflate(com.obnevio.everconnection.R.layout.tags_list_item_v6, parent, false);
                ItemInfo iteminfo = new ItemInfo();
                iteminfo.mViewType = VIEW_TYPE_TAG;
                view.setTag(iteminfo);
            }
        } else if (previousInfo != null) {
            previousInfo.reset();
        }

        if (startsHeaderGroup) {
            TextView tvHeaderTitle = (TextView) view.findViewById(com.obnevio.everconnection.R.id.header_title);
            // The key is shown as computed; all names starting with a digit fall under "#".
            tvHeaderTitle.setText(headerText);
        }
        return view;
    }

    /**
     * Returns true when text parses as a base-10 int, using the exception as the signal. It is
     * called with a single character, so "0" to "9" return true, while a lone "-" or "+" fails to
     * parse and returns false.
     */
    public final boolean isNumeric(String text)
    {
        try {
            Integer.parseInt(text);
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * One listener is shared by every row. The row is identified at click time by the ItemInfo tag
     * on the clicked view, which fillTagItem keeps current when views are reused.
     */
    public View.OnClickListener  mItemClickListener     = new View.OnClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(View view)
                                                           {
                                                               ItemInfo info = (ItemInfo) view.getTag();
                                                               mMainFragment.handleClick(info);
                                                           }
                                                       };

    /**
     * Set on the child-tag counter, whose tag is the row's ItemInfo. Only the list position is
     * passed on to the fragment.
     */
    public View.OnClickListener  mSubItemClickListener  = new View.OnClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(View view)
                                                           {
                                                               ItemInfo info = (ItemInfo) view.getTag();
                                                               mMainFragment.showSubTags(info.mPos);
                                                           }
                                                       };

    /**
     * Returns true so the long press is consumed by this handler.
     */
    public View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener()
                                                          {
                                                              @Override
                                                              public boolean onLongClick(View view)
                                                              {
                                                                  ItemInfo info = (ItemInfo) view.getTag();
                                                                  mMainFragment.launchContextMenu(info);

                                                                  return true;
                                                              }
                                                          };

    /**
     * Binds one row. It gets a suitable view from applyHeader, copies the cursor's current row
     * into the view's ItemInfo, and binds the text, shortcut icon, note count and, for sort order
     * 3, the child-tag counter. It relies on applyHeader leaving the cursor on pos. If applyHeader
     * returns null, convertView is returned unbound.
     */
    public final View fillTagItem(View convertView, QueryResult result, int pos, ViewGroup parent)
    {
        ViewGroup view = applyHeader((ViewGroup) convertView, result, pos, parent);

        if (view == null) {
            return convertView;
        }

        final ItemInfo iteminfo = (ItemInfo) view.getTag();

        // Item type 3 marks a business tag, 2 a shared tag and 1 a personal tag. Any other value
        // leaves all three flags false.
        int type = result.getCurrentItemType();
        iteminfo.mIsBusiness = type == 3;
        iteminfo.mIsShared = type == 2;
        iteminfo.mIsPersonal = type == 1;
        iteminfo.mPos = pos;
        iteminfo.mTagName   = result.getName();
        iteminfo.mTagGuid = result.getGuid();
        iteminfo.mTagParentGuid = result.getParentGuid();
        iteminfo.mTagNoteCount = result.getNoteCount();
        iteminfo.mNotebookGuid = result.getNotebookGuid();

        // Name
        final TextView tagName      = (TextView) view.findViewById(com.radaee.R.id.title);
        tagName.setText(iteminfo.mTagName);

        // In multi-select mode the shortcut icon is shown. It is tinted green when the account's
        // current shortcut map holds this tag's key and transparent otherwise. The key is the tag
        // shortcut type value, an underscore and the tag guid.
        ImageView shortcutIcon = (ImageView) view.findViewById(com.obnevio.everconnection.R.id.shortcut_icon);

        if(mMainFragment != null && mMainFragment.isInMultiselectMode()){
            shortcutIcon.setVisibility(View.VISIBLE);
            String shortcutKey = ShortcutType.TAG.getValue() + "_" + iteminfo.mTagGuid;
            Map<String, Boolean> map = Global.accountManager().getAccount().shortcuts().getCurrentShortcutsMap();
            int color = mActivity.getResources().getColor(com.obnevio.everconnection.R.color.transparent);
            if(map.containsKey(shortcutKey)){
                color = mActivity.getResources().getColor(com.obnevio.everconnection.R.color.redesign_color_green);
            }
            shortcutIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            shortcutIcon.setImageResource(com.obnevio.everconnection.R.drawable.redesign_vd_action_shortcut);
        }else{
            shortcutIcon.setVisibility(View.GONE);
        }

        // The handler fetches the map again at click time, so it toggles against the current
        // shortcut state. An existing shortcut is removed and the icon turns transparent; a
        // missing one is created and the icon turns green. The listener is replaced on each bind,
        // and iteminfo is the view's own tag.
        shortcutIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String shortcutKey = ShortcutType.TAG.getValue() + "_" + iteminfo.mTagGuid;
                Map<String, Boolean> map = Global.accountManager().getAccount().shortcuts().getCurrentShortcutsMap();
                ImageView imageView = (ImageView)view;
                imageView.setImageResource(com.obnevio.everconnection.R.drawable.redesign_vd_action_shortcut);
                int color;
                if(map.containsKey(shortcutKey)){
                    mMainFragment.removeShortcut(iteminfo);
                    color = mActivity.getResources().getColor(com.obnevio.everconnection.R.color.transparent);
                }else{
                    mMainFragment.createShortcut(iteminfo);
                    color = mActivity.getResources().getColor(com.obnevio.everconnection.R.color.redesign_color_green);
                }
                imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        });

        TextView tagNoteCount   = (TextView) view.findViewById(com.obnevio.everconnection.R.id.note_count);

        // Only sort order 3 layouts hold the child-tag counter; the other layouts show a plain
        // formatted count.
        if (mSortOrder == 3) {

            // Plurr substitutes the count for the N placeholder of the plural string.
            tagNoteCount.setText(mPlurr.format(com.obnevio.everconnection.R.string.plural_note_count, "N", Integer.toString(iteminfo.mTagNoteCount)));

            View child_tag_layout = view.findViewById(com.obnevio.everconnection.R.id.child_tag_layout);
            TextView child_tag_count = (TextView) child_tag_layout.findViewById(com.obnevio.everconnection.R.id.child_tags);

            int numChildren = result.getChildCount();
            // The counter is shown only for tags that have children. When it is hidden, its tag
            // and listener are cleared so a recycled row cannot open the sub-tags of a previous
            // tag.
            if (numChildren > 0) {
                child_tag_layout.setVisibility(View.VISIBLE);
                child_tag_count.setText(String.valueOf(numChildren));
                child_tag_layout.setTag(iteminfo);
                child_tag_layout.setOnClickListener(mSubItemClickListener);
            } else {
                child_tag_layout.setVisibility(View.GONE);
                child_tag_layout.setTag(null);
                child_tag_layout.setOnClickListener(null);
            }
        } else {
            tagNoteCount.setText(mMainFragment.getString(com.obnevio.everconnection.R.string.redesign_tags_note_count, iteminfo.mTagNoteCount));
        }


        // The shared listeners are set on every bind and read the ItemInfo tag at click time.
        view.setOnClickListener(mItemClickListener);
        view.setOnLongClickListener(mItemLongClickListener);

        // Runs last so the colors reflect the current selection after any recycling.
        applySelectedState(view, iteminfo);
        return view;
    }

    /**
     * Sets the colors and selected state of one row, checking three cases in order. In
     * multi-select mode, a tag whose guid is among the fragment's selected items gets the accent
     * text color. Otherwise, a tag matching the fragment's item in the note list is marked
     * selected, if selected state is enabled. Every other row is reset to unselected with regular
     * colors, which matters because a recycled row carries its previous row's state.
     */
    public final void applySelectedState(ViewGroup view, ItemInfo item){
        ItemInfo selectedTag = mMainFragment.getItemInNoteList();
        View lytItem = view.findViewById(com.obnevio.everconnection.R.id.lyt_item);//background view
        TextView tagName = (TextView) view.findViewById(com.radaee.R.id.title);
        TextView noteCount = (TextView) view.findViewById(com.obnevio.everconnection.R.id.note_count);
        //check multi select mode
        if(item != null && mMainFragment != null && mMainFragment.isInMultiselectMode()
                && mMainFragment.getSelectedItems() != null
                && mMainFragment.getSelectedItems().containsKey(item.mTagGuid)){
            // In multi-select mode the background stays unselected; only the text color marks the
            // choice.
            setSelectedDrawable(lytItem, false);
            tagName.setTextColor(multiSelectTextColor);
            noteCount.setTextColor(multiSelectTextColor);
            return;
        }
        //no multiselect mode , check selectedTag
        if(mMainFragment.isSelectedStateEnabled() && selectedTag != null
                && selectedTag.mTagGuid != null
                && selectedTag.mTagGuid.equals(item.mTagGuid)){
            tagName.setTextColor(regularTitleTextColor);
            noteCount.setTextColor(regularCountTextColor);
            // Falls back to the whole row when the layout has no lyt_item view.
            if(lytItem != null){
                setSelectedDrawable(lytItem, true);
            }else{
                setSelectedDrawable(view, true);
            }

        }else{
            //no selected state
            tagName.setTextColor(regularTitleTextColor);
            noteCount.setTextColor(regularCountTextColor);
            if(lytItem != null){
                setSelectedDrawable(lytItem, false);
            }else{
                setSelectedDrawable(view, false);
            }
        }
    }

    /**
     * On tablets, each bind sets the lyt_item background to the drawable resolved from the theme's
     * bgPrimaryDrawable attribute.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {

        View view = fillTagItem(convertView, mQueryResult, pos, parent);
        View lytItem = view.findViewById(com.obnevio.everconnection.R.id.lyt_item);
        if (TabletUtil.isTablet() && lytItem != null) {
            lytItem.setBackgroundResource(ContextExtensionsKt.resolveResourceId(mActivity, R.attr.bgPrimaryDrawable));
        }
        ViewUtil.setLollipopHotspotTouchListener(lytItem);
        return view;

    }

    /**
     * Swaps in a new result under mLock and refreshes the list. The previous result is closed only
     * if it is still valid, and any error from closing is logged and ignored so the swap still
     * goes ahead. With a null result the sort order is left unchanged and getCount becomes 0.
     */
    public void notifyDataSetChanged(QueryResult result, int sort, boolean filtering)
    {
        synchronized(mLock)
        {
            if (mQueryResult != null && mQueryResult.isValid())
                try {
                    mQueryResult.close();
                } catch (Throwable e) {
                    LOGGER.error("", e);
                }

            mQueryResult = result;
            mFilteringOn = filtering;
            if (mQueryResult != null)
                setSortOrder(sort);
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the sort order and sets the count returned by getViewTypeCount. The final if/else
     * decides that count: 2 for sort order 1 and 1 for any other value.
     */
    public final void setSortOrder(int sort)
    {
        mSortOrder = sort;
        if (mFilteringOn) {
            if (mUserBusiness) {
                mViewTypeCount = 2;
            } else {
                mViewTypeCount = 1;
            }
        }
        if (sort == 1) {
            mViewTypeCount = 2;
        } else  {
            mViewTypeCount = 1;
        }
    }


    /**
     * Thin wrapper over View.setSelected, used both for lyt_item and for the whole row.
     */
    public final void  setSelectedDrawable(View v, boolean isSelected){
        v.setSelected(isSelected);
    }
    /**
     * Static, so all adapter instances share these colors; each constructor assigns them from its
     * activity's theme.
     */
    public static int regularCountTextColor ;
    public static int regularTitleTextColor;
    public static int multiSelectTextColor;
}

/*
 * Builds a cursor of tags that come from linked notebooks by querying the LinkedTags content URI
 * through the account's query helper, and keeps the result in the inherited cursor field.
 * setIsBusiness stores a business scope that getWhereClause reads later, so call it before the
 * filtered createList for that scope to apply. The where clause joins a synced-linked-notebooks
 * condition, a business_id condition and one EXISTS subquery per inherited filter guid. When the
 * filtered query finds nothing, it is run again without the guid subqueries, and delete removes
 * the tag whose guid sits at a cursor position.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.EvernoteContract;

/**
 * 创建来自链接笔记本的标签列表的工具类
 */
public class LinkedTagsHelper extends TagsHelper {

    public static final Logger LOGGER = Logger.getLogger(LinkedTagsHelper.class);
    /**
     * When true the clause keeps only rows whose remote notebook has a business id; when false it
     * keeps rows without one, or with a different one.
     */
    public boolean mIsBusiness = false;
    /**
     * A value above 0 selects or excludes that one business; 0 or less means any business when
     * mIsBusiness is true and adds no exclusion when it is false.
     */
    public int mBusinessId = 0;

    public LinkedTagsHelper(@NonNull AppAccount account) {
        super(account);
        // Inherited queries read mBaseTagUri, so pointing it at linked tags here makes them target
        // linked-notebook tags.
        mBaseTagUri = EvernoteContract.LinkedTags.CONTENT_URI;
    }

    /**
     * 从数据库中查询标签列表的数据
     */
    public boolean createList(int sortCriteria, String linkedNotebookGuid) {
        // Stays false for sort criteria 3 and 4, a null guid, a null cursor or an exception;
        // otherwise it becomes true, even when the cursor has no rows.
        boolean triumph = false;
        try {
            // 排序方式3和4以及空的笔记本guid不进行查询
            if (sortCriteria != 3 && sortCriteria != 4 && linkedNotebookGuid != null) {
                // Only name, guid and parent_guid are fetched, limited to the one linked notebook
                // and ordered by the sort string for sortCriteria.
                mCursor = mAccount.getQueryHelper().query(mBaseTagUri, new String[]{"name", "guid", "parent_guid"}, "linked_notebook_guid=?", new String[]{linkedNotebookGuid}, SORT.getSortString(sortCriteria));
                if (mCursor != null) {
                    // moveToFirst leaves a non-empty cursor on its first row; the count is only
                    // logged.
                    if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
                        LOGGER.info("mCursor()::count=" + mCursor.getCount() + " coulncount=" + mCursor.getColumnCount());
                    }
                    triumph = true;
                }
            }
        } catch (Exception e) {
            // On failure the cursor is closed and cleared, so callers see null instead of a cursor
            // left in an unknown state.
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
            LOGGER.error("createList()::error=" + e.toString());
            triumph = false;
        }
        return triumph;
    }

    /**
     * 删除要求的标签数据
     *
     * @param position:删除标签所在数据的位置.
     */
    @Override
    public int delete(final int position) {
        // The guid comes from getGuid(position), so the cursor must hold the list the position was
        // taken from; the return value is the delete helper's count.
        int deleted = mAccount.getDeleteHelper().delete(EvernoteContract.LinkedTags.CONTENT_URI,
                "guid = '" + getGuid(position) + "'", null);
        LOGGER.info("delete::deletedCount" + deleted);
        return deleted;
    }

    /**
     * 获取当前创建标签数据时，使用的过滤条件
     *
     * @return WhereClause
     */
    @Override
    public String getWhereClause() {
        // Passing true makes the default clause include the mFilterGuids subqueries.
        return getWhereClause(true);
    }

    /**
     * 设置当前过滤条件，是否含有business_id.
     *
     * @param isBusiness:是否含有business_id, true表示有
     * @param businessId:当前business_id的数值
     */
    public void setIsBusiness(boolean isBusiness, int businessId) {
        mIsBusiness = isBusiness;
        mBusinessId = businessId;
    }

    /**
     * 获取当前创建标签数据时，使用的过滤条件
     *
     * @param customFilter:是否根据mFilterGuids添加过滤条件
     */
    public String getWhereClause(boolean customFilter) {
        StringBuilder buff = new StringBuilder();
        buff.append(EvernoteProvider.SYNCED_LINKED_NOTEBOOKS);
        buff.append(" AND ");
        // With mIsBusiness true and mBusinessId 7 this adds "remote_notebooks.business_id = 7";
        // with 0 it adds "IS NOT NULL".
        if (mIsBusiness) {
            buff.append("remote_notebooks.business_id");
            if (mBusinessId > 0) {
                buff.append(" = ");
                buff.append(mBusinessId);
            } else {
                buff.append(" IS NOT NULL");
            }
        } else {
            // With mBusinessId 5 this yields "(... business_id IS NULL OR
            // remote_notebooks.business_id != 5)"; with 0 or less only the IS NULL test is added.
            buff.append("(remote_notebooks.business_id").append(" IS NULL");
            if (mBusinessId > 0) {
                buff.append(" OR ");
                buff.append("remote_notebooks.business_id").append(" != ").append(mBusinessId);
            }
            buff.append(")");
        }

        // Each guid adds its own AND EXISTS block, so with two guids both subqueries must match.
        // The unqualified guid and linked_note_tag.note_guid must resolve against the tables of
        // the query at the given URI.
        if (customFilter && mFilterGuids != null && !mFilterGuids.isEmpty()) {
            for (String filterGuid : mFilterGuids) {
                buff.append(" AND ");
                buff.append("EXISTS ");
                buff.append("(SELECT * FROM linked_notes as notesub ");
                buff.append("WHERE EXISTS ");
                buff.append("(SELECT * from linked_note_tag as nt ");
                buff.append("WHERE nt.note_guid=guid");
                buff.append(" and nt.tag_guid");
                buff.append("='").append(filterGuid);
                buff.append("' AND nt.note_guid=");
                buff.append("notesub.guid) ");
                buff.append("AND notesub.guid=");
                buff.append("linked_note_tag.note_guid");
                buff.append(") ");

            }
        }
        return buff.toString();
    }

    @Override
    public boolean createList() {
        return false;
    }

    /**
     * 从本地数据库中查询标签列表的数据
     *
     * @param sortCriteria: 标签列表的排序方式
     * @param filter:       可选，提供查询使用的Uri
     */
    @Override
    public boolean createList(int sortCriteria, Filter filter) {
        // The old cursor is closed first, so even an invalid sortCriteria leaves mCursor with no
        // usable result.
        closeCursor();
        // Only sort criteria 1 to 6 are accepted; anything else returns false without a query.
        if (sortCriteria < 1 || sortCriteria > 6) {
            return false;
        }
        mSortCriteria = sortCriteria;
        // By default the query goes to the base URI with the "notecount" path appended.
        Uri finalUri = mBaseTagUri.buildUpon().appendEncodedPath("notecount").build();
        // A non-empty filter URI replaces the default URI completely, but the where clause and
        // sort order stay the same.
        if (filter != null) {
            String filterUri = filter.getUri();
            if (!TextUtils.isEmpty(filterUri)) {
                finalUri = Uri.parse(filterUri);
            }
        }
        boolean triumph = false;
        try {
            long start = System.currentTimeMillis();
            // A null projection returns every column the URI exposes.
            mCursor = mAccount.getQueryHelper().query(finalUri, null, getWhereClause(), null, SORT.getSortString(sortCriteria));
            if (mCursor != null) {
                triumph = true;
                if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    LOGGER.info("mCursor()::count=" + mCursor.getCount() + " coulncount=" + mCursor.getColumnCount());
                } else if (mFilterGuids != null && mFilterGuids.size() > 0) {
                    // 过滤后没有结果时，不带过滤条件再查询一次
                    mCursor.close();
                    // getWhereClause(false) keeps the synced and business conditions but drops the
                    // guid subqueries, so the fallback lists all tags in scope.
                    mCursor = mAccount.getQueryHelper().query(finalUri, null, getWhereClause(false), null, SORT.getSortString(sortCriteria));
                    if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                        LOGGER.info("backup query mCursor()::count=" + mCursor.getCount() + " coulncount=" + mCursor.getColumnCount());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception clears the cursor and leaves the result false.
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
            LOGGER.error("createList()::error=" + e.toString());
        }
        return triumph;
    }

    @Override
    public boolean createList(Uri uri) {
        return false;
    }

    @Override
    public String getDateUpdated(final int position) {
        return null;
    }

    /**
     * Adds linked_notebook_guid to the end of the inherited projection. LINKED_NOTEBOOK_GUID is
     * that column's index only when the inherited array has four entries.
     */
    public static final class LinkedTagsProjection extends Projection {
        public final static int LINKED_NOTEBOOK_GUID = 4;

        public LinkedTagsProjection() {
            // Java arrays cannot grow, so the columns are copied into an array one longer and the
            // new name goes in the last slot.
            String[] temp = new String[this.mProjection.length + 1];
            System.arraycopy(this.mProjection, 0, temp, 0, this.mProjection.length);
            temp[this.mProjection.length] = "linked_notebook_guid";
            this.mProjection = temp;
        }
    }
}

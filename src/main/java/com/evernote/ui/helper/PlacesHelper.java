/*
 * Loads place rows (city, state, country, note counts) for active notes from a content URI and
 * sorts them with an ORDER BY clause picked from the SORT constants. The result is kept in the
 * inherited mCursor, and createList(int, Filter) also records the sort in mSortCriteria. groupBy
 * then walks that cursor and files each row position under a GroupItem keyed by country or by the
 * first letter of the city, so createList must run before groupBy, getPlace or the child positions
 * are used. getPlace turns one cursor row into a PlaceItem, and getCountBySql uses the open
 * cursor's count or falls back to a separate count query.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.EvernoteContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PlacesHelper extends EntityHelper {
	public static final Logger LOGGER = Logger.getLogger(PlacesHelper.class);
	public static final boolean DEBUG = false;

	/**
	 * Active-notes content URI with the path segments "places" and "non_null" appended;
	 * getCountBySql builds its count URI from it.
	 */
	public Uri mBasePlaceUri = EvernoteContract.Notes.CONTENT_URI_ACTIVE.buildUpon().appendPath("places").appendPath("non_null").build();
	public ArrayList<GroupItem> mItems = new ArrayList<>();
	/**
	 * Holds the last sortBy passed to createList(int, Filter), and groupBy reads it to pick the
	 * grouping key; the initial 0 matches no SORT constant, so groupBy would put every row under
	 * one null-titled group.
	 */
	public int mSortCriteria = 0;

	public PlacesHelper(@NonNull AppAccount account) {
		super(account);
	}

	@Override
	public boolean createList() {
		// Loads nothing; only createList(int, Filter) fills mCursor.
		return false;
	}

	/**
	 * Queries the places content URI with the given sort order and keeps the resulting cursor.
	 * If the first query returns no rows, the query is run once more.
	 */
	public boolean createList(int sortBy, Filter filter) {

		// The old cursor must be closed before mCursor is reassigned, or it would stay open with
		// no reference left to close it.
		closeCursor();

		mSortCriteria = sortBy;
		Uri placeUri = mBasePlaceUri;

		boolean isSuccess = false;
		try {
			System.currentTimeMillis();
			// SORT.getSortString returns null for an unknown sortBy, and that null is passed as
			// the sort order.
			mCursor = mAccount.getQueryHelper().query(placeUri, null, null, null, PlacesHelper.SORT.getSortString(sortBy));
			if (mCursor != null) {
				if (mCursor.moveToFirst()&&mCursor.getCount()>0) {
					LOGGER.info("mCursor()::count="+mCursor.getCount() +" coulncount="+mCursor.getColumnCount());
				}
				else{
					mCursor.close();
					mCursor = mAccount.getQueryHelper().query(placeUri, null, null, null, PlacesHelper.SORT.getSortString(sortBy));
					if (mCursor != null) {
						if (mCursor.moveToFirst()&&mCursor.getCount()>0) {
							LOGGER.info("backup query mCursor()::count="+mCursor.getCount() +" coulncount="+mCursor.getColumnCount());
						}
					}
				}
				// Set once the first query returns a cursor, even if neither query found rows or
				// the second query returned null.
				isSuccess = true;
			}
		}
		catch (Exception e) {
			// Drops the cursor on any failure, so later calls see null instead of a half-built
			// cursor.
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
			LOGGER.error("createList()::error=",e);
		}

		return isSuccess;
	}

	@Override
	public boolean createList(Uri uri) {
		return false;
	}

	@Override
	public int getCountBySql() {
		// Fast path: a loaded, open cursor already knows its row count; if getCount throws, the
		// error is logged and the count query below runs instead.
		if (null != mCursor && !mCursor.isClosed()) {
			try {
				return mCursor.getCount();
			} catch (Exception e) {
				LOGGER.error("getCount() failed mCursor: ", e);
			}
		}
		// For example the base URI plus "/count"; the count is read from column 0 of the first
		// row.
		Uri uri = mBasePlaceUri.buildUpon().appendPath("count").build();

		Cursor cursor = null;
		try {
			cursor = mAccount.getQueryHelper().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}

			// No cursor or no row gives 0, and so does a failed query, so 0 alone does not tell an
			// empty result from an error.
			return 0;
		} catch (Exception ex) {
			LOGGER.error("getCountBySql() : failed ", ex);
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public ArrayList<GroupItem> getGroupItemList() {
		return mItems;
	}

	@Override
	public ArrayList<GroupItem> groupBy() {
		LOGGER.debug("groupBy()");
		long start = System.currentTimeMillis();
		// moveToFirst is false for an empty cursor, which sends control to the else branch and
		// resets mItems to an empty list.
		if (mCursor != null && mCursor.moveToFirst()) {
			// LinkedHashMap keeps groups in first-seen order, which follows the SQL sort; for rows
			// France, France, Japan the groups come out as "france" then "japan".
			LinkedHashMap<String, GroupItem> itemLHM = new LinkedHashMap<>();
			GroupItem group;

			int count = mCursor.getCount();
			for (int i = 0; i < count; i++) {
				mCursor.moveToPosition(i);
				String city = mCursor.getString(Projection.CITY);
				String country = mCursor.getString(Projection.COUNTRY);
				String groupChar = null;

				// Count, country and state sorts group by country; city sorts group by the city's
				// first character; any other value leaves the key null.
				switch (mSortCriteria) {
					case SORT.SORT_BY_COUNT_19:
					case SORT.SORT_BY_COUNT_91:
					case SORT.SORT_BY_COUNTRY_AZ:
					case SORT.SORT_BY_COUNTRY_ZA:
					case SORT.SORT_BY_STATE_AZ:
					case SORT.SORT_BY_STATE_ZA:
						groupChar = country;
						break;
					case SORT.SORT_BY_CITY_AZ:
					case SORT.SORT_BY_CITY_ZA:
						groupChar = city.substring(0, 1);
						break;
					default:
						break;
				}

				if (null != groupChar) {
					// Lower-casing merges keys that differ only in case, so cities "Paris" and
					// "paris" both land in group "p".
					groupChar = groupChar.toLowerCase();
				}

				if (!itemLHM.containsKey(groupChar)) { //is the title in local title hash map
					group = new GroupItem(groupChar); //if not we'll add a new GroupItem
					itemLHM.put(groupChar, group);
				}

				// Stores the cursor position, not the row values, so group children are only valid
				// for the cursor that groupBy walked.
				itemLHM.get(groupChar).addChildPlace(i);
			}
			// Builds a new list, so a list obtained earlier from getGroupItemList keeps the old
			// grouping.
			mItems = new ArrayList<>(itemLHM.values());
			LOGGER.debug("groupBy took" + (System.currentTimeMillis() - start) +"ms");
		} else {
			LOGGER.info("getGroupListChar()::cursor is empty");
			mItems = new ArrayList<GroupItem>();
		}
		return mItems;
	}

	public PlaceItem getPlace(int position) {
		// Reads the row at position through the inherited getString/getInt, using the Projection
		// indices for the column positions.
		PlaceItem place = new PlaceItem(getString(position, Projection.CITY),
				getString(position, Projection.STATE),
				getString(position, Projection.COUNTRY),
				getInt(position, Projection.COUNT));
		return place;
	}

	/**
	 * One section header: title is the lower-cased grouping key and items holds cursor positions;
	 * the no-arg PlaceItem constructor leaves city, state and country null.
	 */
	public class GroupItem extends PlaceItem {
		public String title;
		/**
		 * Stays null until the first addChildPlace call creates it.
		 */
		public ArrayList<Integer> items;
		public int noteCount;

		public GroupItem(String title) {
			this.title = title;
		}

		public void addChildPlace(int position) {
			if (null == items) {
				items = new ArrayList<>();
			}
			items.add(position);
		}

		/**
		 * Maps an index within this group to a cursor position; for items [3, 4], getChildPlace(1)
		 * returns 4 and getChildPlace(2) returns -1.
		 */
		public int getChildPlace(int groupPos) {
			if (groupPos < 0 || groupPos >= items.size()) {
				return -1;
			}
			return items.get(groupPos);
		}

		public int getNumChildren() {
			if (null == items) {
				return 0;
			}
			return items.size();
		}

		@Override
		public String toString(){
			return "title="+this.title+"itemCount="+this.items.size();
		}

		@Override
		public int compareTo(EntityHelper.Item item) {
			if(item == null || !(item instanceof GroupItem)){
				return 0;
			}

			GroupItem
					thisItem = this,
					thatItem = (GroupItem)item;

			return thisItem.title.compareTo(thatItem.title);
		}
	}

	public class PlaceItem extends EntityHelper.Item {
		public String city;
		public String state;
		public String country;
		public int noteCount;

		public PlaceItem(String city, String state, String country, int noteCount){
			this.city = city;
			this.state = state;
			this.country = country;
			this.noteCount = noteCount;
		}

		public PlaceItem(){

		}

		@Override
		public int compareTo(EntityHelper.Item item) {
			// Every PlaceItem compares equal, so a stable sort keeps them in their current order.
			return 0;
		}

		@Override
		public String toString(){
			return "title="+city+"state="+state+"country="+country+" noteCount="+this.noteCount;
		}
	}

	public static class SORT {
		public static final int SORT_BY_COUNT_19 = 1;
		public static final int SORT_BY_COUNT_91 = 2;
		public static final int SORT_BY_CITY_AZ = 3;
		public static final int SORT_BY_CITY_ZA = 4;
		public static final int SORT_BY_COUNTRY_AZ = 5;
		public static final int SORT_BY_COUNTRY_ZA = 6;
		public static final int SORT_BY_STATE_AZ = 7;
		public static final int SORT_BY_STATE_ZA = 8;

		/**
		 * Maps a SORT constant to an ORDER BY clause; any other value returns null.
		 */
		public static String getSortString(int sortBy) {
			String sqlSort = null;

			switch (sortBy) {
				// index 4 is the "country_note_count" column
				case SORT_BY_COUNT_19:
					// SORT_BY_COUNT_19 gives "country_note_count ASC, note_count ASC", so rows are
					// ordered by the country total and then by the place's own count.
					sqlSort = Projection.PROJECTION[4] + " ASC, " + Projection.PROJECTION[Projection.COUNT] + " ASC";
					break;
				case SORT_BY_COUNT_91:
					sqlSort = Projection.PROJECTION[4] + " DESC, " + Projection.PROJECTION[Projection.COUNT] + " DESC";
					break;
				case SORT_BY_CITY_AZ:
					// UPPER makes the comparison case-insensitive and COLLATE LOCALIZED applies
					// locale-aware order; the later columns break ties.
					sqlSort = " UPPER (city) COLLATE LOCALIZED ASC, UPPER (state) COLLATE LOCALIZED ASC, UPPER (country) COLLATE LOCALIZED ASC";
					break;
				case SORT_BY_CITY_ZA:
					sqlSort = " UPPER (city) COLLATE LOCALIZED DESC, UPPER (state) COLLATE LOCALIZED DESC, UPPER (country) COLLATE LOCALIZED DESC";
					break;
				case SORT_BY_COUNTRY_AZ:
					sqlSort = " UPPER (country) COLLATE LOCALIZED ASC, UPPER (city) COLLATE LOCALIZED ASC, UPPER (state) COLLATE LOCALIZED ASC";
					break;
				case SORT_BY_COUNTRY_ZA:
					sqlSort = " UPPER (country) COLLATE LOCALIZED DESC, UPPER (city) COLLATE LOCALIZED DESC, UPPER (state) COLLATE LOCALIZED DESC";
					break;
				case SORT_BY_STATE_AZ:
					sqlSort = " UPPER (country) COLLATE LOCALIZED ASC, UPPER (state) COLLATE LOCALIZED ASC, UPPER (country) COLLATE LOCALIZED ASC";
					break;
				case SORT_BY_STATE_ZA:
					sqlSort = " UPPER (country) COLLATE LOCALIZED DESC, UPPER (state) COLLATE LOCALIZED DESC, UPPER (country) COLLATE LOCALIZED DESC";
					break;
				default:
					sqlSort = null;
			}

			return sqlSort;
		}
	}

	public static class Projection {
		/**
		 * groupBy and getPlace read cursor columns by the index constants below, so the cursor's
		 * column order must match this array.
		 */
		public static final String[] PROJECTION = { "city", "state", "country", "note_count", "country_note_count" };
		public static final int CITY = 0, STATE = 1, COUNTRY = 2, COUNT = 3, COUNTRY_NOTE_COUNT = 3;
	}

	@Override
	public int delete(int position) {
		// Deletes by guid through the tags content URI
		int deletedCount = mAccount.getDeleteHelper().delete(EvernoteContract.Tags.CONTENT_URI, "guid = ?", new String[]{getGuid(position)});
		LOGGER.debug("delete::deletedCount" + deletedCount);
		// Returns the provider's count of deleted rows.
		return deletedCount;
	}

	public void delete(String guid) {
		// TextUtils.isEmpty is true for both null and "", so no delete is issued for either.
		if (TextUtils.isEmpty(guid)) {
			return;
		}
		int deletedCount = mAccount.getDeleteHelper().delete(EvernoteContract.Tags.CONTENT_URI, "guid = ?", new String[]{guid});
		LOGGER.debug("delete::deletedCount" + deletedCount);
	}
}

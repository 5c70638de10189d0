/*
 * Backs a list of recipient suggestions from one RecipientProvider and filters them locally as the
 * user types. The first non-empty or search-triggered query asks the provider asynchronously;
 * onSuggestionsRetrieved then replaces mAllItems on the main thread. Later queries are filtered
 * synchronously by SuggestionFilter, which keeps each computed list in mQueryCache and starts from
 * the longest cached prefix of the query. Filtering only fills mResults, so callers must follow
 * fetchNewResults with publishNewResults to update mFilteredItems and refresh the list. Shown user
 * ids go into the caller-supplied mRecipientUserIds, which drives duplicate hiding.
 */
package com.evernote.messaging.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.SuggestionCallback;
import com.evernote.messaging.recipient.provider.RecipientProvider;
import com.evernote.messaging.recipient.provider.RecipientProviderType;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.StringUtils;
import com.evernote.util.SystemService;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuggestionAdapter extends BaseAdapter implements SuggestionCallback, ISuggestionAdapter{
    //**********************************************************************************************
    // Class Variables
    //**********************************************************************************************
    public static final Logger LOGGER = Logger.getLogger("SuggestionAdapter");
    public static final boolean DEBUG = Global.features().isUserInternalBuild();

    //**********************************************************************************************
    // Instance Variables
    //**********************************************************************************************
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public Context mContext;
    public SuggestionFilter mFilter;
    public List<RecipientItem> mEmptyList;
    /**
     * mAllItems starts as the very same instance as mEmptyList, so fetchNewResults can use an
     * identity check to tell that no provider results have arrived yet.
     */
    public List<RecipientItem> mAllItems = mEmptyList = new ArrayList<RecipientItem>();
    public List<RecipientItem> mFilteredItems = new ArrayList<RecipientItem>();
    public List<RecipientItem> mCurrentRecipients = new ArrayList<RecipientItem>();
    public RecipientProvider mProvider;
    public LayoutInflater mInflater;
    public int mLayoutId;
    public String mCurrentQuery;
    public int mHighlightColor;
    /**
     * Ids to hide from suggestions; filtering adds every id it shows, so the set grows as results
     * are produced.
     */
    public final Set<Integer> mRecipientUserIds;
    /** Ids this adapter put into mRecipientUserIds; they hide only other adapters' items. */
    public final Set<Integer> mAddedUserIds = new HashSet<Integer>();
    /**
     * Filtered lists keyed by the lowercased query; any change to mAllItems or to the current
     * recipients clears it, because cached lists depend on both.
     */
    public HashMap<String, List<RecipientItem>> mQueryCache = new HashMap<String, List<RecipientItem>>();


    //**********************************************************************************************
    // Constructors
    //**********************************************************************************************
    public SuggestionAdapter(Activity activity, RecipientProviderType provider) {
        // Uses a fresh set, so only ids this adapter adds itself ever end up in it.
        this(activity, provider, new HashSet<Integer>());
    }

    public SuggestionAdapter(Context context, RecipientProviderType recipientProviderType,
            Set<Integer> recipientRecipientIds) {
        this(context, recipientProviderType, recipientRecipientIds,
                R.layout.message_recipient_item);
    }

    /**
     * Throws IllegalArgumentException for a null id set, because filtering reads and writes that
     * set on every pass.
     */
    public SuggestionAdapter(Context context, RecipientProviderType recipientProviderType,
            Set<Integer> recipientUserIds,
            int layoutId) {
        mFilter = new SuggestionFilter();
        mContext = context;
        mInflater = SystemService.layoutInflater(mContext);
        mProvider = recipientProviderType.getProvider();
        mRecipientUserIds = recipientUserIds;
        if (mRecipientUserIds == null) {
            throw new IllegalArgumentException("recipientUserIds can't be null");
        }
        mHighlightColor = mContext.getResources().getColor(R.color.new_evernote_green);
        mLayoutId = layoutId;
    }

    //**********************************************************************************************
    // Implementation
    //**********************************************************************************************
    public class SuggestionFilter {
        public List<RecipientItem> mResults;
        /**
         * Reads mResults when it runs, not when it is posted, so a filter pass that finishes
         * before the post executes is the one that gets published.
         */
        public Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                publishResults(mResults, true);
            }
        };

        private SuggestionFilter() {}

        /**
         * Computes results on the calling thread and keeps them in mResults; only a first fetch
         * publishes them, and every other caller must publish them itself.
         */
        public void filterOnCurrentThread(CharSequence query, boolean firstFetch, boolean forceFilter)
        {
            mResults = performFilteringOnCurrentThread(query, forceFilter);
            if (firstFetch) {
                // publish on the main thread
                mHandler.post(mRunnable);
            }
        }

        /**
         * Returns the list to show, or null for an empty query without forceFilter, which
         * publishResults turns into an empty list.
         */
        public final List<RecipientItem> performFilteringOnCurrentThread(CharSequence query, boolean forceFilter)
        {
            boolean isEmpty = TextUtils.isEmpty(query);

            if (isEmpty) {
                // show all items when the query is empty
                if (forceFilter) {
                    List<RecipientItem> recipientItems = mQueryCache.get("");
                    if (recipientItems != null) {
                        return recipientItems;
                    } else {
                        List<RecipientItem> allItems = mAllItems;
                        List<RecipientItem> recipients = new ArrayList<RecipientItem>(allItems.size());
                        // Items with user id 0 are never treated as duplicates, so all of them are
                        // kept.
                        Set<Integer> shownUserIds = userIdsToSkip();
                        for (RecipientItem i : allItems) {
                            int userId = i.mUserId;
                            if (userId != 0 && shownUserIds.contains(userId)) {
                                continue;
                            }
                            shownUserIds.add(i.mUserId);
                            // An id is recorded as this adapter's own only if it was not already
                            // in the shared set.
                            if (mRecipientUserIds.add(i.mUserId)) {
                                mAddedUserIds.add(i.mUserId);
                            }
                            recipients.add(i);
                        }
                        return recipients;
                    }
                }
            } else {
                long currentTimeMs = System.currentTimeMillis();
                String queryString = query.toString().toLowerCase();

                // Picks the longest cached key that prefixes the query; with keys "j" and "jo",
                // the query "joh" picks "jo" and filters that cached list instead of all items.
                String longestSubstring = null;
                for (String s : mQueryCache.keySet()) {
                    if (queryString.startsWith(s)) {
                        if (s.length() > (longestSubstring == null ? 0 : longestSubstring.length())) {
                            longestSubstring = s;
                        }
                    }
                }

                List<RecipientItem> itemsToFilterThrough;
                if (longestSubstring == null) {
                    itemsToFilterThrough = mAllItems;
                } else {
                    itemsToFilterThrough = mQueryCache.get(longestSubstring);
                }

                // A cache entry equal to the query is returned as is; both sides are lowercase
                // here.
                if (longestSubstring == null || !longestSubstring.equalsIgnoreCase(queryString)) {
                    List<RecipientItem> results = new ArrayList<RecipientItem>();

                    List<RecipientItem> laterWordMatches = new ArrayList<RecipientItem>();
                    Set<Integer> shownUserIds = userIdsToSkip();
                    for (RecipientItem item : itemsToFilterThrough) {

                        boolean matchesName = false;
                        boolean matchesExtra = false;

                        String name = item.mName;
                        int nameIndex = StringUtils.containsIgnoreCase(name, queryString);

                        // A blocked user can't match by name or through forceShowItem, but the
                        // extra check below still runs for it.
                        boolean isUserBlocked = item.mUserId != 0 && ViewUtil.getAccountInView(mContext).identityUtil().isRecipientBlocked(item.mUserId);

                        if (!isUserBlocked) {
                            // The provider can force an item in regardless of the query; with
                            // nameIndex -1 such an item goes straight to results.
                            matchesName = mProvider.forceShowItem(item) || nameIndex != -1;
                        }

                        if (!matchesName) {
                            // only match the extra if the name doesn't match
                            matchesExtra = !TextUtils.isEmpty(item.mExtra) &&
                                    StringUtils.startsWithIgnoreCase(item.mExtra, queryString);
                        }

                        // An extra such as an address only counts when it starts with the query,
                        // while a name may contain it anywhere.
                        if (matchesName || matchesExtra) {
                            // if there are two items with the same userId, we don't need to show them twice
                            int userId = item.mUserId;
                            if (userId != 0 && shownUserIds.contains(userId)) {
                                continue;
                            }
                            shownUserIds.add(item.mUserId);
                            if (mRecipientUserIds.add(item.mUserId)) {
                                mAddedUserIds.add(item.mUserId);
                            }

                            // A match that does not start the name is kept only if whitespace
                            // precedes it, and it sorts after start-of-name matches. For query
                            // "sm", "Smith" (index 0) goes to results, "John Smith" (index 5,
                            // space at 4) goes to laterWordMatches, and "Osmond" (index 1) is dropped.
                            if (nameIndex > 0 && !matchesExtra) {
                                // a match inside the name only counts at the start of a word
                                if (StringUtils.isCharacterWhitespaceAtIndex(name, nameIndex - 1)) {
                                    laterWordMatches.add(item);
                                }
                                continue;
                            }
                            results.add(item);
                        }

                    }
                    //put all of the names that start with the query before names where the query starts a later word
                    results.addAll(laterWordMatches);
                    itemsToFilterThrough = results;
                    // The merged list is stored under the lowercased query, so typing one more
                    // letter can start from it.
                    mQueryCache.put(queryString, results);
                }
                LOGGER.debug("Time to query filter results "+ mProvider.getName() + " ="+ (System.currentTimeMillis() - currentTimeMs));
                return itemsToFilterThrough;
            }
            return null;
        }

        /**
         * Builds the ids to hide, excluding ids this adapter added unless they belong to a current
         * recipient. Example: shared {1,2,3}, own {2,3}, current recipient id 3 gives own {2} and
         * a skip set of {1,3}, so id 2 can be shown again. A new set is returned so that local
         * additions don't touch the shared one.
         */
        private Set<Integer> userIdsToSkip()
        {
            // Current recipients stay hidden even if this adapter once added their ids.
            Set<Integer> ownIds = new HashSet<Integer>(mAddedUserIds);
            for (RecipientItem recipient : mCurrentRecipients) {
                ownIds.remove(recipient.mUserId);
            }
            Set<Integer> skip = new HashSet<Integer>(mRecipientUserIds);
            skip.removeAll(ownIds);
            return skip;
        }

        public void publishResults(boolean forceNotify)
        {
            publishResults(mResults, forceNotify);
        }

        /**
         * Null results become an empty list so that getCount and getView never see null;
         * notification is left to the caller unless forceNotify is set.
         */
        public void publishResults(List<RecipientItem> results, boolean forceNotify)
        {
            if (results != null) {
                if (DEBUG) {
                    LOGGER.debug("Finished filtering, adding the following number of items: " + results.size());
                }
                mFilteredItems = results;
            } else {
                mFilteredItems = new ArrayList<RecipientItem>();
            }
            if (forceNotify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true if the results are available locally
     */
    @Override
    public synchronized boolean fetchNewResults(String query, boolean triggeredBySearch, List<RecipientItem> currentRecipients) {
        // Runs for a non-empty query or an explicit search; any other call clears the results.
        if (triggeredBySearch || !TextUtils.isEmpty(query)) {
            String previousQuery = mCurrentQuery;
            // Stored lowercase so that getView highlights and onSuggestionsRetrieved compares
            // against the same form the cache uses.
            mCurrentQuery = query == null ? null : query.toLowerCase();
            if (currentRecipients != null) {
                updateCurrentRecipients(currentRecipients);
            }
            // Only the first query goes to the provider; it answers later through
            // onSuggestionsRetrieved, hence false. Every other query is filtered locally, with
            // forceFilter set when the search was explicit.
            if (mAllItems == mEmptyList && previousQuery == null) {
                if (DEBUG) {
                    LOGGER.debug("Fetching new results force: " + triggeredBySearch + " query:" + query);
                }
                mProvider.fetchSuggestionsFor(mContext, ViewUtil.getAccountInView(mContext), query, this);
                return false;
            } else {
                if (DEBUG) {
                    LOGGER.debug("Updating results");
                }
                getFilter().filterOnCurrentThread(query, false, triggeredBySearch);
            }
        } else {
            if (DEBUG) {
                LOGGER.debug("Clearing results");
            }
            // Setting "" makes previousQuery non-null on later calls, so from then on the provider
            // fetch above is skipped and filtering stays local.
            mCurrentQuery = "";
            getFilter().filterOnCurrentThread(query, false, false);
        }

        return true;
    }

    @Override
    public synchronized boolean fetchNewResults(String filterText, List<RecipientItem> currentUnitItems) {
        // Treated as typing, not an explicit search, so an empty text clears the results.
        return fetchNewResults(filterText, false, currentUnitItems);
    }

    @Override
    public boolean fetchNewResults(String query)
    {
        // Passing null recipients leaves the current recipients and the cache untouched.
        return fetchNewResults(query, null);
    }

    @Override
    public synchronized void publishNewResults(boolean forceNotify) {
        // Publishes whatever the last filter pass left in mResults.
        getFilter().publishResults(forceNotify);
    }

    public String getName() {
        return mProvider.getName();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield a new empty RecipientItem instead of throwing.
        if (ArraysUtil.indexWithin(position, mFilteredItems)) {
            return mFilteredItems.get(position);
        }
        return new RecipientItem();
    }

    @Override
    public int getCount() {
        return mFilteredItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the filtered list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null || !(convertView.getTag() instanceof RecipientItem)) {
            convertView = mInflater.inflate(mLayoutId, parent, false);
        }

        AvatarImageView avatars = (AvatarImageView) convertView.findViewById(R.id.avatars);
        ImageView identifierBadgeView = (ImageView) convertView.findViewById(R.id.recipient_profile_photo_badge);
        TextView recipientName = (TextView) convertView.findViewById(R.id.recipient_name);
        TextView recipientEmail = (TextView) convertView.findViewById(R.id.recipient_email);

        if (ArraysUtil.indexWithin(position, mFilteredItems)) {
            RecipientItem item = mFilteredItems.get(position);

            convertView.setTag(item);

            final String photoUrl = item.mPhotoUrl;
            if (!TextUtils.isEmpty(photoUrl)) {
                // If the avatar can't be set from the URL, the image is cleared so a recycled row
                // doesn't keep another person's photo.
                final boolean gotAvatar = avatars.setUrl(Uri.parse(photoUrl), AvatarSize.LARGE.getWidthPx());
                if (!gotAvatar) {
                    avatars.setImageDrawable(null);
                }
            } else {
                avatars.setImageDrawable(null);
            }

            final String name = item.mName;
            recipientName.setText(name);

            // Force-shown items may not contain the query, so they get no highlight. For "John
            // Smith" and query "sm", the first match is at 5 and characters 5 to 7 are coloured.
            if (mCurrentQuery != null && !mProvider.forceShowItem(item)) {
                int startIndex = StringUtils.containsIgnoreCase(name, mCurrentQuery);
                if (startIndex != -1) {
                    SpannableString styledResultString = new SpannableString(name);
                    styledResultString.setSpan(new ForegroundColorSpan(mHighlightColor), startIndex, startIndex + mCurrentQuery.length(), 0);
                    recipientName.setText(styledResultString);
                }
            }

            final int drawableRes;
            switch(item.mContactType) {
                case EVERNOTE:
                    drawableRes = R.drawable.ic_identifier_evernote;
                    break;
                case LINKEDIN:
                    drawableRes = R.drawable.ic_identifier_linkedin;
                    break;
                default:
                    drawableRes = 0;
                    break;
            }
            // Contact types other than EVERNOTE and LINKEDIN hide the badge rather than leaving a
            // recycled one visible.
            if (drawableRes != 0) {
                identifierBadgeView.setImageResource(drawableRes);
                identifierBadgeView.setVisibility(View.VISIBLE);
            } else {
                identifierBadgeView.setVisibility(View.GONE);
            }

            // A non-null extra is shown even when empty; only null hides the line.
            if (item.mExtra != null) {
                recipientEmail.setVisibility(View.VISIBLE);
                recipientEmail.setText(item.mExtra);
            } else {
                recipientEmail.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public SuggestionFilter getFilter()
    {
        return mFilter;
    }

    @Override
    public void onSuggestionsRetrieved(RecipientProvider provider, final String query, final List<RecipientItem> suggestions) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAllItems = suggestions;
                mQueryCache.clear();
                LOGGER.debug("Finished fetching, all items now contain #items: " + mAllItems.size());
                if (!TextUtils.isEmpty(query)) {
                    if (query.equalsIgnoreCase(mCurrentQuery)) {
                        // we're still typing the same query so we don't need to run filtering again
                        mFilteredItems.addAll(suggestions);
                        mQueryCache.put(query, new ArrayList<RecipientItem>(mFilteredItems));
                    } else {
                        // since they've already changed the query by the time this gets back we need to refilter
                        getFilter().filterOnCurrentThread(mCurrentQuery, true, false);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Same size with containsAll counts as unchanged, so [A,B] then [B,A] keeps the cache. Any
     * difference copies the list and clears the cache, because userIdsToSkip reads the current
     * recipients. A ConcurrentModificationException during the comparison is treated as a change.
     */
    public final void updateCurrentRecipients(List<RecipientItem> recipientItems) {
        boolean getNewResults = true;
        try {
            if (recipientItems.size() == mCurrentRecipients.size()) {
                if (mCurrentRecipients.containsAll(recipientItems)) {
                    getNewResults = false;
                }
            }
        } catch (ConcurrentModificationException ex) {
            getNewResults = true;
        }

        if (getNewResults) {
            mCurrentRecipients = new ArrayList<RecipientItem>(recipientItems);
            mQueryCache.clear();
        }
    }

}

/*
 * Suggests existing message threads whose name, participant names or participant email addresses
 * match a typed query, for a recipient autocomplete list. fetchNewResults loads all threads and
 * their participants once, records the lowered query and the chosen recipients, then either posts
 * an empty list to the main thread or runs filterThreads, which ranks matches and stages them in
 * the pending fields. publishNewResults must be called afterwards to move staged results into the
 * displayed list and item map. getView binds rows from cached thread details or registers an
 * updater and starts a background load, and fillData draws each row with the query highlighted.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.ThreadRecipientItem;
import com.evernote.messaging.recipient.provider.RecipientProviderType;
import com.evernote.messaging.ui.AvatarsGroupLayout;
import com.evernote.messaging.ui.ISuggestionAdapter;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.util.Global;
import com.evernote.util.StringUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageThreadListAutoCompleteAdapter extends MessageThreadListAdapter implements ISuggestionAdapter {

  public static final Logger LOGGER = Logger.getLogger("MessageThreadListAutoCompleteAdapter");

  /**
   * Gates extra debug logging when getView starts a background load.
   */
  public static final boolean DEBUG = Global.features().isUserInternalBuild();

  /**
   * Bound to the main looper so the empty-result update posted by fetchNewResults runs on the UI
   * thread.
   */
  public Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * Ranked results staged by filterThreads; publishNewResults displays them once and then nulls
   * this, so null means nothing new to show.
   */
  public List<MessageThread> mPendingThreadList;
  /**
   * Item map staged with mPendingThreadList and published with it by publishNewResults.
   */
  public Map<MessageThread, ThreadRecipientItem> mPendingMap;
  /**
   * Participants with this user id are skipped when matching names, so the user never matches
   * their own name.
   */
  public int mMyUserId;
  /**
   * Every thread, loaded once from the account's message store or handed in through
   * provideAllThreads; filterThreads scans all of it for each uncached query.
   */
  public List<MessageThread> mAllThreads;
  /**
   * Recipients already chosen; a matching thread must contain all of them, and single threads are
   * offered only while this is empty.
   */
  public List<RecipientItem> mCurrentRecipients = new ArrayList<RecipientItem>();
  /**
   * Results keyed by lowered query; cleared whenever the recipient snapshot changes, because
   * filtering depends on it.
   */
  public Map<String, CacheEntry> mQueryCache = new HashMap<String, CacheEntry>();
  /**
   * Lowered query used by fillData for highlighting and for the MainTextTag comparison.
   */
  public String mCurrentQuery;
  /**
   * Item for each displayed thread; fillData draws nothing and getItem returns null for a thread
   * missing from it.
   */
  public Map<MessageThread, ThreadRecipientItem> mCurrentItemMap = new HashMap<MessageThread, ThreadRecipientItem>();
  /**
   * Names resolved by setName, keyed by contact id and contact type, for participants that carry
   * no name.
   */
  public Map<Pair<String, Integer>, String> mNameCache = new HashMap<Pair<String, Integer>, String>();
  public boolean mHideSubText;

  /**
   * Caps getCount; Integer.MAX_VALUE means no cap.
   */
  public int mMaxItems = Integer.MAX_VALUE;
  public int mHighlightColor;

  /**
   * When false, a participant name or email match on a one-participant thread adds nothing, though
   * a thread-name match still can.
   */
  public boolean mIncludeSingleThreads = false;

  // User ids that already have a single thread in the results; further single threads with them are skipped
  public final Set<Integer> mRecipientUserIds;

  /**
   * Result list and item map that filterThreads produced for one lowered query.
   */
  public static class CacheEntry {
    public List<MessageThread> threads;
    public HashMap<MessageThread, ThreadRecipientItem> itemMap;

    public CacheEntry(List<MessageThread> threads,
                      HashMap<MessageThread, ThreadRecipientItem> itemMap) {
      this.threads = threads;
      this.itemMap = itemMap;
    }
  }

  /**
   * Views of one row plus the id of the thread it is bound to; fillData and clearUI compare that
   * id so late work for a recycled row is dropped.
   */
  public static class ViewHolder {
    public TextView mainText;
    public TextView subText;
    public long threadId;
    public ThreadUserInfoView subTextNames;
    public AvatarsGroupLayout avatarsLy;

    private ViewHolder() {}
  }

  /**
   * Kept as the main TextView's tag to record the query and plain text last set, so fillData can
   * skip re-highlighting when both are unchanged.
   */
  public static class MainTextTag {
    public String query;
    public String text;

    private MainTextTag() {}
  }

  /**
   * The recipientUserIds set is kept as given and filterThreads adds to it. Read state, attachment
   * info and item backgrounds from the parent rendering are turned off.
   */
  public MessageThreadListAutoCompleteAdapter(Context context, AppAccount account, Set<Integer> recipientUserIds) {
    super(context, account, null, null);
    this.mRecipientUserIds = recipientUserIds;
    mMyUserId = mAccount.getUserId();
    mSetBackgroundOnItems = false;
    mShowReadState = false;
    mShowAttachmentInfo = false;
    mHighlightColor = context.getResources().getColor(R.color.new_evernote_green);
  }

  public String getName() {
    return RecipientProviderType.ExistingThreads.name();
  }

  @Override
  public synchronized boolean fetchNewResults(String query) {
    return fetchNewResults(query, null);
  }

  @Override
  public synchronized boolean fetchNewResults(String query, List<RecipientItem> currentRecipients) {
    return fetchNewResults(query, false, currentRecipients);
  }

  @Override
  public boolean fetchNewResults(String query, boolean isCC, List<RecipientItem> currentRecipients) {
    try {
      // fetch all the messages from the DB, so that they are available for filtering later

      if (mAllThreads == null) {
        List<MessageThread> allThreads = mAccount.messages().getMessageThreads("");
        if (allThreads != null) {
          mAllThreads = allThreads;
        }
      }

      // Retried on each call while the map is empty, so a failed participant load is attempted
      // again next time.
      if (mThreadParticipantsMap.isEmpty()) {
        // Fetch all thread participants all at once.
        try {
          mThreadParticipantsMap = Collections.synchronizedMap(mAccount.messages().getAllThreadParticipants());
        } catch (Exception e) {
          LOGGER.error("Failed to get thread participants", e);
        }
      }

      mCurrentQuery = query == null ? null : query.toLowerCase();

      // A null recipient list keeps the previous snapshot and its cached results.
      if (currentRecipients != null) {
        updateCurrentRecipients(currentRecipients);
      }

      // if no pattern was given, then just show an empty result set.
      if (TextUtils.isEmpty(query)) {
        // An empty query clears the shown list and item map through the main-thread handler.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            updateThreadList(Collections.<MessageThread>emptyList(), false);
            mCurrentItemMap = Collections.emptyMap();
          }
        });
      } else {
        filterThreads(query);
      }
    } catch (Throwable e) {
      LOGGER.error("Couldn't load suggested threads for autocomplete", e);
    }
    return true;
  }

  @Override
  public void publishNewResults(boolean needToLoadItems) {
    final Map<MessageThread, ThreadRecipientItem> map = this.mPendingMap;
    if (map != null) {
      mCurrentItemMap = map;
      mPendingMap = null;
    }

    final List<MessageThread> threadList = mPendingThreadList;
    if (threadList != null) {
      updateThreadList(threadList, false, needToLoadItems);
      mPendingThreadList = null;
    }
  }

  /**
   * Replaces the snapshot and clears the query cache only when the list differs; for example old
   * [A, B] and new [B, A] have equal size and containsAll holds, so the cache survives. hasChanges
   * starts true, so a ConcurrentModificationException during the comparison still counts as a
   * change.
   */
  public final void updateCurrentRecipients(List<RecipientItem> newRecipients) {
    boolean hasChanges = true;
    try {
      hasChanges = newRecipients.size() != mCurrentRecipients.size() ||
          !mCurrentRecipients.containsAll(newRecipients);
    } catch (ConcurrentModificationException e) {
      // ignore
    }

    if (hasChanges) {
      mCurrentRecipients = new ArrayList<RecipientItem>(newRecipients);
      mQueryCache.clear();
    }
  }

  /**
   * Converts a contact to a RecipientItem under the Identities provider, adding nothing when the
   * contact is null. For EVERNOTE contacts the id is parsed as the user id, and parseInt throws on
   * a non-numeric id.
   */
  public final void addRecipientItem(List<RecipientItem> list, MessageContact contact) {
    Contact c = contact.contact;
    if (c != null) {
      RecipientItem recipientItem = new RecipientItem(RecipientProviderType.Identities.getProvider(),
          c.getName(), c.getId(), c.getType());
      if (c.getType() == ContactType.EVERNOTE) {
        recipientItem.mUserId = Integer.parseInt(c.getId());
      }
      recipientItem.mPhotoUrl = c.getPhotoUrl();
      list.add(recipientItem);
    }
  }

  /**
   * Sorts matches into three ranks. First are one-participant threads whose participant name
   * starts with the query or whose email starts with it. Next are threads whose name starts with
   * the query, and group threads with a word-start name match or an email start match. Last are
   * matches after whitespace. For query "an": thread "Ann's team" is a start match, "Team Anna" is
   * a later match (index 5, space before it), and "Joanne" is rejected (index 2 follows 'o').
   */
  public final void filterThreads(String query) {
    long t = System.currentTimeMillis();
    String lowerQuery = query.toLowerCase();

    // A longer query may match at a later word start that a shorter prefix did not reach, so the
    // whole of mAllThreads is scanned. The cached entry is only reused on an exact hit.
    CacheEntry entry = mQueryCache.get(lowerQuery);
    List<MessageThread> oldItems = mAllThreads;

    // The scan walks this copy rather than mAllThreads itself.
    ArrayList<MessageThread> filteredList = new ArrayList<MessageThread>(oldItems);
    final HashMap<MessageThread, ThreadRecipientItem> itemMap;
    List<MessageThread> resultList;
    // A participant's contactId is read as an email address only when its contact type has this
    // value.
    int participantEmailType = ContactType.EMAIL.getValue();

    if (entry == null) {
      itemMap = new HashMap<MessageThread, ThreadRecipientItem>();
      List<MessageThread> exactStartMatch = new ArrayList<MessageThread>();
      List<MessageThread> startMatches = new ArrayList<MessageThread>();
      List<MessageThread> otherMatches = new ArrayList<MessageThread>();

      for (MessageThread thread : filteredList) {
        List<MessageThreadParticipant> participants = mThreadParticipantsMap.get(thread.threadId);
        // Threads without a participant list are never suggested.
        if (participants == null) {
          continue;
        }

        ThreadRecipientItem recipient = null;
        int startIndex = -1;
        boolean skip = false;

        String threadName = thread.name;
        final boolean noRecipients = mCurrentRecipients.isEmpty();
        // If there are names to match against, search the thread's name string
        if (!TextUtils.isEmpty(thread.name)) {
          // The code reads this as the match index, with -1 meaning no match.
          startIndex = StringUtils.containsIgnoreCase(thread.name, lowerQuery);
          if (startIndex != -1) {

            if (!noRecipients && !validateMatchedThread(participants)) {
              // The thread doesn't contain all of the current recipients, so skip it
              continue;
            }

            recipient = buildThreadRecipientItem(thread, null, participants);

            // A thread-name match at index 0 ranks as a start match and skips the participant
            // scan; a mid-name match keeps scanning, and a participant can still raise its rank.
            if (startIndex == 0) {
              startMatches.add(thread);
              itemMap.put(thread, recipient);
              continue;
            } else if (startIndex > 0 && StringUtils.isCharacterWhitespaceAtIndex(threadName, startIndex - 1)) {
              // We can still match in the middle if the match occurs immediately after a whitespace
              itemMap.put(thread, recipient);
            } else {
              // The match isn't good enough
              startIndex = -1;
            }
          }
        }

        // Set when a participant's email address starts with the query
        int emailStartMatch = 0;

        // Search each participant's name to see if the query is present
        for (MessageThreadParticipant p : participants) {
          // The user's own entry in the thread is never matched.
          if (p.userId == mMyUserId) {
            continue;
          }

          String name = p.name;
          if (name == null) {
            name = "";
          }

          String email = p.contactType == participantEmailType ? p.contactId : "";

          // A participant qualifies when the query appears anywhere in its name or, failing that,
          // when its email starts with the query; after an email-only match, index stays -1.
          int index = StringUtils.containsIgnoreCase(name, lowerQuery);
          if (index == -1) {
            if (!TextUtils.isEmpty(email) && StringUtils.startsWithIgnoreCase(email, lowerQuery)) {
              // emailStartMatch stays set once any participant's email address starts with the query.
              emailStartMatch = 1;
            } else {
              continue;
            }
          }

          int participantCount = participants.size();
          if (participantCount == 1) {
            // This is a single thread.
            if (mIncludeSingleThreads && mCurrentRecipients.isEmpty()) {
              boolean shouldAdd = true;

              // A user id of 0 is never deduplicated; any other id is added to the shared set, so
              // later single threads with the same user are skipped, in this query and in later
              // ones.
              if (mRecipientUserIds != null && p.userId != 0) {
                if (mRecipientUserIds.contains(p.userId)) {
                  // This user already has a single thread in the results
                  shouldAdd = false;
                } else {
                  mRecipientUserIds.add(p.userId);
                }
              }

              if (shouldAdd) {
                // Can be -1 after an email-only match; emailStartMatch then decides the rank.
                startIndex = index;
                recipient = new ThreadRecipientItem();
                recipient.threadId = thread.threadId;
                setName(recipient, p);
                // Contacts are fetched once per thread and cached; the first one becomes the
                // primary contact.
                List<MessageContact> contacts = mThreadContactCache.get(thread.threadId);
                if (contacts == null) {
                  contacts = mAccount.messages().getThreadContacts(participants);
                  if (contacts != null) {
                    mThreadContactCache.put(thread.threadId, contacts);
                  }
                }

                if (contacts != null && !contacts.isEmpty()) {
                  recipient.primaryContact = contacts.get(0);
                }

                // Kept as HTML and parsed lazily by fillData when the row is first drawn.
                recipient.htmlSecondaryText = thread.snippet;
                itemMap.put(thread, recipient);
              }
            } else {
              // Single threads are only shown when enabled and no recipients are selected
              break;
            }
          } else {
            // This is a group thread.

            // Group threads must contain all of the current recipients
            if (!noRecipients && !validateMatchedThread(participants)) {
              // skip drops the thread even when its own name matched.
              skip = true;
              break;
            }

            // startIndex is raised only for a word-start match; a mid-word participant match
            // leaves the thread-name result in place, so the thread may be built yet not listed.
            if (index == 0 || (index > 0 && StringUtils.isCharacterWhitespaceAtIndex(name, index - 1))) {
              startIndex = index;
            }
            // Rebuilt for each matching participant, so the last match wins unless an index-0
            // match stops the loop.
            recipient = buildThreadRecipientItem(thread, p, participants);
            itemMap.put(thread, recipient);
          }

          // An email-only match has index -1, so scanning continues to look for a name starting
          // with the query.
          if (recipient != null && index == 0) {
            break;
          }
        }

        if (!skip && recipient != null) {
          // For example, a single thread with participant "Anna" and query "an" (singles enabled)
          // goes to exactStartMatch; a group thread whose only match is "Dan" (index 1 after 'D')
          // is not listed unless its name matched.
          if (startIndex == 0 || emailStartMatch != 0) {
            if (participants.size() == 1) {
              exactStartMatch.add(thread);
            } else {
              startMatches.add(thread);
            }
          } else if (startIndex != -1) {
            otherMatches.add(thread);
          }
        }
      }

      // Rank order is exact single-thread matches, then start matches, then later matches.
      int count = exactStartMatch.size() + startMatches.size() + otherMatches.size();
      resultList = new ArrayList<MessageThread>(count);
      resultList.addAll(exactStartMatch);
      resultList.addAll(startMatches);
      resultList.addAll(otherMatches);
      // Stored under the lowered query so that a repeated query can reuse this list.
      mQueryCache.put(lowerQuery, new CacheEntry(resultList, itemMap));
    } else {
      // A cache hit reuses the stored list and map objects as they are.
      itemMap = entry.itemMap;
      resultList = entry.threads;
    }

    LOGGER.debug("Time to filter: " + (System.currentTimeMillis() - t) + "ms");

    // Results are only staged here; publishNewResults shows them.
    mPendingMap = itemMap;
    mPendingThreadList = resultList;
  }

  /**
   * True when every current recipient appears among the participants, so an empty recipient list
   * gives true (0 == 0). A recipient with a positive user id matches by id; otherwise contact type
   * value and contact id must both be equal.
   */
  public final boolean validateMatchedThread(List<MessageThreadParticipant> participants) {
    int excludeCount = 0;

    for (RecipientItem exclude : mCurrentRecipients) {
      boolean found = false;
      for (MessageThreadParticipant p : participants) {
        if (exclude.mUserId > 0 ? exclude.mUserId == p.userId :
            exclude.mContactType.getValue() == p.contactType && exclude.mContactId.equals(p.contactId)) {
          found = true;
          break;
        }
      }

      if (found) {
        excludeCount++;
      }
    }

    return excludeCount == mCurrentRecipients.size();
  }

  /**
   * Without a primary participant, every contact goes into otherContacts and primaryText is left
   * unset. With one, its name becomes primaryText and the contact with the same id and type
   * becomes primaryContact. A null contact lookup is replaced by an empty list and not cached, so
   * it is retried next time. The count only presizes the list.
   */
  public final ThreadRecipientItem buildThreadRecipientItem(MessageThread thread, MessageThreadParticipant primary,
                                                            List<MessageThreadParticipant> participants) {
    ThreadRecipientItem item = new ThreadRecipientItem();
    item.threadId = thread.threadId;
    int count = participants.size();
    if (primary != null) {
      count--;
    }
    item.otherContacts = new ArrayList<MessageContact>(count);
    List<MessageContact> contacts = mThreadContactCache.get(thread.threadId);
    if (contacts == null) {
      contacts = mAccount.messages().getThreadContacts(participants);
      if (contacts != null) {
        mThreadContactCache.put(thread.threadId, contacts);
      } else {
        contacts = Collections.emptyList();
      }
    }

    if (primary == null) {
      item.otherContacts.addAll(contacts);
    } else {
      setName(item, primary);
      for (MessageContact contact : contacts) {
        if (contact.contact.getId() != null && contact.contact.getId().equals(primary.contactId) &&
            contact.contact.getType().getValue() == primary.contactType) {
          item.primaryContact = contact;
        } else {
          item.otherContacts.add(contact);
        }
      }
    }

    return item;
  }

  /**
   * An empty name is resolved through mNameCache or the account's identity lookup. The result is
   * written back into the participant, so later scans in filterThreads match against the resolved
   * name.
   */
  public final void setName(ThreadRecipientItem recipientItem, MessageThreadParticipant p) {
    String name = p.name;
    if (TextUtils.isEmpty(name)) {
      Pair<String, Integer> pair = new Pair<String, Integer>(p.contactId, p.contactType);
      name = mNameCache.get(pair);
      if (name == null) {
        IdentityUtil.IdentitySearch search = new IdentityUtil.IdentitySearch();
        search.contactId = p.contactId;
        search.contactType = ContactType.findByValue(p.contactType);
        name = mAccount.identityUtil().findName(search);
        mNameCache.put(pair, name);
      }
    }

    p.name = name;
    if (recipientItem != null) {
      recipientItem.primaryText = name;
    }
  }

  /**
   * Returns without drawing when the holder has been rebound to another thread, when details are
   * missing, or when the thread has no item. The main line shows the thread name, or the item's
   * primaryText when the name is empty.
   */
  public void fillData(ViewHolder viewHolder, MessageThread thread, ThreadDetails details) {
    if (thread.threadId != viewHolder.threadId) {
      return; // Check that the thread we are binding to is the same view we're supposed to be using/updating
    }

    if (details == null) {
      return;
    }

    ThreadRecipientItem recipientItem = mCurrentItemMap.get(thread);
    if (recipientItem == null) {
      return;
    }

    final String query = mCurrentQuery;
    boolean alreadyHighlighted = false;
    CharSequence displayString = !TextUtils.isEmpty(thread.name) ? thread.name : recipientItem.primaryText;
    if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(displayString)) {
      // The cast relies on getView setting a MainTextTag on every main TextView it inflates.
      MainTextTag tag = (MainTextTag) viewHolder.mainText.getTag();
      if (query.equals(tag.query) && displayString.toString().equals(tag.text)) {
        alreadyHighlighted = true;
      } else {
        displayString = applyHighlight(displayString, query);
      }
    }
    viewHolder.mainText.setVisibility(View.VISIBLE);

    if (!alreadyHighlighted) {
      viewHolder.mainText.setText(displayString);
      // Save off the text of the view in case we need to reuse it during view recycling (so that we don't have to
      // waste time rebuilding the text)
      MainTextTag tag = (MainTextTag) viewHolder.mainText.getTag();
      tag.text = displayString == null ? null : displayString.toString();
      tag.query = query;
    }

    if (recipientItem.otherContacts != null) {
      // Unnamed threads, or items without a primary name, list the contact names; otherwise the
      // second line shows the primary name with a count of others.
      if (TextUtils.isEmpty(thread.name) || TextUtils.isEmpty(recipientItem.primaryText)) {
        if (!TextUtils.isEmpty(recipientItem.primaryText)) {
          // The flag is passed as true whenever there is at least one other contact.
          boolean highlight = recipientItem.otherContacts.size() >= 1;
          viewHolder.subTextNames.setStartWithAndEnabled(highlight);
        } else {
          viewHolder.subTextNames.setStartWithAndEnabled(false);
        }
        viewHolder.subTextNames.setMessageContacts(recipientItem.otherContacts);
        viewHolder.subTextNames.setVisibility(View.VISIBLE);
        viewHolder.subText.setVisibility(View.GONE);
      } else {
        setLine2WithUsers(recipientItem, viewHolder, query);
      }
    } else {
      if (mHideSubText) {
        viewHolder.subText.setVisibility(View.INVISIBLE);
      } else if (TextUtils.isEmpty(thread.name) || TextUtils.isEmpty(recipientItem.primaryText)) {
        // The parsed snippet is stored on the item, so the HTML is parsed once per item.
        if (recipientItem.secondaryText == null && recipientItem.htmlSecondaryText != null) {
          recipientItem.secondaryText = Html.fromHtml(recipientItem.htmlSecondaryText);
        }
        viewHolder.subText.setText(recipientItem.secondaryText);
        viewHolder.subText.setVisibility(View.VISIBLE);
      } else {
        setLine2WithUsers(recipientItem, viewHolder, query);
      }
      viewHolder.subTextNames.setVisibility(View.GONE);
    }

    viewHolder.avatarsLy.setVisibility(View.VISIBLE);
    viewHolder.avatarsLy.showAvatars(details.avatarUrls, false);
  }

  /**
   * For primaryText "Anna", query "an" and two other contacts, the line is "Anna +2" with the
   * match colored. The count suffix is added only when both text and query are non-empty;
   * otherwise the plain primaryText is shown.
   */
  public void setLine2WithUsers(ThreadRecipientItem item, ViewHolder viewHolder, String query) {
    CharSequence line2 = item.primaryText;
    if (!TextUtils.isEmpty(line2) && !TextUtils.isEmpty(query)) {
      line2 = applyHighlight(line2, query);

      if (item.otherContacts != null && !item.otherContacts.isEmpty()) {
        line2 = new SpannableStringBuilder(line2).append(" +").append(Integer.toString(item.otherContacts.size()));
      }
    }

    viewHolder.subText.setText(line2);
    viewHolder.subText.setVisibility(View.VISIBLE);
    viewHolder.subTextNames.setVisibility(View.GONE);
  }

  /**
   * Colors one span at the index containsIgnoreCase returns, as long as the query; at index 5, a
   * two-letter query colors characters 5 and 6. Without a match, the original text is returned
   * unchanged.
   */
  public CharSequence applyHighlight(CharSequence originalLine, String query) {
    if (!TextUtils.isEmpty(originalLine) && !TextUtils.isEmpty(query)) {
      int index = StringUtils.containsIgnoreCase(originalLine.toString(), query);
      if (index != -1) {
        SpannableString s = new SpannableString(originalLine);
        s.setSpan(new ForegroundColorSpan(mHighlightColor), index, index + query.length(), 0);
        return s;
      }
    }
    return originalLine;
  }

  @Override
  public int getCount() {
    int count = super.getCount();
    return mMaxItems < count ? mMaxItems : count;
  }

  public List<MessageThread> getAllThreads() {
    // Returns the live list, not a copy.
    return mAllThreads;
  }

  /**
   * Returned by getItem: a thread with the recipients derived from its item.
   */
  public static class ThreadItem {
    public MessageThread thread;

    public List<RecipientItem> recipients;

    public ThreadItem(MessageThread thread) {
      this.thread = thread;
    }
  }

  @Override
  public Object getItem(int position) {
    Object obj = super.getItem(position);
    if (!(obj instanceof MessageThread)) {
      return null;
    }

    MessageThread thread = (MessageThread) obj;
    ThreadRecipientItem cacheItem = mCurrentItemMap.get(thread);
    if (cacheItem == null) {
      return null;
    }

    ThreadItem out = new ThreadItem(thread);

    List<RecipientItem> items;
    if (cacheItem.otherContacts == null) {
      items = new ArrayList<RecipientItem>(1);
      if (cacheItem.primaryContact != null) {
        addRecipientItem(items, cacheItem.primaryContact);
      }

    } else {
      items = new ArrayList<RecipientItem>(cacheItem.otherContacts.size() + 1);
      if (cacheItem.primaryContact != null) {
        addRecipientItem(items, cacheItem.primaryContact);
      }
      for (MessageContact contact : cacheItem.otherContacts) {
        addRecipientItem(items, contact);
      }
    }

    out.recipients = items;
    return out;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LOGGER.debug("getView: " + position);

    ViewHolder viewHolder;

    if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
      convertView = mInflater.inflate(R.layout.message_recipient_thread_item, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.mainText = (TextView) convertView.findViewById(R.id.main_text);
      MainTextTag tag = new MainTextTag();
      viewHolder.mainText.setTag(tag);
      viewHolder.subText = (TextView) convertView.findViewById(R.id.sub_text);
      viewHolder.subTextNames = (ThreadUserInfoView) convertView.findViewById(R.id.sub_text_names);
      viewHolder.subTextNames.setMaxLines(2);
      viewHolder.avatarsLy = (AvatarsGroupLayout) convertView.findViewById(R.id.avatars);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final MessageThread thread = mThreadList.get(position);
    if (thread == null) {
      return convertView;
    }

    // True when this row last showed a different thread; only then does clearUI blank it while
    // data loads.
    boolean shouldClear = viewHolder.threadId != thread.threadId;
    viewHolder.threadId = thread.threadId;
    if (!(thread.isOutbound && !thread.hasDestinationThreadId) && fillIfCached(thread, viewHolder)) {
      return convertView;
    }
    final ViewHolder holder = viewHolder;

    final ThreadId threadId = new ThreadId(thread.isOutbound, thread.threadId);

    // Always add the thread to mUIUpdaters, even if we don't need to load it
    boolean needToFetch = mThreadLoadViews.get(threadId) == null;

    UIUpdater updater = new MessageThreadListAdapter.UIUpdater() {
      @Override
      public void clearUI() {
        // The thread id check leaves the row alone if it has since been rebound to another thread.
        if (shouldClear && holder.threadId == thread.threadId) {
          holder.mainText.setVisibility(View.INVISIBLE);
          holder.subText.setVisibility(View.INVISIBLE);
          holder.subTextNames.setVisibility(View.INVISIBLE);
          holder.avatarsLy.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public void fillUI(ThreadDetails details) {
        fillData(holder, thread, details);
      }
    };

    addUIUpdater(threadId, updater);

    if (needToFetch) {
      if (DEBUG) {
        LOGGER.debug("needToFetch: " + thread.threadId);
      }
      // The load runs on the shared thread pool, not the serial executor.
      new LoadThreadItemAsyncTask(thread).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      updater.clearUI();
    }
    return convertView;
  }

  /**
   * Draws at once only when details, participants and a non-empty contact list are all cached;
   * otherwise returns false and getView loads the data in the background.
   */
  public boolean fillIfCached(MessageThread thread, ViewHolder viewHolder) {
    ThreadDetails threadDetails = mThreadDetailsMap.get(thread.threadId);
    if (threadDetails == null) {
      return false;
    }
    List<MessageThreadParticipant> participants = mThreadParticipantsMap.get(thread.threadId);
    if (participants == null) {
      return false;
    }
    List<MessageContact> contacts = mThreadContactCache.get(thread.threadId);
    if (contacts == null || contacts.isEmpty()) {
      return false;
    }

    fillData(viewHolder, thread, mThreadDetailsMap.get(thread.threadId));
    return true;
  }

  /**
   * Copies the list only when none is loaded yet; later calls are ignored.
   */
  public void provideAllThreads(List<MessageThread> allThreads) {
    if (mAllThreads == null) {
      mAllThreads = new ArrayList<MessageThread>(allThreads);
    }
  }

  public void setHideSubText(boolean hide) {
    mHideSubText = hide;
  }

  /**
   * A negative value removes the cap; 0 makes getCount return 0.
   */
  public void setMaxItems(int numItems) {
    if (numItems < 0) {
      mMaxItems = Integer.MAX_VALUE;
    } else {
      mMaxItems = numItems;
    }
  }
}

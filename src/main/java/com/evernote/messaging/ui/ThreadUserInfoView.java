package com.evernote.messaging.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.edam.type.Contact;
import com.evernote.help.EvernoteThrottler;
import com.evernote.messaging.IdentityUtil;
import com.evernote.messaging.MessageContact;
import com.evernote.util.SearchUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Used to join display string for each user in a thread. 
 *
 */
public class ThreadUserInfoView extends AppCompatTextView {

    public static final Logger LOGGER = Logger.getLogger("ThreadUserInfoView");

    public static final boolean DEBUG = false;

    public static final int LINES = 1;

    public static final int ORDERING_POLICY_AS_PASSED = 0;

    public static final int ORDERING_POLICY_MOST_NAMES = 1;

    // List of all names
    public List<String> mNames;

    // number of names that are "Unknown Evernote User" (i.e. don't exist as a full names)
    public int mUnknownNames;

    public int mOrderingPolicy = ORDERING_POLICY_MOST_NAMES;

    /*
     * Maximum number of lines the names may take
     */
    public int mMaximum = Integer.MAX_VALUE;

    /**
     * A single known name is shown as is. Otherwise the label counts known and unknown names
     * together, so 3 names and 2 unknown give an N of 5.
     */
    public final String setTooSmallString() {
        getContext().getResources();
        final int total = mNames.size() + mUnknownNames;
        if (mNames.size() == 1) {
            return mNames.get(0);
        }
        return mPlurr.format(R.string.choice_n_others, "N",
                Integer.toString(total));
    }

    /*
     * Specify how to refresh text
     */
    public int mMaxMode = LINES;

    public List<MessageContact> mContacts;

    public Plurr mPlurr;

    public boolean mStartWithAndEnabled;

    /*
     * This guy collects signals to tell us to do our asynchronous fetch of names periodically
     */
    public EvernoteThrottler<IdentityUtil.NameType> mScheduler;

    private IdentityUtil.NameType mPendingNameType;

    public final void init(Context context) {
        mPlurr = Components.INSTANCE.find(context, PlurrComponent.class).plurr();
    }

    public ThreadUserInfoView(Context context) {
        super(context);
        init(context);
    }

    public ThreadUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThreadUserInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Set what set of names to look up. Will try to set names in view if found in shared Name cache
     * @param nameType
     */
    public final void getNames(IdentityUtil.NameType nameType) {
        // If we have all names in cache, set them
        boolean missing = false;
        // A name is added before the empty check. The first empty name marks the list as
        // incomplete, and then nothing is displayed until the scheduled lookup fills it in.
        List<String> names = new ArrayList<>();
        for (MessageContact contact : mContacts) {
            String name = contact.contact.getName();

            // don't add "Unknown Evernote User"
            if (getResources().getString(R.string.unknown_evernote_user).equals(name)) {
                continue;
            }
            names.add(name);

            if (TextUtils.isEmpty(name)) {
                missing = true;
                break;
            }
        }
        if (!missing) {
            mNames = names;
            mUnknownNames = mContacts.size() - mNames.size();
            // Before layout getWidth() is 0, and refreshText then returns without changing the
            // text.
            refreshText(getWidth(), true);
        } else {
            // Otherwise, schedule a sync to pick up the names at some point soon.
            if (mScheduler != null) {
                mScheduler.schedule(nameType);
            } else {
                mPendingNameType = nameType;
            }
        }
    }

    /**
     * Creates the throttler that fetches missing names in the background.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        final long throttleMillis = 150;
        final EvernoteThrottler<IdentityUtil.NameType> throttler =
                new EvernoteThrottler<IdentityUtil.NameType>(throttleMillis, true) {

                    @Override
                    public void doWork(IdentityUtil.NameType nameType) {
                        try {

                            // Keeps the list the lookup was made for, so the result can be checked
                            // against mContacts once findNames returns.
                            List<MessageContact> savedContact = mContacts;
                            IdentityUtil.NameSearchResult res = ViewUtil.getAccountInView(ThreadUserInfoView.this).identityUtil().findNames(savedContact, nameType, false);

                            if (res == null) {
                                return;
                            }

                            // If the list is different, as in setMessageContacts has been called since then, ignore
                            if (!savedContact.equals(mContacts)) {
                                return;
                            }

                            mNames = res.names;
                            mUnknownNames = res.unknownNames;
                            // The refresh is posted rather than run inside doWork.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshText(getWidth(), true);
                                }
                            });


                        } catch (java.lang.Exception e) {
                            // The exception is only logged, so a failed lookup leaves the previous
                            // names and counts in place.
                            EvernoteThrottler.LOGGER.error("Error fetching names for contacts", e);

                        }
                    }
                };
        mScheduler = throttler;
        if (mPendingNameType != null && mContacts != null) {
            throttler.schedule(mPendingNameType);
        }
        mPendingNameType = null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mScheduler != null) {
            // The throttler is destroyed and cleared. A new one is created on the next attach.
            mScheduler.destroy();
            mScheduler = null;
        }
    }

    public static final long QUERY_INTERVAL = 150;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // UNSPECIFIED width is treated as unbounded, so every name can be tried on one line.
        if (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST) {
            widthSize = Integer.MAX_VALUE;
        }

        if (widthSize > 0) {
            // Passes false so that measuring never posts requestLayout, which would otherwise
            // trigger another measure pass.
            int measuredWidth = refreshText(widthSize, false);

            if (measuredWidth <= widthSize) {
                if (widthMode != MeasureSpec.EXACTLY) {
                    widthSize = measuredWidth + getPaddingLeft() + getPaddingRight();
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class NameLayoutResult {
        public int cumulativeWidth;

        public int usedNames;

        private NameLayoutResult() {
        }

    }

    /**
     * Appends as many names as fit into the given number of lines.
     * @param sb - builder the names are appended to
     * @param cumulativeWidth - starting width of what's in your string
     * @param widthSize - width of one line
     * @param numLines - maximum number of lines
     * @param abbreviateFirst - try to abbreviate first names
     * @return the width used and the number of names appended
     */
    public final NameLayoutResult tryToFitNames(StringBuilder sb, int cumulativeWidth, int widthSize, int numLines, boolean abbreviateFirst) {
        Context context = getContext();
        Rect rect = new Rect();
        int currentLine = 1;
        Paint paint = getPaint();

        String andStr = context.getString(R.string.and);
        int and = (int) paint.measureText(andStr);
        int comma = (int) paint.measureText(String.valueOf(", "));
        int space = (int) paint.measureText(String.valueOf(" "));

        NameLayoutResult result = new NameLayoutResult();
        result.cumulativeWidth = cumulativeWidth;

        // Group the names by width, ordered according to the ordering policy
        Map<Integer, List<String>> nameWidth = (mOrderingPolicy == ORDERING_POLICY_AS_PASSED) ? new LinkedHashMap<Integer, List<String>>() : new TreeMap<Integer, List<String>>();

        List<String> names = mNames;
        if (abbreviateFirst) {
            List<String> abbrFirstNames = new ArrayList<String>(mNames.size());
            for (String name : mNames) {
                if (!SearchUtil.hasCJKChar(name)) {
                    abbrFirstNames.add(IdentityUtil.formatName(name, IdentityUtil.NameType.FIRST));
                } else {
                    abbrFirstNames.add(name);
                }
            }
            names = abbrFirstNames;
        }

        for (String displayed : names) {
            paint.getTextBounds(displayed, 0, displayed.length(), rect);
            // Uses the right edge of the glyph bounds (left offset plus width) as the name's drawn
            // width.
            int width = rect.left + rect.width();


            List<String> possibleList = nameWidth.get(width);
            if (possibleList == null) {
                possibleList = new ArrayList<String>();
            }

            possibleList.add(displayed);
            nameWidth.put(rect.left + rect.width(), possibleList);
        }

        result.usedNames = 0;

        // If we have more than 1 name, our loop will look different
        int numNames = names.size();
        outerloop: for (Map.Entry<Integer, List<String>> entry : nameWidth.entrySet()) {
            int possibleWidth = entry.getKey();

            List<String> possibleStrings = entry.getValue();
            for (String possibleName : possibleStrings) {

                int nameWidthContext = possibleWidth; // context is name + and
                String contextName = possibleName; // + other stuff

                // Separators depend on the name's position among numNames. For 3 names: the first
                // gets ", ", the second (position numNames - 2) gets nothing, and the last is
                // prefixed with " " + andStr. A single name gets neither.
                if (result.usedNames == 0 || result.usedNames != (numNames - 1)) {
                    // not last word, might have to add a comma

                    if (numNames == 1 || result.usedNames == (numNames - 2)) {
                        // next guy is going to be the second to last, so we don't have to worry about commas
                    } else {
                        // we're in the middle, add a comma 
                        nameWidthContext += comma;
                        contextName += ", ";
                    }
                } else {
                    // this word is the last word
                    nameWidthContext += space + and;
                    contextName = " " + andStr + possibleName;
                }
                // figure out if we should print this word

                if (result.cumulativeWidth + nameWidthContext < widthSize * currentLine) {
                    // we can fit this name on the current line
                    // add this to the width
                    result.cumulativeWidth += nameWidthContext;
                    sb.append(contextName);
                    result.usedNames++;
                } else {
                    if (currentLine < numLines) {
                        // Break to new line
                        currentLine++;

                        // A wrapped name starts at the beginning of the new line, so the unused
                        // end of the previous line is counted as used. In the example above, the
                        // running width becomes 100 + 30 = 130.
                        result.cumulativeWidth = (widthSize * (currentLine - 1)) + nameWidthContext;
                        sb.append(contextName);
                        result.usedNames++;
                    } else {
                        // We can't fit anymore of the names, break and store what we have already
                        break outerloop;
                    }
                }
            }
        }

        // Removes a trailing ", " left when the loop stopped after a name that had a comma
        // appended.
        if (sb.lastIndexOf(", ") == sb.length() - 2 && sb.length() - 2 >= 0) {
            sb.setLength(sb.length() - 2);
        }
        return result;
    }

    /**
     * Lays out the names to fit the given width and sets the text.
     * @param widthSize - maximum width
     * @param invalidateOnChange - true to request layout and redraw after setting the text
     * @return measured text width
     */
    public int refreshText(int widthSize, boolean invalidateOnChange) {
        if (mNames == null || mContacts == null) {
            return 0;
        }
        getContext().getResources();
        if (widthSize == 0) {
            return 0;
        }

        Paint paint = getPaint();
        Rect rect = new Rect();

        // Figure out how many lines to display if Max mode is not specified.
        int numLines = 1;

        // mMaximum is only used in LINES mode and when it was set to a bounded positive value.
        // Otherwise one line is used.
        if (mMaxMode == LINES && mMaximum > 0 && mMaximum < Integer.MAX_VALUE) {
            numLines = mMaximum;
        }

        // plus and followers

        String othersStr = " + " + mPlurr.format(R.string.choice_n_others, "N",
                Integer.toString(mNames.size()));
        int followerLength = (int) paint.measureText(othersStr);
        int otherCount = 0;

        if (mNames.size() > 1) {
            otherCount = followerLength;
        }

        int cumulativeWidth = otherCount;

        // If even the suffix cannot fit in all lines, the short form is shown instead of any
        // names.
        if (cumulativeWidth > widthSize * numLines) {
            LOGGER.debug(String.format("Too small to fit one name + ___ more, just show the name or number, setting to short strings. cumulative width: %d availableWidth: %d", cumulativeWidth, widthSize * numLines));
            // Not going to be able to fit too much
            String tooSmall = setTooSmallString();
            setTextTitle(tooSmall);
            if (invalidateOnChange) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                        invalidate();
                    }
                });
            }
            paint.getTextBounds(tooSmall, 0, tooSmall.length(), rect);
            return rect.left + rect.width();
        }

        int widthForMoreGuys = (int) paint.measureText(" + ");

        cumulativeWidth = 0;
        // The leading " + " is both counted in the width and written to the text, so the two stay
        // in step.
        if (mStartWithAndEnabled) {
            cumulativeWidth = widthForMoreGuys;
        }

        StringBuilder sb = new StringBuilder();
        if (mStartWithAndEnabled) {
            sb.append(" + ");
        }

        // Reserve room for the unknown users count
        if (mUnknownNames > 0) {
            cumulativeWidth += followerLength;
        }

        // we know that they can all fit at a minimum - now actually calculate and display
        NameLayoutResult result = tryToFitNames(sb, cumulativeWidth, widthSize, numLines, false);

        // Second pass: full names did not all fit, so retry with first names only. Names
        // containing CJK characters are kept whole.
        if (result.usedNames < mNames.size()) {
            // Need to truncate
            sb.setLength(0);
            // The first pass already wrote into sb, so it is cleared and the prefix restored
            // before retrying.
            if (mStartWithAndEnabled) {
                sb.append(" + ");
            }

            // we know that they can all fit at a minimum - now actually calculate and display
            result = tryToFitNames(sb, cumulativeWidth, widthSize, numLines, true);
        }

        // Not even one name fit, so the short form is used. It gets a " + " prefix when there are
        // several names.
        if (result.usedNames == 0) {
            // We can't display any of the names, just throw in "Others..."

            String tooSmall = setTooSmallString();
            if (mNames.size() > 1) {
                // must be others case
                tooSmall = " + " + tooSmall;
            }

            setTextTitle(tooSmall);

            if (invalidateOnChange) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                        invalidate();
                    }
                });
            }
            paint.getTextBounds(tooSmall, 0, tooSmall.length(), rect);
            return rect.left + rect.width();
        }

        if (result.usedNames == mNames.size()) {
            if (mUnknownNames > 0) {
                sb.append(" + ");
                sb.append(mPlurr.format(R.string.choice_n_others, "N",
                        Integer.toString(mUnknownNames)));
            }
        } else {

            // Append others if we need them
            if (mUnknownNames == 0) {
                cumulativeWidth += followerLength;
            }

            sb.setLength(0);
            if (mStartWithAndEnabled) {
                sb.append(" + ");
            }

            // we know that they can all fit at a minimum - now actually calculate and display
            NameLayoutResult othersResult = tryToFitNames(sb, cumulativeWidth, widthSize, numLines, true);

            // Set the number of people not shown
            int numOthers = mNames.size() + mUnknownNames - othersResult.usedNames;

            sb.append(" + ");
            sb.append(mPlurr.format(R.string.choice_n_others, "N",
                    Integer.toString(numOthers)));
        }

        setTextTitle(sb.toString());
        if (invalidateOnChange) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                    invalidate();
                }
            });
        }
        String text = sb.toString();
        paint.getTextBounds(text, 0, text.length(), rect);
        // The returned width is the text's drawn extent and excludes padding.
        return rect.left + rect.width();
    }

    /**
     * Just need contacts for this.
     * @param contacts
     */
    public void setContacts(List<Contact> contacts) {
        // Null clears the contacts, cancels pending name lookups and empties the text.
        if (contacts == null) {
            mContacts = null;
            if (mScheduler != null) {
                mScheduler.cancelCallbacks();
            }
            setTextTitle(null);
            return;
        }
        List<MessageContact> mContacts = new ArrayList<>();
        for (Contact contact : contacts) {
            mContacts.add(new MessageContact(contact));
        }
        setMessageContacts(mContacts);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Recorded so that refreshText limits the layout to this many lines.
        mMaximum = maxlines;
        mMaxMode = LINES;
        requestLayout();
        invalidate();
    }

    public void setMessageContacts(List<MessageContact> messageContacts) {
        setMessageContacts(messageContacts, IdentityUtil.NameType.FULL);
    }

    /**
     * Sets how names are ordered when laid out.
     * @param policy ORDERING_POLICY_AS_PASSED or ORDERING_POLICY_MOST_NAMES
     */
    public void setOrderingPolicy(int policy) {
        // Any other value throws IllegalArgumentException. A valid policy re-lays out the text
        // immediately.
        if (policy == ORDERING_POLICY_AS_PASSED || policy == ORDERING_POLICY_MOST_NAMES) {
            mOrderingPolicy = policy;
            refreshText(getWidth(), true);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setStartWithAndEnabled(boolean isEnabled) {
        // The text is not refreshed here. The prefix takes effect on the next refreshText.
        mStartWithAndEnabled = isEnabled;
    }

    public void setTextTitle(CharSequence text) {
        super.setText(text);
    }

    public void setMessageContacts(List<MessageContact> messageContacts, IdentityUtil.NameType forceNameType) {
        // Null and empty lists are handled the same way: the contacts and the text are cleared.
        if (messageContacts == null || messageContacts.isEmpty()) {
            mContacts = null;
            setTextTitle(null);
            return;
        }
        // A copy is taken, so changes to the caller's list do not reach mContacts. The copy is
        // also always a distinct instance, which the throttler's staleness check relies on.
        List<MessageContact> newMessageContacts = new ArrayList<>(messageContacts);

        boolean changed = true;
        // An equal list skips the lookup and keeps the current text.
        if (newMessageContacts.equals(mContacts)) {
            changed = false;
        }
        mContacts = newMessageContacts;
        if (changed) {
            getNames(forceNameType);
        }

    }
}

/*
 * Turns a search-box string into tokens, normalised keywords and SQL, and runs suggestion and note
 * searches against the remote note store. Query text is split by SEARCH_WORD_TOKENIZER in
 * tokenize. getOfflineSearchQuery passes modifier tokens to populateQueryElements, which fills a
 * QueryElements whose lists then drive the WHERE fragments built by the helper methods. Those
 * fragments are stitched onto base SELECTs and joins, the SELECTs are joined with UNION, and the
 * result is returned with an argument list whose order must match the ? placeholders in text
 * order. The two network methods build a NoteFilter, pick the personal, business or
 * linked-notebook session, and close any sync connection they open. Whether offline search is on
 * is kept in shared preferences under one key.
 */
package com.evernote.util;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.client.NoteStoreSyncConnection;
import com.evernote.client.SyncService;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.SearchSuggestionQuery;
import com.evernote.edam.notestore.SearchSuggestionResult;
import com.evernote.edam.notestore.SearchSuggestionResultSpec;
import com.evernote.provider.QueryHelper;
import com.evernote.provider.SearchHelper;

import io.reactivex.Maybe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchUtil {
    public static final Logger LOGGER = Logger.getLogger("SearchUtil");
    /**
     * Each find() yields one token as group 1: an optional leading dash, then either a quoted
     * phrase (backslash-escaped quotes stay inside, and the closing quote may be missing) or a run
     * of characters that are not separators, controls, quotes or colons. That run may be followed
     * by a colon and a quoted or bare value and by an optional star. Dashes after the token are
     * matched but left out of group 1. Example: tag:"my tag"- foo gives tag:"my tag" and foo.
     * Whitespace and stray colons match no alternative and are skipped.
     */
    public static final Pattern SEARCH_WORD_TOKENIZER = Pattern.compile("(-?(" + "(\"((\\\\\")|[^\"])*\"?)" + "|" + "([^\\p{Z}\\p{C}\":]+" + "(:(" + "(\"((\\\\\")|[^\"])*\"?)" + "|" + "([^\\p{Z}\\p{C}\":]*)))?" + "\\*?)))-*");
    /**
     * Matches tokens that start with an optional dash, a letter, further letters or digits and a
     * colon, such as tag:x or -created:day; a token that begins with a quote does not match.
     */
    public static final Pattern SEARCH_MODIFIER_PATTERN = Pattern.compile("^-?[A-Za-z][A-Za-z0-9]*:");
    public static final String NOTEBOOK_TOKEN = "notebook:";
    /**
     * Words that canWordBeFuzzy never marks with a trailing star; the word is lower-cased before
     * this lookup, so The and THE count too.
     */
    public static final List<String> STOPWORDS_LIST = Collections.unmodifiableList(Arrays.asList("a", "an", "and", "are", "as", "at", "be", "but", "by", "for", "if", "in", "into", "is", "it", "no", "not", "of", "on", "or", "such", "that", "the", "their", "then", "there", "these", "they", "this", "to", "was", "will", "with"));
    /**
     * Same value as the literal default that isOfflineSearchActivated passes to getBoolean.
     */
    public static final boolean DEFAULT_ENABLE_OFFLINE_SEARCH = true;
    // Sorted code point ranges treated as CJK characters
    public static final int[][] CJK_CHARS = {new int[]{4352, 4607}, new int[]{11904, 12591}, new int[]{12592, 12735}, new int[]{12784, 40959}, new int[]{44032, 55295}, new int[]{43360, 43391}, new int[]{63744, 64255}, new int[]{65072, 65103}, new int[]{65377, 65500}};

    /**
     * The pattern is anchored with ^, so find() acts as a prefix test: -created:day and foo:bar
     * are modifiers, while "tag:x" is not because the quote comes first.
     */
    public static boolean isSearchModifier(String word) {
        Matcher matcher = SEARCH_MODIFIER_PATTERN.matcher(word);
        return matcher.find();
    }

    /**
     * Tokenizes with fuzzy marking, which never stars a token holding a colon, so created: and
     * updated: tokens reach the prefix test unchanged. Negated forms such as -created:day start
     * with a dash and do not make the query time based.
     */
    public static boolean isTimeBased(String query) {
        List<String> tokens = tokenize(query, true);
        for (String token : tokens) {
            if (token.startsWith("created:") || token.startsWith("updated:")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Walks CJK_CHARS in array order and stops with false at the first range whose lower bound is
     * above c. Example: 19968 is not below 4352, 11904 or 12592, falls outside their ranges, and
     * lies inside 12784 to 40959, so the result is true. 65 is below 4352, so the result is false
     * after one comparison.
     */
    public static boolean isCJChar(int c) {
        for (int[] pair : CJK_CHARS) {
            if (c < pair[0]) {
                return false;
            }

            if (c >= pair[0] && c <= pair[1]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks each UTF-16 char value of the string against isCJChar and returns true on the first
     * hit; null and empty strings give false.
     */
    public static boolean hasCJKChar(String str) {
        if (!TextUtils.isEmpty(str)) {
            for(int i = 0; i < str.length(); ++i) {
                char current = str.charAt(i);
                if (isCJChar(current)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Decides whether tokenize may append a star to a token. A token already ending in a star, a
     * negated token, or one containing a colon, space or quote is left as is, and so is any
     * stopword. Example: Cats gives true, -cats, tag:x and "big cat" give false, and The gives
     * false after lower-casing. A null word would throw, but tokenize always passes a matched
     * group.
     */
    public static boolean canWordBeFuzzy(String word) {
        if (word.endsWith("*")) {
            return false;
        } else if (word.startsWith("-")) {
            return false;
        } else if (word.indexOf(":") == -1 && word.indexOf(" ") == -1 && word.indexOf("\"") == -1) {
            word = word.toLowerCase();
            return !STOPWORDS_LIST.contains(word);
        } else {
            return false;
        }
    }

    public static List<String> tokenize(String queryString) {
        return tokenize(queryString, true);
    }

    /**
     * Returns an empty list, never null, for a null string. With markFuzzyWords each plain
     * non-stopword token gets a trailing star, so the cats becomes [the, cats*], while tag:x and
     * quoted phrases are kept exactly as matched.
     */
    public static List<String> tokenize(String queryString, boolean markFuzzyWords) {
        LinkedList<String> tokens = new LinkedList();
        if (queryString != null) {
            Matcher matcher = SEARCH_WORD_TOKENIZER.matcher(queryString);

            while(matcher.find()) {
                String token = matcher.group(1);
                if (markFuzzyWords && canWordBeFuzzy(token)) {
                    token = token + "*";
                }

                tokens.add(token);
            }
        }

        return tokens;
    }

    /**
     * Splits the query into lines and strips one trailing star and all quotes from every
     * space-separated word of each line. Returns null for a null or empty query.
     */
    public static String[] tokenizeSearchWordsForHighlight(String query) {
        String[] result = null;
        if (!TextUtils.isEmpty(query)) {
            // A query made only of newlines splits into an empty array, which the length check
            // lets through unchanged.
            result = query.split("\n");
            if (result != null && result.length > 0) {
                for(int i = 0; i < result.length; ++i) {
                    result[i] = stripMetaChars(result[i], true, true);
                }
            }
        }

        return result;
    }

    public static String tokenizedString(String queryString) {
        return tokenizedString(queryString, true);
    }

    /**
     * Joins the tokens with single spaces, so runs of whitespace collapse. Example: "the   cats"
     * gives "the cats*" with fuzzy marking and "the cats" without it; a null query gives an empty
     * string.
     */
    public static String tokenizedString(String queryString, boolean markFuzzyWords) {
        List<String> tokens = tokenize(queryString, markFuzzyWords);
        StringBuilder tokenizedQueryBuilder = new StringBuilder();
        boolean isFirst = true;

        for (String token : tokens) {
            if (isFirst) {
                isFirst = false;
            } else {
                tokenizedQueryBuilder.append(" ");
            }
            tokenizedQueryBuilder.append(token);
        }

        return tokenizedQueryBuilder.toString();
    }

    /**
     * new StringBuilder throws on a null String, so queryString must not be null here.
     */
    public static StringBuilder getCJKNormalisedKeywords(String queryString) {
        return getCJKNormalisedKeywords(new StringBuilder(queryString));
    }

    // Separates CJK characters with spaces and collapses repeated whitespace
    public static StringBuilder getCJKNormalisedKeywords(StringBuilder sb) {
        int len = sb.length();
        StringBuilder normalisedQuery = new StringBuilder();
        char current = 0;
        // Starts as true so that leading whitespace is dropped before the first visible character.
        boolean previousIsSpace = true;

        for(int i = 0; i < len; ++i) {
            current = sb.charAt(i);
            // 160 is U+00A0, the no-break space, which Character.isWhitespace does not report; it
            // is treated like any other space.
            boolean isSpace = Character.isWhitespace(current) || current == 160;
            // A space right after another space, or right after a CJK character, is skipped; this
            // is how repeated whitespace collapses to one.
            if (isSpace && previousIsSpace) {
                continue;
            }

            // Each CJK character becomes its own space-separated word. Example: "ab中文 x" gives "ab
            // 中 文 x": a space goes before 中 because b was not a space, none goes before 文, and the
            // space that follows 文 in the input is skipped.
            if (isCJChar(current)) {
                if (!previousIsSpace) {
                    normalisedQuery.append(" ");
                }

                normalisedQuery.append(current);
                // No space is added after a CJK character that ends the input; a plain trailing
                // space in the input is still kept once.
                if (i + 1 < len) {
                    normalisedQuery.append(" ");
                }

                previousIsSpace = true;
            } else {
                normalisedQuery.append(current);
                previousIsSpace = isSpace;
            }
        }

        return normalisedQuery;
    }

    /**
     * Removes one trailing star and, when asked, every quote from each space-separated word, then
     * rejoins with single spaces. Example: "foo bar"* baz* gives foo bar baz. Null and empty input
     * are returned unchanged.
     */
    public static String stripMetaChars(String input, boolean removeWildcard, boolean removeQuotes) {
        if (TextUtils.isEmpty(input)) {
            return input;
        } else {
            // Limit 0 drops trailing empty strings, so trailing spaces vanish, while two spaces
            // inside the text give an empty component that is rejoined as two spaces.
            String[] components = input.split(" ", 0);
            StringBuilder buffer = new StringBuilder();

            for(int i = 0; i < components.length; ++i) {
                String comp = components[i];
                // Only the last character is checked, so a star inside a word or a second trailing
                // star stays.
                if (removeWildcard && comp.endsWith("*")) {
                    comp = comp.substring(0, comp.length() - 1);
                }

                if (removeQuotes) {
                    comp = comp.replaceAll("\"", "");
                }

                if (i > 0) {
                    buffer.append(" ");
                }

                buffer.append(comp);
            }

            return buffer.toString();
        }
    }

    /**
     * True once the key has been written with either value; this tells a stored false apart from
     * no stored value.
     */
    public static boolean isOfflineSearchSet() {
        android.content.SharedPreferences prefs = Preferences.getPreferences(Evernote.getEvernoteApplicationContext());
        return prefs.contains("ENABLE_OFFLINE_SEARCH");
    }

    /**
     * With no stored value this reads true, so offline search is on until
     * setOfflineSearchActivated(false) is called.
     */
    public static boolean isOfflineSearchActivated() {
        return Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("ENABLE_OFFLINE_SEARCH", true);
    }

    /**
     * apply() writes asynchronously, but the in-memory preferences already reflect the new value
     * for later reads.
     */
    public static void setOfflineSearchActivated(boolean activate) {
        Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).edit().putBoolean("ENABLE_OFFLINE_SEARCH", activate).apply();
    }

    /**
     * Compares after stripping stars and quotes, so foo* and "foo" count as the same search. Two
     * nulls are equal; null and empty are not.
     */
    public static boolean isSameSearch(String query1, String query2) {
        query1 = stripMetaChars(query1, true, true);
        query2 = stripMetaChars(query2, true, true);
        return TextUtils.equals(query1, query2);
    }

    /**
     * Builds a UNION of tag, notebook, linked notebook and note title matches for the local database.
     */
    public static SearchHelper.StringQueryBuilder getOfflineSearchQuery(AppAccount account, String queryString, String guid, String searchGrammarString, boolean isBusiness, boolean isLinkedNoteBook, boolean orderByType) {
        // Computed once so that the SQL dump at the end only happens outside public builds.
        boolean enableLogging = !Evernote.isPublicBuild();
        LogUtil.sensitiveDebug(LOGGER, "getOfflineSearchQuery()", "searchBoxQuery:" + queryString + " notebookGuid:" + guid + " searchGrammar:" + searchGrammarString + " isLinked?:" + isLinkedNoteBook + " isBusiness?:" + isBusiness);
        SearchHelper.StringQueryBuilder queryBuilder = new SearchHelper.StringQueryBuilder();
        QueryElements elements = new QueryElements();
        // Only modifier tokens reach QueryElements; plain words are not used, and the LIKE filters
        // below use queryString instead. A null grammar gives no tokens and no filters.
        for (String token : tokenize(searchGrammarString)) {
            if (isSearchModifier(token)) {
                populateQueryElements(token, elements);
            }
        }

        // argList must receive values in the exact text order of the ? placeholders across the
        // whole UNION. Each block appends its arguments as it appends its placeholders, and the
        // blocks are joined in the order tag, notebook, linked, note.
        ArrayList<String> argList = new ArrayList();
        // Date bounds are written into the SQL as literals, not as arguments, so argList never
        // holds a date. A date that cannot be parsed gives null here and no date condition at all.
        String[] dateInfo = elements.getDateParams(isBusiness);
        // These arrays are null when no such modifier was given; they are only read inside the
        // matching contains checks.
        String[] resourcesArray = elements.getResourcesArray();
        String[] sourcesArray = elements.getSourcesArray();
        // Business and linked searches share the linked_* tables and the share_name column; only
        // personal searches use the plain tables.
        boolean isLinkedOrBusiness = isBusiness || isLinkedNoteBook;
        String notesDB = isLinkedOrBusiness ? "linked_notes" : "notes";
        String tagsName = isLinkedOrBusiness ? "linked_tags_table" : "tags_table";
        String notebookName = isLinkedOrBusiness ? "remote_notebooks" : "notebooks";
        String notebookColName = !isLinkedOrBusiness ? "name" : "share_name";
        StringBuilder tagResultQuery = null;
        StringBuilder linkedResultQuery = null;
        StringBuilder noteResultQuery = null;
        StringBuilder notebookResultQuery = null;
        boolean whereClauseAdded;
        StringBuilder resultQuery;
        String[] tagsArray;
        // Tag-name matches are listed only for a non-empty query without tag: modifiers; with tag
        // modifiers the user is already filtering by tag, and this block is skipped.
        if (!elements.containsTags() && !TextUtils.isEmpty(queryString)) {
            resultQuery = new StringBuilder(getTagsBaseQuery(isLinkedOrBusiness, isBusiness));
            if (elements.containsResources()) {
                resultQuery.append(getResourcesJoinQuery(isLinkedOrBusiness));
            }

            whereClauseAdded = false;
            // getNotebookWhereQuery always writes WHERE, so the notebook condition has to be the
            // first condition of this block. The join is added with it, after any resources join,
            // and before any condition.
            if (!TextUtils.isEmpty(guid)) {
                resultQuery.append(getNotebookJoinQuery(isLinkedOrBusiness));
                resultQuery.append(getNotebookWhereQuery(isLinkedOrBusiness));
                argList.add(guid);
                whereClauseAdded = true;
            }

            if (elements.containsSources()) {
                // The source patterns go into argList unchanged, one per LIKE placeholder.
                resultQuery.append(getSourcesWhereQuery(whereClauseAdded, isLinkedOrBusiness, elements.mSourceQuery.size()));
                Collections.addAll(argList, sourcesArray);
                whereClauseAdded = true;
            }

            if (elements.containsResources()) {
                resultQuery.append(getResourcesWhereQuery(whereClauseAdded, isLinkedOrBusiness, elements.mResourceQuery.size()));
                // Mime patterns such as image% are upper-cased here, so every block sends the same
                // IMAGE% form.
                for (String item : resourcesArray) {
                    argList.add(item.toUpperCase());
                }

                whereClauseAdded = true;
            }

            // Each coordinate group adds four placeholders and four arguments.
            if (elements.containsLatLong()) {
                if (whereClauseAdded) {
                    resultQuery.append(" AND ");
                } else {
                    resultQuery.append(" WHERE ");
                    whereClauseAdded = true;
                }

                resultQuery.append(getLatLongQuery(isLinkedOrBusiness));
                // The lists come back sorted, so index 0 and 1 are the lower and upper bound,
                // matching the >= ? AND <= ? order in getLatLongQuery. Given latitudes 40 and 10,
                // the bounds become 10 and 40. If more than two values were given, only the two
                // smallest are used.
                List<Double> latList = elements.getLatitudeList();
                List<Double> longList = elements.getLongitudeList();
                argList.add(String.valueOf(latList.get(0)));
                argList.add(String.valueOf(latList.get(1)));
                argList.add(String.valueOf(longList.get(0)));
                argList.add(String.valueOf(longList.get(1)));
            }

            // Gives a condition such as notes.created >= followed by the millisecond value, with
            // the column and operator taken from dateInfo.
            if (elements.containsDate() && dateInfo != null) {
                if (whereClauseAdded) {
                    resultQuery.append(" AND ");
                } else {
                    resultQuery.append(" WHERE ");
                    whereClauseAdded = true;
                }

                resultQuery.append(notesDB).append(".").append(dateInfo[0]).append(dateInfo[1]).append(dateInfo[2]);
            }

            // Every block ends with is_active = 1 and the LIKE filter, so it needs WHERE or AND
            // depending on whether an earlier condition was written.
            if (whereClauseAdded) {
                resultQuery.append(" AND ");
            } else {
                resultQuery.append(" WHERE ");
            }

            resultQuery.append(notesDB).append(".").append("is_active").append(" = 1").append(" AND ");
            if (!isLinkedOrBusiness) {
                // Personal blocks also get the QueryHelper condition, formatted with the current
                // account's user id; linked and business blocks skip it.
                resultQuery.append(String.format(QueryHelper.NOTE_GUID_NOTE_NOT_OWNED_BY_CURRENT_USER_OR_NOT_IN_CO_SPACE_TRASH_SQL, Integer.valueOf(Global.accountManager().getAccount().getUserId())));
                resultQuery.append(" AND ");
            }

            resultQuery.append(tagsName).append(".").append("name").append(" LIKE ?");
            // GROUP BY name gives one row per distinct tag name, even when many notes carry that
            // tag.
            resultQuery.append(" GROUP BY ").append(tagsName).append(".").append("name");
            // The query is trimmed and wrapped for a substring match: "  rec " becomes %rec%.
            argList.add("%" + queryString.trim() + "%");
            tagResultQuery = resultQuery;
        }

        // Notebook matches are listed only when the search is not scoped to one notebook and is
        // not a business search. Because isBusiness is false here, isLinkedNoteBook equals
        // isLinkedOrBusiness, so the base query and the joins use the same table family.
        if (TextUtils.isEmpty(guid) && !TextUtils.isEmpty(queryString) && !isBusiness) {
            resultQuery = new StringBuilder(getNotebooksBaseQuery(isLinkedNoteBook, isBusiness));
            if (elements.containsResources()) {
                resultQuery.append(getResourcesJoinQuery(isLinkedOrBusiness));
            }

            whereClauseAdded = false;
            // Here tag modifiers restrict the notebooks to those holding a note with one of the
            // tags. Names are upper-cased to match UPPER(name) in the IN list.
            if (elements.containsTags()) {
                resultQuery.append(getTagNamesJoinQuery(isLinkedOrBusiness));
                resultQuery.append(getTagNamesWhereQuery(whereClauseAdded, isLinkedOrBusiness, elements.mTagsList.size()));
                tagsArray = elements.getTagsArray();
                for (String tag : tagsArray) {
                    argList.add(tag.toUpperCase());
                }

                whereClauseAdded = true;
            }

            if (elements.containsSources()) {
                resultQuery.append(getSourcesWhereQuery(whereClauseAdded, isLinkedOrBusiness, elements.mSourceQuery.size()));
                Collections.addAll(argList, sourcesArray);
                whereClauseAdded = true;
            }

            if (elements.containsResources()) {
                resultQuery.append(getResourcesWhereQuery(whereClauseAdded, isLinkedOrBusiness, elements.mResourceQuery.size()));
                for (String item : resourcesArray) {
                    argList.add(item.toUpperCase());
                }

                whereClauseAdded = true;
            }

            if (elements.containsLatLong()) {
                if (whereClauseAdded) {
                    resultQuery.append(" AND ");
                } else {
                    resultQuery.append(" WHERE ");
                    whereClauseAdded = true;
                }

                resultQuery.append(getLatLongQuery(isLinkedOrBusiness));
                List<Double> latList = elements.getLatitudeList();
                List<Double> longList = elements.getLongitudeList();
                argList.add(String.valueOf(latList.get(0)));
                argList.add(String.valueOf(latList.get(1)));
                argList.add(String.valueOf(longList.get(0)));
                argList.add(String.valueOf(longList.get(1)));
            }

            if (elements.containsDate() && dateInfo != null) {
                if (whereClauseAdded) {
                    resultQuery.append(" AND ");
                } else {
                    resultQuery.append(" WHERE ");
                    whereClauseAdded = true;
                }

                resultQuery.append(notesDB).append(".").append(dateInfo[0]).append(dateInfo[1]).append(dateInfo[2]);
            }

            if (whereClauseAdded) {
                resultQuery.append(" AND ");
            } else {
                resultQuery.append(" WHERE ");
            }

            resultQuery.append(notesDB).append(".").append("is_active").append(" = 1").append(" AND ");
            if (!isLinkedOrBusiness) {
                resultQuery.append(String.format(QueryHelper.NOTE_GUID_NOTE_NOT_OWNED_BY_CURRENT_USER_OR_NOT_IN_CO_SPACE_TRASH_SQL, Integer.valueOf(Global.accountManager().getAccount().getUserId())));
                resultQuery.append(" AND ");
            }

            resultQuery.append(notebookName).append(".").append(notebookColName).append(" LIKE ?");
            // One row per distinct notebook name, whatever the number of matching notes.
            resultQuery.append(" GROUP BY ").append(notebookName).append(".").append(notebookColName);
            argList.add("%" + queryString.trim() + "%");
            notebookResultQuery = resultQuery;
        }

        // Both the linked-notebook block and the note-title block need a non-empty query.
        if (!TextUtils.isEmpty(queryString)) {
            // Linked notebooks are listed by share name only for an unscoped linked search.
            if (TextUtils.isEmpty(guid) && isLinkedNoteBook) {
                // Type 5 and the business flag are written as bare numbers here, while the helper
                // base queries pass theirs through sqlEscapeString.
                StringBuilder linkedBaseQuery = new StringBuilder("SELECT 5 AS type, remote_notebooks.share_name AS name, remote_notebooks.notebook_guid AS query, " + String.valueOf(isBusiness ? 1 : 0) + " AS is_business FROM " + "remote_notebooks" + " JOIN " + "linked_notes" + " ON (");
                linkedBaseQuery.append("linked_notes" + ".");
                linkedBaseQuery.append("notebook_guid");
                linkedBaseQuery.append("=");
                linkedBaseQuery.append("remote_notebooks" + ".");
                linkedBaseQuery.append("notebook_guid");
                linkedBaseQuery.append(") ");
                linkedResultQuery = new StringBuilder(linkedBaseQuery.toString());
                if (elements.containsResources()) {
                    // This block always uses the linked_* tables, whatever isBusiness is.
                    linkedResultQuery.append(getResourcesJoinQuery(true));
                }

                boolean whereAdded = false;
                if (elements.containsTags()) {
                    linkedResultQuery.append(getTagNamesJoinQuery(true));
                    linkedResultQuery.append(getTagNamesWhereQuery(whereAdded, true, elements.mTagsList.size()));
                    String[] tagArgs = elements.getTagsArray();
                    for (String item : tagArgs) {
                        argList.add(item.toUpperCase());
                    }

                    whereAdded = true;
                }

                if (elements.containsSources()) {
                    linkedResultQuery.append(getSourcesWhereQuery(whereAdded, true, elements.mSourceQuery.size()));
                    Collections.addAll(argList, sourcesArray);
                    whereAdded = true;
                }

                if (elements.containsResources()) {
                    linkedResultQuery.append(getResourcesWhereQuery(whereAdded, true, elements.mResourceQuery.size()));
                    for (String item : resourcesArray) {
                        argList.add(item.toUpperCase());
                    }

                    whereAdded = true;
                }

                if (elements.containsLatLong()) {
                    if (whereAdded) {
                        linkedResultQuery.append(" AND ");
                    } else {
                        linkedResultQuery.append(" WHERE ");
                        whereAdded = true;
                    }

                    linkedResultQuery.append(getLatLongQuery(true));
                    List<Double> latList = elements.getLatitudeList();
                    List<Double> longList = elements.getLongitudeList();
                    argList.add(String.valueOf(latList.get(0)));
                    argList.add(String.valueOf(latList.get(1)));
                    argList.add(String.valueOf(longList.get(0)));
                    argList.add(String.valueOf(longList.get(1)));
                }

                if (elements.containsDate()) {
                    // Date bounds are computed again here and still written as literals, now on
                    // the linked_notes columns.
                    String[] linkedDateInfo = elements.getDateParams(true);
                    if (linkedDateInfo != null) {
                        if (whereAdded) {
                            linkedResultQuery.append(" AND ");
                        } else {
                            linkedResultQuery.append(" WHERE ");
                            whereAdded = true;
                        }

                        linkedResultQuery.append("linked_notes").append(".").append(linkedDateInfo[0]).append(linkedDateInfo[1]).append(linkedDateInfo[2]);
                    }
                }

                if (whereAdded) {
                    linkedResultQuery.append(" AND ");
                } else {
                    linkedResultQuery.append(" WHERE ");
                }

                linkedResultQuery.append("linked_notes").append(".").append("is_active").append(" = 1").append(" AND ");
                // sync_mode must be 1 or 2, and business_id is compared with the account's
                // business id: equal for business searches, different otherwise. Both values are
                // written into the SQL text, not added to argList.
                linkedResultQuery.append("sync_mode").append(" IN ").append(" (1,2)").append(" AND ").append("business_id");
                String businessOperator = isBusiness ? " = " : " != ";
                linkedResultQuery.append(businessOperator).append(String.valueOf(account.info().getBusinessId()));
                linkedResultQuery.append(" AND ");
                linkedResultQuery.append("remote_notebooks").append(".").append("share_name").append(" LIKE ?").append(" GROUP BY ").append("remote_notebooks").append(".").append("share_name");
                argList.add("%" + queryString.trim() + "%");
            }

            // All joins are appended first and all conditions after, because every JOIN must come
            // before WHERE. The notebook and tag filters are therefore split into a join pass and
            // a condition pass.
            resultQuery = new StringBuilder(getNotesBaseQuery(isLinkedOrBusiness, isBusiness));
            if (elements.containsResources()) {
                resultQuery.append(getResourcesJoinQuery(isLinkedOrBusiness));
            }

            if (!TextUtils.isEmpty(guid)) {
                resultQuery.append(getNotebookJoinQuery(isLinkedOrBusiness));
            }

            if (elements.containsTags()) {
                resultQuery.append(getTagNamesJoinQuery(isLinkedOrBusiness));
            }

            whereClauseAdded = false;
            // The notebook condition comes first because getNotebookWhereQuery always begins with
            // WHERE.
            if (!TextUtils.isEmpty(guid)) {
                resultQuery.append(getNotebookWhereQuery(isLinkedOrBusiness));
                argList.add(guid);
                whereClauseAdded = true;
            }

            if (elements.containsTags()) {
                resultQuery.append(getTagNamesWhereQuery(whereClauseAdded, isLinkedOrBusiness, elements.mTagsList.size()));
                tagsArray = elements.getTagsArray();
                for (String tag : tagsArray) {
                    argList.add(tag.toUpperCase());
                }

                whereClauseAdded = true;
            }

            if (elements.containsSources()) {
                resultQuery.append(getSourcesWhereQuery(whereClauseAdded, isLinkedOrBusiness, elements.mSourceQuery.size()));
                Collections.addAll(argList, sourcesArray);
                whereClauseAdded = true;
            }

            if (elements.containsResources()) {
                resultQuery.append(getResourcesWhereQuery(whereClauseAdded, isLinkedOrBusiness, elements.mResourceQuery.size()));
                for (String item : resourcesArray) {
                    argList.add(item.toUpperCase());
                }

                whereClauseAdded = true;
            }

            if (elements.containsLatLong()) {
                if (whereClauseAdded) {
                    resultQuery.append(" AND ");
                } else {
                    resultQuery.append(" WHERE ");
                    whereClauseAdded = true;
                }

                resultQuery.append(getLatLongQuery(isLinkedOrBusiness));
                List<Double> latList = elements.getLatitudeList();
                List<Double> longList = elements.getLongitudeList();
                argList.add(String.valueOf(latList.get(0)));
                argList.add(String.valueOf(latList.get(1)));
                argList.add(String.valueOf(longList.get(0)));
                argList.add(String.valueOf(longList.get(1)));
            }

            if (elements.containsDate() && dateInfo != null) {
                if (whereClauseAdded) {
                    resultQuery.append(" AND ");
                } else {
                    resultQuery.append(" WHERE ");
                    whereClauseAdded = true;
                }

                resultQuery.append(notesDB).append(".").append(dateInfo[0]).append(dateInfo[1]).append(dateInfo[2]);
            }

            if (whereClauseAdded) {
                resultQuery.append(" AND ");
            } else {
                resultQuery.append(" WHERE ");
            }

            resultQuery.append(notesDB).append(".").append("is_active").append(" = 1").append(" AND ");
            if (!isLinkedOrBusiness) {
                resultQuery.append(String.format(QueryHelper.NOTE_GUID_NOTE_NOT_OWNED_BY_CURRENT_USER_OR_NOT_IN_CO_SPACE_TRASH_SQL, Integer.valueOf(Global.accountManager().getAccount().getUserId())));
                resultQuery.append(" AND ");
            }

            resultQuery.append(notesDB).append(".").append("title").append(" LIKE ?");
            // One row per distinct title, so notes that share a title appear once.
            resultQuery.append(" GROUP BY ").append(notesDB).append(".").append("title");
            argList.add("%" + queryString.trim() + "%");
            noteResultQuery = resultQuery;
        }

        // The parts are passed in the order their arguments were appended, which keeps
        // placeholders and argList aligned.
        queryBuilder.mSearchQuery = StringUtils.implode(" UNION ", getStringOrNull(tagResultQuery), getStringOrNull(notebookResultQuery), getStringOrNull(linkedResultQuery), getStringOrNull(noteResultQuery));
        if (orderByType) {
            // ORDER BY follows the last SELECT, so it sorts the whole UNION by the type column.
            queryBuilder.mSearchQuery = (new StringBuilder()).append(queryBuilder.mSearchQuery).append(" ORDER BY type").toString();
        }

        queryBuilder.mArgList = argList;
        // Outside public builds each part and the final SQL are logged; the argument values are
        // not.
        if (enableLogging) {
            LOGGER.debug("tagsFilter:" + getStringOrNull(tagResultQuery));
            LOGGER.debug("notebookFilter:" + getStringOrNull(notebookResultQuery));
            LOGGER.debug("linkedFilter:" + getStringOrNull(linkedResultQuery));
            LOGGER.debug("noteTitleFilter:" + getStringOrNull(noteResultQuery));
            LOGGER.debug("getOfflineSearchQuery() searchQuery: " + queryBuilder.mSearchQuery + "\n");
        }

        return queryBuilder;
    }

    /**
     * Four placeholders in the order lowest latitude, highest latitude, lowest longitude, highest
     * longitude, matching the order in which getOfflineSearchQuery appends the sorted values. The
     * flag picks linked_notes or notes.
     */
    public static String getLatLongQuery(boolean isLinkedNoteBook) {
        String datesTable = isLinkedNoteBook ? "linked_notes" : "notes";
        return StringUtils.implode("", datesTable, ".", "latitude", " >= ? AND ", datesTable, ".", "latitude", " <= ? AND ", datesTable, ".", "longitude", " >= ? AND ", datesTable, ".", "longitude", " <= ? ");
    }

    /**
     * Starts the tag part of the UNION with the columns type, name, query and is_business that
     * every part shares. sqlEscapeString wraps 2 and the business flag in single quotes. Tags
     * reach notes through the note-tag table, so later conditions on the notes table filter which
     * tags are listed.
     */
    public static String getTagsBaseQuery(boolean isLinkedNoteBook, boolean isBusiness) {
        String tagsName = isLinkedNoteBook ? "linked_tags_table" : "tags_table";
        String tagNoteName = isLinkedNoteBook ? "linked_note_tag" : "note_tag";
        String notesName = isLinkedNoteBook ? "linked_notes" : "notes";
        String business = DatabaseUtils.sqlEscapeString(String.valueOf(isBusiness ? 1 : 0));
        return StringUtils.implode("", "SELECT ", DatabaseUtils.sqlEscapeString(String.valueOf(2)), " AS type, ", tagsName, ".", "name", " AS name, ", tagsName, ".", "guid", " AS query, ", business, " AS is_business FROM ", tagsName, " JOIN ", tagNoteName, " ON (", tagNoteName, ".", "tag_guid", "=", tagsName, ".", "guid", ") JOIN ", notesName, " ON (", notesName, ".", "guid", "=", tagNoteName, ".", "note_guid", ") ");
    }

    /**
     * Notebook part with type 3: personal notebooks are keyed by guid and matched on name, remote
     * notebooks by notebook_guid and matched on share_name. The join to notes lets later note
     * conditions filter the notebooks.
     */
    public static String getNotebooksBaseQuery(boolean isLinkedNoteBook, boolean isBusiness) {
        String notebookName = isLinkedNoteBook ? "remote_notebooks" : "notebooks";
        String notebookColName = isLinkedNoteBook ? "share_name" : "name";
        String notesName = isLinkedNoteBook ? "linked_notes" : "notes";
        String notebookIdName = isLinkedNoteBook ? "notebook_guid" : "guid";
        String business = DatabaseUtils.sqlEscapeString(String.valueOf(isBusiness ? 1 : 0));
        return StringUtils.implode("", "SELECT ", DatabaseUtils.sqlEscapeString(String.valueOf(3)), " AS type, ", notebookName, ".", notebookColName, " AS name, ", notebookName, ".", notebookIdName, " AS query, ", business, " AS is_business FROM ", notebookName, " JOIN ", notesName, " ON (", notesName, ".", "notebook_guid", "=", notebookName, ".", notebookIdName, ") ");
    }

    /**
     * Note part with type 6, selecting the title and guid. It ends right after the table name with
     * no space, so every following fragment must start with a space.
     */
    public static String getNotesBaseQuery(boolean isLinkedNoteBook, boolean isBusiness) {
        String notesName = isLinkedNoteBook ? "linked_notes" : "notes";
        String business = DatabaseUtils.sqlEscapeString(String.valueOf(isBusiness ? 1 : 0));
        return StringUtils.implode("", "SELECT ", DatabaseUtils.sqlEscapeString(String.valueOf(6)), " AS type, ", notesName, ".", "title", " AS name, ", notesName, ".", "guid", " AS query, ", business, " AS is_business FROM ", notesName);
    }

    /**
     * Joins one row per resource of a note, which is why callers group their results afterwards.
     */
    public static String getResourcesJoinQuery(boolean isLinkedNoteBook) {
        String resName = isLinkedNoteBook ? "linked_resources" : "resources";
        String notesName = isLinkedNoteBook ? "linked_notes" : "notes";
        return StringUtils.implode("", " JOIN ", resName, " ON (", resName, ".", "note_guid", "=", notesName, ".", "guid", ") ");
    }

    /**
     * Two joins: notes to the note-tag table, then that table to tag names, so tag names can be
     * tested per note.
     */
    public static String getTagNamesJoinQuery(boolean isLinkedNoteBook) {
        String tagNoteName = isLinkedNoteBook ? "linked_note_tag" : "note_tag";
        String notesName = isLinkedNoteBook ? "linked_notes" : "notes";
        String tagsName = isLinkedNoteBook ? "linked_tags_table" : "tags_table";
        return StringUtils.implode("", " JOIN ", tagNoteName, " ON (", tagNoteName, ".", "note_guid", "=", notesName, ".", "guid", ") JOIN ", tagsName, " ON (", tagsName, ".", "guid", "=", tagNoteName, ".", "tag_guid", ") ");
    }

    /**
     * Links each note to its notebook; remote notebooks use notebook_guid as their key, personal
     * ones use guid.
     */
    public static String getNotebookJoinQuery(boolean isLinkedNoteBook) {
        String notebookName = isLinkedNoteBook ? "remote_notebooks" : "notebooks";
        String notesName = isLinkedNoteBook ? "linked_notes" : "notes";
        String notebookIdName = isLinkedNoteBook ? "notebook_guid" : "guid";
        return StringUtils.implode("", " JOIN ", notebookName, " ON (", notesName, ".", "notebook_guid", " = ", notebookName, ".", notebookIdName, ") ");
    }

    /**
     * Always starts with WHERE, so callers append it before any other condition of the same block.
     */
    public static String getNotebookWhereQuery(boolean isLinkedNoteBook) {
        String notebookName = isLinkedNoteBook ? "remote_notebooks" : "notebooks";
        String notebookIdName = isLinkedNoteBook ? "notebook_guid" : "guid";
        return StringUtils.implode("", " WHERE ", notebookName, ".", notebookIdName, " = ?");
    }

    /**
     * Case-insensitive tag filter: tag names are compared upper-cased with arguments that callers
     * also upper-case, giving one placeholder per tag.
     */
    public static String getTagNamesWhereQuery(boolean hasMoreStatements, boolean isLinkedNoteBook, int tagsSize) {
        String tagsName = isLinkedNoteBook ? "linked_tags_table" : "tags_table";
        StringBuilder sb = new StringBuilder();
        if (hasMoreStatements) {
            sb.append(" AND ");
        } else {
            sb.append(" WHERE ");
        }

        sb.append(StringUtils.implode("", " UPPER(", tagsName, ".", "name", ") IN ("));

        // tagsSize - 1 commas plus one final ?, so 3 gives IN (?,?,?). A size of 0 still writes
        // one ?, so callers only call this when tags exist.
        for(int i = 0; i < tagsSize - 1; ++i) {
            sb.append("?,");
        }

        sb.append("?");
        sb.append(") ");

        return sb.toString();
    }

    /**
     * Example: size 2 gives "(notes.source LIKE ? OR notes.source LIKE ? ) " after " WHERE " or
     * " AND ". The placeholder count always equals sourcesSize.
     */
    public static String getSourcesWhereQuery(boolean hasMoreStatements, boolean isLinkedNoteBook, int sourcesSize) {
        StringBuilder sb = new StringBuilder();
        if (hasMoreStatements) {
            sb.append(" AND (");
        } else {
            sb.append(" WHERE (");
        }

        // A size of 0 would leave an empty pair of brackets; callers only call this when sources
        // exist.
        for(int i = 0; i < sourcesSize; ++i) {
            String notesName;
            if (isLinkedNoteBook) {
                notesName = "linked_notes";
                sb.append(notesName).append(".").append("source");
            } else {
                notesName = "notes";
                sb.append(notesName).append(".").append("source");
            }

            sb.append(" LIKE ? ");
            // OR goes between the placeholders, never after the last one.
            if (i < sourcesSize - 1) {
                sb.append("OR ");
            }
        }

        sb.append(") ");
        return sb.toString();
    }

    /**
     * Same shape as getSourcesWhereQuery but on the mime column: size 2 gives (resources.mime LIKE
     * ? OR resources.mime LIKE ? ) after WHERE or AND.
     */
    public static String getResourcesWhereQuery(boolean hasMoreStatements, boolean isLinkedNoteBook, int resourceSize) {
        StringBuilder sb = new StringBuilder();
        if (hasMoreStatements) {
            sb.append(" AND (");
        } else {
            sb.append(" WHERE (");
        }

        for(int i = 0; i < resourceSize; ++i) {
            String resName;
            if (isLinkedNoteBook) {
                resName = "linked_resources";
                sb.append(resName).append(".").append("mime");
            } else {
                resName = "resources";
                sb.append(resName).append(".").append("mime");
            }

            sb.append(" LIKE ? ");
            if (i < resourceSize - 1) {
                sb.append("OR ");
            }
        }

        sb.append(") ");
        return sb.toString();
    }

    /**
     * Sorts one modifier token into the matching list of elements. Tokens it does not recognise
     * are ignored.
     */
    public static void populateQueryElements(String token, QueryElements elements) {
        // All quotes go first, so tag:"my tag" becomes tag:my tag and stores my tag.
        token = token.replace("\"", "").trim();
        if (token.startsWith("tag:")) {
            // Negated tags such as -tag:x do not start with tag: and are ignored, and so are
            // negated resource and source tokens.
            elements.mTagsList.add(token.substring(4).trim());
        } else if (token.startsWith("latitude:")) {
            // Negated latitude and longitude feed the same lists as plain ones; each substring
            // length equals the length of its prefix.
            addCoordinate(elements.mLatList, token.substring(9).trim());
        } else if (token.startsWith("-latitude:")) {
            addCoordinate(elements.mLatList, token.substring(10).trim());
        } else if (token.startsWith("longitude:")) {
            addCoordinate(elements.mLongList, token.substring(10).trim());
        } else if (token.startsWith("-longitude:")) {
            addCoordinate(elements.mLongList, token.substring(11).trim());
        } else if (!token.startsWith("updated:") && !token.startsWith("-updated:") && !token.startsWith("-created:") && !token.startsWith("created:")) {
            if (token.startsWith("resource:")) {
                // Only image and audio are recognised; resource:image/png becomes image%, and any
                // other value adds nothing.
                if (token.contains("image")) {
                    elements.mResourceQuery.add("image%");
                } else if (token.contains("audio")) {
                    elements.mResourceQuery.add("audio%");
                }
            } else if (token.startsWith("source:")) {
                // Takes the text between the first and second colon and turns stars into SQL
                // wildcards: source:web.clip* becomes web.clip%, and source:a:b keeps only a. With
                // no text after the colon nothing is added.
                String[] tokens = token.split(":");
                if (tokens.length > 1) {
                    String updatedSource = tokens[1].replace("*", "%");
                    elements.mSourceQuery.add(updatedSource);
                }
            }
        } else {
            elements.mDateQuery = token;
        }

    }

    /**
     * A value that is not a number is logged and skipped, which can leave fewer than two values
     * and so switch the coordinate filter off.
     */
    private static void addCoordinate(List<Double> list, String value) {
        try {
            list.add(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            LOGGER.error("populateQueryElements()::invalid coordinate " + value, e);
        }
    }

    /**
     * Lets getOfflineSearchQuery pass blocks that were never built as null.
     */
    public static String getStringOrNull(StringBuilder sb) {
        return sb == null ? null : sb.toString();
    }

    /**
     * Asks the service for up to four type-ahead suggestions for the prefix query, scoped by
     * notebook and search grammar. Returns null for a null account and on any error.
     */
    public static SearchSuggestionResult networkSearchSuggestion(AppAccount account, @NonNull String query, String notebookGuid, String searchGrammarString, boolean isBusiness) {
        if (account == null) {
            return null;
        } else {
            SearchSuggestionResult result = null;
            String remoteNotebookGuid = null;
            EvernoteSession session = null;
            LinkedNotebookLinkInfo linkedNotebookInfo = null;
            // The local notebook guid is mapped to a remote one; failing that, a guid that is
            // itself a known linked notebook is used as is. A non-null remote guid means the
            // search runs through that linked notebook's session.
            if (notebookGuid != null) {
                remoteNotebookGuid = account.notebooks().getRemoteNotebookGuid(notebookGuid);
                if (remoteNotebookGuid == null) {
                    remoteNotebookGuid = account.notebooks().linkedNotebookExists(notebookGuid) ? notebookGuid : null;
                }
            }

            if (remoteNotebookGuid != null) {
                linkedNotebookInfo = account.notebooks().getLocalLinkedNotebookLinkInfo(remoteNotebookGuid);
            }

            if (!Evernote.isPublicBuild()) {
                LOGGER.debug("networkSearch()::query=" + query + (linkedNotebookInfo == null ? "" : "::linkedNotebookInfo=" + linkedNotebookInfo.toString()));
                LOGGER.debug("notebookGuid: " + notebookGuid);
                LOGGER.debug("searchGrammarString: " + searchGrammarString);
                LOGGER.debug("isBusiness: " + isBusiness);
            }

            NoteFilter filter = new NoteFilter();
            // A guid equal to XYZ is not put into the filter.
            if (notebookGuid != null && !TextUtils.equals(notebookGuid, "XYZ")) {
                LOGGER.debug("Setting the notebookGuid in the filter");
                filter.setNotebookGuid(notebookGuid);
            }

            if (searchGrammarString != null) {
                LOGGER.debug("Setting the search grammar as the filter words");
                filter.setWords(searchGrammarString);
            }

            filter.setTimeZone(TimeZone.getDefault().getID());
            // Only active notes are searched, and the device's time zone is sent with the filter.
            filter.setInactive(false);
            SearchSuggestionQuery searchSuggQuery = new SearchSuggestionQuery();
            searchSuggQuery.setContextFilter(filter);
            searchSuggQuery.setPrefix(query);
            SearchSuggestionResultSpec searchSuggResultSpec = new SearchSuggestionResultSpec();
            // The service returns at most 4 type-ahead suggestions.
            searchSuggResultSpec.setMaxTypeAheadSuggestions(4);
            NoteStoreSyncConnection noteStore = null;

            try {
                session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), account.info());
                // Linked notebooks, then business, then the personal session are tried in that
                // order; each branch opens its own sync connection, which the finally block
                // closes.
                if (linkedNotebookInfo != null) {
                    // For a linked notebook the owner's notebook guid replaces the local one.
                    filter.setNotebookGuid(linkedNotebookInfo.ownerNotebookGuid);
                    BaseSession linkedNotebookSession = session.getLinkedNotebookSession(Evernote.getEvernoteApplicationContext(), linkedNotebookInfo.linkedNotebook);
                    noteStore = linkedNotebookSession.getSyncConnection();
                    result = linkedNotebookSession.findSearchSuggestions(noteStore, searchSuggQuery, searchSuggResultSpec);
                } else if (isBusiness) {
                    BaseSession businessSession = session.getBusinessSession(Evernote.getEvernoteApplicationContext());
                    noteStore = businessSession.getSyncConnection();
                    result = businessSession.findSearchSuggestions(noteStore, searchSuggQuery, searchSuggResultSpec);
                } else {
                    noteStore = session.getSyncConnection();
                    result = session.findSearchSuggestions(noteStore, searchSuggQuery, searchSuggResultSpec);
                }
            } catch (EDAMUserException e) {
                LOGGER.error("Error Code: " + e.getErrorCode());
                LOGGER.error("Parameter: " + e.getParameter());
                LOGGER.error("networkSearch()::error: ", e);
                return result;
            } catch (EDAMNotFoundException e) {
                LOGGER.error("Identifier: " + e.getIdentifier());
                LOGGER.error("Key: " + e.getKey());
                LOGGER.error("networkSearch()::error: ", e);
                return result;
            } catch (Exception e) {
                LOGGER.error("networkSearch()::error, " + (linkedNotebookInfo == null ? "" : linkedNotebookInfo.linkedNotebook.getGuid()), e);
                // When the error shows the linked notebook was revoked, a sync is started.
                if (SyncService.isLinkedNotebookRevoked(e)) {
                    SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "linkednotebook revoked(6), " + SearchUtil.class.getName());
                }

                return result;
            } finally {
                // Closed on success and on every error, as long as a connection was obtained.
                if (noteStore != null) {
                    noteStore.close();
                }

            }

            return result;
        }
    }

    /**
     * Searches note metadata on the service, one page of at most max notes from offset, in the
     * given order. The returned Maybe does no work until it is subscribed to.
     */
    public static Maybe<NotesMetadataList> networkSearch(final AppAccount account, final boolean ascending, final int order, final int offset, final int max, final String words, final LinkedNotebookLinkInfo linkedNotebookInfo, final boolean isBusiness) {
        LogUtil.sensitiveDebug(LOGGER, "networkSearch()::linkedNotebookInfo=" + linkedNotebookInfo, "::words=" + words);
        // In builds that are neither beta nor public, a test preference makes every network search
        // return an empty Maybe at once.
        if (!Global.features().isBetaBuild() && !Global.features().isPublicBuild() && Pref.Test.FAIL_AT_NETWORK_SEARCHES.getValue()) {
            LOGGER.debug("networkSearch(): filed because of FAIL_AT_NETWORK_SEARCHES preference");
            return Maybe.empty();
        } else {
            // Maybe.fromCallable completes empty when the callable returns null, so failures reach
            // subscribers as an empty Maybe, not an error.
            return Maybe.fromCallable(new Callable<NotesMetadataList>() {
                @Override
                public NotesMetadataList call() throws Exception {
                    NotesMetadataList result = null;
                    NoteFilter filter = new NoteFilter();
                    filter.setAscending(ascending);
                    filter.setOrder(order);
                    filter.setWords(words);
                    filter.setTimeZone(TimeZone.getDefault().getID());
                    // The filter covers all readable workspaces and co-space notes and leaves out
                    // inactive notes.
                    filter.setIncludeAllReadableWorkspaces(true);
                    filter.setInactive(false);
                    filter.setShowNotesInCoSpace(true);
                    filter.setSourceApplication("obnevio.connection.android");
                    NoteStoreSyncConnection noteStore = null;

                    try {
                        EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), account.info());
                        // Taken before the request so that the log records when the search
                        // started.
                        long searchTime = System.currentTimeMillis();
                        if (linkedNotebookInfo != null) {
                            filter.setNotebookGuid(linkedNotebookInfo.ownerNotebookGuid);
                            BaseSession linkedNotebookSession = session.getLinkedNotebookSession(Evernote.getEvernoteApplicationContext(), linkedNotebookInfo.linkedNotebook);
                            noteStore = linkedNotebookSession.getSyncConnection();
                            result = linkedNotebookSession.findNotesMetaData(noteStore, filter, offset, max);
                        } else if (isBusiness) {
                            BaseSession businessSession = session.getBusinessSession(Evernote.getEvernoteApplicationContext());
                            noteStore = businessSession.getSyncConnection();
                            result = businessSession.findNotesMetaData(noteStore, filter, offset, max);
                        } else {
                            noteStore = session.getSyncConnection();
                            result = session.findNotesMetaData(noteStore, filter, offset, max);
                        }

                        // The search log is sent only after the request returns; a failed request
                        // skips it.
                        SearchLogRequestUtil.SearchLogInfo searchLogInfo = new SearchLogRequestUtil.SearchLogInfo();
                        // The query text comes from a static field shared across searches, not
                        // from words.
                        searchLogInfo.query = SearchLogRequestUtil.SearchLogInfo.sLastUsedOriginalQuery;
                        searchLogInfo.noteFilter = filter;
                        searchLogInfo.isBusiness = isBusiness;
                        searchLogInfo.searchTime = searchTime;
                        searchLogInfo.noteCount = result != null ? Integer.valueOf(result.getTotalNotes()) : null;
                        searchLogInfo.searchContextBytes = result != null ? result.getSearchContextBytes() : null;
                        SearchLogRequestUtil.sendSearchLogRequest(session, searchLogInfo);
                        SearchLogRequestUtil.onSearchEnded(result);
                    } catch (Exception e) {
                        SearchUtil.LOGGER.error("networkSearch()::error ", e);
                    } finally {
                        if (noteStore != null) {
                            noteStore.close();
                        }

                    }

                    return result;
                }
            });
        }
    }

    /**
     * Filters collected from modifier tokens by populateQueryElements and read back by
     * getOfflineSearchQuery. The lists are filled in token order; the getters return null arrays
     * for empty lists.
     */
    public static class QueryElements {
        /**
         * The same strings as the operators that getDateParams writes.
         */
        public static final String GEQ = " >= ";
        public static final String LEQ = " <= ";
        public ArrayList<String> mTagsList = new ArrayList();
        /**
         * Capacity 2 fits a lower and an upper bound; more values are accepted.
         */
        public ArrayList<Double> mLatList = new ArrayList(2);
        public ArrayList<Double> mLongList = new ArrayList(2);
        public ArrayList<String> mResourceQuery = new ArrayList();
        public ArrayList<String> mSourceQuery = new ArrayList();
        /**
         * The whole date token, such as -created:week; null or empty means no date filter.
         */
        public String mDateQuery;

        /**
         * Returns null, not an empty array, when no tag was collected.
         */
        public String[] getTagsArray() {
            if (this.mTagsList.isEmpty()) {
                return null;
            } else {
                String[] array = new String[this.mTagsList.size()];
                this.mTagsList.toArray(array);
                return array;
            }
        }

        /**
         * Sorts the stored list in place and returns that same list, so callers read index 0 as
         * the lowest value.
         */
        public ArrayList<Double> getLatitudeList() {
            Collections.sort(this.mLatList);
            return this.mLatList;
        }

        public ArrayList<Double> getLongitudeList() {
            Collections.sort(this.mLongList);
            return this.mLongList;
        }

        public String[] getResourcesArray() {
            if (this.mResourceQuery.isEmpty()) {
                return null;
            } else {
                String[] array = new String[this.mResourceQuery.size()];
                this.mResourceQuery.toArray(array);
                return array;
            }
        }

        public String[] getSourcesArray() {
            if (this.mSourceQuery.isEmpty()) {
                return null;
            } else {
                String[] array = new String[this.mSourceQuery.size()];
                this.mSourceQuery.toArray(array);
                return array;
            }
        }

        /**
         * Returns the time column, the comparison operator and the start time in milliseconds,
         * or null when no date modifier is present or the date cannot be parsed.
         */
        public String[] getDateParams(boolean isBusiness) {
            if (!this.containsDate()) {
                return null;
            } else {
                String timeColumn = "updated";
                // Any occurrence of created picks the created column; everything else uses
                // updated.
                if (this.mDateQuery.contains("created")) {
                    timeColumn = "created";
                }

                String operator = " >= ";
                // A negated token turns the filter into at most this time instead of at least.
                if (this.mDateQuery.startsWith("-")) {
                    operator = " <= ";
                }

                try {
                    // Limit -1 keeps a trailing empty value, so created: gives an empty name that
                    // falls to the date parser and ends in null. The token always holds a colon,
                    // because populateQueryElements only stores tokens with one of the four date
                    // prefixes.
                    String[] tokens = this.mDateQuery.split(":", -1);
                    String methodName = tokens[1];
                    Calendar cal = new GregorianCalendar();
                    switch(methodName) {
                    // Today, cut to midnight below.
                    case "day":
                        break;
                    case "day-1":
                        // Field 5 is Calendar.DATE: one day back.
                        cal.add(5, -1);
                        break;
                    case "week":
                        // Field 7 is DAY_OF_WEEK and 2 is MONDAY: moves to Monday of the
                        // calendar's current week.
                        cal.set(7, 2);
                        break;
                    case "week-1":
                        // Field 4 is WEEK_OF_MONTH: one week back, then to that week's Monday.
                        cal.add(4, -1);
                        cal.set(7, 2);
                        break;
                    case "month":
                        // Day of month 1 of the current month.
                        cal.set(5, 1);
                        break;
                    case "month-1":
                        // Field 2 is MONTH: one month back, then the first day of that month.
                        cal.add(2, -1);
                        cal.set(5, 1);
                        break;
                    case "year":
                        // Field 1 is YEAR; setting it to its own value keeps the year, then month
                        // 0 (January) and day 1 give the first day of the year.
                        cal.set(1, cal.get(1));
                        cal.set(2, 0);
                        cal.set(5, 1);
                        break;
                    case "year-1":
                        // One year back, then January 1 of that year.
                        cal.add(1, -1);
                        cal.set(2, 0);
                        cal.set(5, 1);
                        break;
                    default:
                        // Any other value is read as yyyyMMdd in the default time zone; text that
                        // cannot be parsed throws ParseException, which returns null.
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                        java.util.Date d = df.parse(methodName);
                        cal.setTime(d);
                        break;
                    }

                    // Clearing the time fields makes every case start at local midnight:
                    // -created:week gives created, <= and the millisecond value of this week's
                    // Monday at 00:00:00.000.
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    return new String[]{timeColumn, operator, String.valueOf(cal.getTimeInMillis())};
                } catch (ParseException e) {
                    SearchUtil.LOGGER.error("getDateParams()::error", e);
                    return null;
                }
            }
        }

        public boolean containsTags() {
            return !this.mTagsList.isEmpty();
        }

        public boolean containsLatLong() {
            // True only when at least two latitude and two longitude values were given.
            return this.mLatList.size() > 1 && this.mLongList.size() > 1;
        }

        public boolean containsResources() {
            return !this.mResourceQuery.isEmpty();
        }

        public boolean containsSources() {
            return !this.mSourceQuery.isEmpty();
        }

        /**
         * An empty string counts as no date, just like null.
         */
        public boolean containsDate() {
            return !TextUtils.isEmpty(this.mDateQuery);
        }
    }
}

/*
 * Parses recognition-index XML bytes or a Reader with a SAX parser and turns what it finds into
 * search and indexing results. Every entry point follows the same path: it builds a
 * RecoIndexTextFilter whose textRecognition callback collects text, rectangle and weight into
 * local sets, maps or builders, then hands the filter to runParser, which chains it onto an
 * xmlpull SAX2 reader and parses. Query words are split by the Unicode block of their first
 * character. Latin words become a prefix regex matched against accent-stripped text. CJK words are
 * matched both against the concatenated per-rectangle text and as raw substrings, and the
 * resulting rectangle sets are unioned.
 */
package com.evernote.client.recognitionIndex;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.recognitionIndex.DTDCachingXMLFilter;
import com.evernote.recognitionIndex.Highlight;
import com.evernote.recognitionIndex.RecoIndexInfo;
import com.evernote.recognitionIndex.RecoIndexTextFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class RecoIndexUtilities {

    public static final Logger LOGGER = Logger.getLogger(RecoIndexUtilities.class);
    /**
     * Read once when the class loads from the default Locale. getMatchingRegion compares it with
     * the document's language to decide whether to also try a lowercased match.
     */
    public static final String DEFAULT_LANGUAGE = Locale.getDefault().getLanguage();

    /**
     * Blocks that isCJK accepts. Callers classify a whole query word by the block of its first
     * character only.
     */
    public static final UnicodeBlock[] CJK_BLOCKS = new UnicodeBlock[]{
            UnicodeBlock.CJK_COMPATIBILITY,
            UnicodeBlock.CJK_COMPATIBILITY_FORMS,
            UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS,
            UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT,
            UnicodeBlock.CJK_RADICALS_SUPPLEMENT,
            UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION,
            UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS,
            UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A,
            UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B,
            UnicodeBlock.KATAKANA,
            UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS,
            UnicodeBlock.HIRAGANA
    };

    /**
     * Builds an alternation with one branch per CJK query word, letting any whitespace follow each
     * character so OCR text broken by spaces still matches. Example: "東京" becomes
     * \Q東\E\s*\Q京\E\s*. Returns null when no query word is CJK.
     */
    public static Pattern createCJKSearchPattern(String[] queryWords) {
        StringBuilder regex = new StringBuilder();
        String[] cjkWords = RecoIndexUtilities.findCJKWords(queryWords);
        boolean first = true;
        for (String w : cjkWords) {
            if (first == false) {
                regex.append("|");
            }
            for (int i = 0; i < w.length(); i++) {
                // Asterisks are dropped rather than quoted, so a wildcard character contributes
                // nothing to the branch.
                if (w.charAt(i) != '*') {
                    regex.append(Pattern.quote(new StringBuilder("").append(w.charAt(i)).toString()));
                    regex.append("\\s*");
                }
            }
            first = false;
        }

        return regex.length() == 0 ? null : Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Builds one case-insensitive alternation of quoted Latin words, each followed by ".*".
     * Because getMatchingRegion uses matches(), this is a prefix match on each recognized word.
     * Example: ["\"new\"", "york"] gives \Qnew\E.*|\Qyork\E.*. Returns null when every word is
     * CJK.
     */
    public static Pattern createLatinSearchPattern(String[] queryWords) {
        StringBuilder regex = new StringBuilder();
        boolean first = true;
        for (String w : queryWords) {
            w = stripQuotes(w);
            // Each word must be non-empty after stripQuotes, since only its first character
            // decides CJK versus Latin.
            if (!isCJK(UnicodeBlock.of(w.charAt(0)))) {
                if (first == false) {
                    regex.append("|");
                }
                regex.append(Pattern.quote(w));
                regex.append(".*");
                first = false;
            }
        }
        return regex.length() == 0 ? null : Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Keeps the quote-stripped words whose first character lies in a CJK block, in their input
     * order. It is the counterpart of the Latin filter in createLatinSearchPattern.
     */
    public static String[] findCJKWords(String[] queryWords) {
        List<String> cjkList = new ArrayList<String>();
        for (String w : queryWords) {
            w = stripQuotes(w);
            if (isCJK(UnicodeBlock.of(w.charAt(0)))) {
                cjkList.add(w);
            }
        }
        String[] cjkWords = new String[cjkList.size()];
        cjkWords = cjkList.toArray(cjkWords);
        return cjkWords;
    }

    /**
     * Finds rectangles whose text covers a query word when all first-alternative rectangle texts
     * are joined with no separator. This lets a CJK word split across several recognized boxes
     * still match. minWeight is not consulted here. Duplicates collapse in the HashSet.
     */
    public static Collection<Highlight> getCJKMatchingRects(final byte[] recoIndex, final String[] queryWords, int minWeight) {
        HashSet<Highlight> positions = new HashSet<Highlight>();
        if (queryWords != null && queryWords.length != 0) {
            // getItemList keeps one text per rectangle in parse order, so the character offsets in
            // sb line up with consecutive items.
            List<Item> list = getItemList(recoIndex);
            StringBuilder sb = new StringBuilder();
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                Item item = (Item) iterator.next();
                sb.append(item.word);
            }

            // index is not reset per word. After a miss indexOf returns -1, and a negative
            // fromIndex makes the next word's search start at 0.
            int index = 0;
            String[] words = queryWords;
            int wordCount = queryWords.length;

            for (int w = 0; w < wordCount; ++w) {
                String queryWord = words[w];

                while ((index = sb.indexOf(queryWord, index)) >= 0) {
                    int endIndex = index + queryWord.length();
                    int i = 0;
                    Iterator itemIterator = list.iterator();

                    while (itemIterator.hasNext()) {
                        Item item = (Item) itemIterator.next();
                        // Selects items whose span [i, i+len) overlaps the match span [index,
                        // endIndex). Example: items "東","京都" give sb "東京都". "京都" matches 1..3,
                        // which skips "東" (1 < 1 is false) and adds "京都".
                        if (index < item.word.length() + i && endIndex > i) {
                            positions.add(item.rectangle);
                        }

                        i += item.word.length();
                        // Items past the match end cannot overlap, so the scan stops early.
                        if (i > endIndex) {
                            break;
                        }
                    }

                    // Resumes after the whole match, so overlapping occurrences of the same word
                    // are not counted twice.
                    index = endIndex;
                }
            }
        }

        return positions;
    }

    /**
     * Immutable pair of a recognized rectangle and the text kept for it. toString yields only the
     * text, which is what the CJK matcher concatenates.
     */
    public final static class Item {
        final public Highlight rectangle;
        final public String word;

        public Item(final Highlight highlight, final String text) {
            this.rectangle = highlight;
            this.word = text;
        }

        public Highlight getHighlight() {
            return rectangle;
        }

        public String getWord() {
            return word;
        }

        @Override
        public String toString() {
            return word;
        }
    }

    /**
     * Collects, in parse order, only the first text reported for each distinct rectangle (by
     * Highlight equality). Later alternatives for the same box are ignored. A parse failure is
     * swallowed, and the items gathered before it are returned.
     */
    public static final List<Item> getItemList(byte[] recoIndex) {
        final Set<Highlight> set = new HashSet<Highlight>();
        final List<Item> list = new ArrayList<Item>();
        try {
            runParser(recoIndex, new RecoIndexTextFilter() {
                @Override
                public void textRecognition(CharSequence text, Highlight rectangle, int weight) {
                    String t = text.toString();
                    if (!set.contains(rectangle)) {
                        set.add(rectangle);
                        list.add(new Item(rectangle, t));
                    }
                }
            });
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Returns rectangles whose recognized text fully matches the pattern, considering only
     * callbacks with weight at or above minWeight. A null pattern yields an empty set without
     * parsing, and parse errors leave whatever was found so far.
     */
    public static Collection<Highlight> getMatchingRegion(byte[] recoIndex, final Pattern pattern, final int minWeight) {
        final Set<Highlight> regions = new HashSet<Highlight>();
        if (pattern == null) {
            return regions;
        }

        try {
            runParser(recoIndex, new RecoIndexTextFilter() {
                // Fixed lazily on the first callback that passes the weight filter, using the
                // language the base filter has recorded in recoIndexInfo by then.
                Locale documentLocale = null;
                boolean multipleLocale = false;

                @Override
                public void textRecognition(CharSequence text, Highlight rect, int weight) {
                    if (weight < minWeight) {
                        return;
                    }

                    // When the document language equals the device default, only the raw text is
                    // tested, since the pattern is already case-insensitive. Otherwise a copy
                    // lowercased under the document's locale is also tried.
                    if (documentLocale == null) {
                        if (DEFAULT_LANGUAGE.equals(recoIndexInfo.getLanguage())) {
                            documentLocale = Locale.getDefault();
                        } else {
                            documentLocale = new Locale(recoIndexInfo.getLanguage());
                            multipleLocale = true;
                        }
                    }

                    // Accents are stripped from the recognized text only, so "Café" becomes "Cafe"
                    // and matches the Latin pattern \Qcafe\E.* case-insensitively.
                    String textMatch = removeAccents(text.toString());
                    String textMatchLowerCase = removeAccents(text.toString().toLowerCase(documentLocale));
                    if (pattern.matcher(textMatch).matches() || (multipleLocale && pattern.matcher(textMatchLowerCase).matches())) {
                        regions.add(rect);
                    }
                }
            });
        } catch (Exception e) {
        }
        return regions;
    }

    /**
     * Builds a space-separated keyword string from the index. Each distinct text gets its best
     * score, weight × (length + 10 − minNumChars), from any rectangle. At most maxWordsPerItem
     * accepted texts count per run of the same rectangle, and at most maxItemCount texts are kept
     * overall. Returns "" if parsing throws.
     */
    public static String getRecognitionText(byte[] recoIndex, final int minWeight, final int minNumChars, final int maxWordsPerItem, int maxItemCount) {
        final Map<String, Long> wordScores = new HashMap<String, Long>();
        RecoIndexTextFilter filter = new RecoIndexTextFilter() {

            Highlight lastRect = null;
            int count = 0;

            @Override
            public void textRecognition(CharSequence text, Highlight rect, int weight) {
                // The per-rectangle counter resets whenever consecutive callbacks report a
                // different rectangle. This relies on alternatives for one box arriving together.
                if (!rect.equals(lastRect)) {
                    // Start a new rectangle
                    count = 0;
                    lastRect = rect;
                }

                int textLen = text.length();
                // Rejected texts return before count++, so only accepted alternatives use up a
                // rectangle's maxWordsPerItem quota.
                if (weight < minWeight || textLen < minNumChars || maxWordsPerItem <= count) {
                    return;
                }

                String t = text.toString();
                Long currentScore = wordScores.get(t);
                // Computed in long so a large weight cannot overflow int. Example: weight 80,
                // length 5, minNumChars 3 gives 80 × 12 = 960. Longer words score higher at equal
                // weight.
                long score = (long) weight * (textLen + 10 - minNumChars);
                // Only the highest score seen for a text is kept, across all rectangles.
                if (currentScore == null || score > currentScore) {
                    wordScores.put(text.toString(), score);
                }

                count++;
            }
        };

        try {
            runParser(recoIndex, filter);
        } catch (Exception e) {
            return "";
        }

        Collection<String> list;
        if (wordScores.size() <= maxItemCount) {
            list = wordScores.keySet();
        } else {
            // Distinct scores in ascending order. Ties collapse, so the set can be smaller than
            // the map.
            TreeSet<Long> set = new TreeSet<Long>(wordScores.values());
            Iterator<Long> it = set.iterator();
            long cutoff = 0;
            // Drops the lowest distinct scores until maxItemCount remain. The next element is then
            // the smallest surviving score, used as the cutoff.
            while (set.size() > maxItemCount) {
                it.next();
                it.remove();
            }
            // Example: scores a=50, b=30, c=30, d=10 with maxItemCount 2. This leaves {30, 50}, so
            // the cutoff is 30.
            cutoff = it.next();

            list = new ArrayList<String>();
            for (Map.Entry<String, Long> e : wordScores.entrySet()) {
                // Continuing the example, a, b and c all reach the cutoff, but the size cap keeps
                // only the first two in HashMap iteration order. Which tied word is dropped is
                // therefore not fixed.
                if (e.getValue() >= cutoff && list.size() < maxItemCount) {
                    list.add(e.getKey());
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : list) {
            if (first) {
                first = false;
            } else {
                sb.append(" ");
            }
            sb.append(s);
        }

        return sb.toString();
    }

    /**
     * Collects every rectangle where any reported text contains a query word as a case-insensitive
     * substring, with no weight filter. getMatchingRegion uses it as the raw CJK fallback. Parse
     * errors are swallowed.
     */
    public static final Set<Highlight> getRectsContainingWords(final byte[] xml,
                                                               final String[] words) {
        final Set<Highlight> regions = new HashSet<Highlight>();
        try {
            runParser(xml, new RecoIndexTextFilter() {
                @Override
                public void textRecognition(CharSequence text, Highlight rect, int weight) {
                    for (String w : words) {
                        // Both sides are lowercased with the default locale, and the same
                        // rectangle is added once even when several words hit it.
                        if (text.toString().toLowerCase().contains(w.toLowerCase())) {
                            regions.add(rect);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
        return regions;
    }

    /**
     * Groups every text at or above minWeight under its rectangle, preserving callback order
     * within each list. A rectangle with no passing text has no entry.
     */
    public static Map<Highlight, List<String>> getRegions(final byte[] recoIndex, final int minWeight) {
        final Map<Highlight, List<String>> regionMap = new HashMap<Highlight, List<String>>();
        try {
            runParser(recoIndex, new RecoIndexTextFilter() {
                @Override
                public void textRecognition(CharSequence text, Highlight rect, int weight) {
                    if (weight >= minWeight) {
                        String textMatch = text.toString();
                        List<String> matchNodes = regionMap.get(rect);
                        if (matchNodes == null) {
                            matchNodes = new ArrayList<String>();
                        }
                        matchNodes.add(textMatch);
                        regionMap.put(rect, matchNodes);
                    }
                }
            });
        } catch (Exception e) {
        }
        return regionMap;
    }

    /**
     * Linear scan of CJK_BLOCKS using equals. A null block, such as one for an unassigned code
     * point, returns false.
     */
    public static boolean isCJK(UnicodeBlock block) {
        for (UnicodeBlock b : CJK_BLOCKS) {
            if (b.equals(block)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unions all given collections into a HashSet, so duplicates are decided by the elements'
     * equals and hashCode. The returned set's iteration order is unspecified.
     */
    public static <T> Collection<T> mergeCollections(Collection<T>... collections) {
        Collection<T> ret = new HashSet<T>();
        for (Collection<T> regions : collections) {
            for (T r : regions) {
                if (!ret.contains(r)) {
                    ret.add(r);
                }
            }
        }
        return ret;
    }

    /**
     * Full search. A Latin prefix pattern is matched against weighted text, the CJK words are
     * matched across concatenated boxes and as raw substrings, and all three rectangle sets are
     * unioned. Empty and quote-only query words must already be removed, since both word filters
     * read the first character.
     */
    public static Collection<Highlight> getMatchingRegion(byte[] search, String[] queryWords, int minWeight) {
        Pattern p = createLatinSearchPattern(queryWords);
        // The built pattern holds the user's query words, so it is logged only when
        // isPublicBuild() is false.
        if (Evernote.isPublicBuild()) {
            LOGGER.info("getMatchingRegion()::");
        } else {
            LOGGER.info("getMatchingRegion()::latinSearchPattern = " + p);
        }

        Collection<Highlight> latinMatch = getMatchingRegion(search, p, minWeight);

        String[] cjkWords = findCJKWords(queryWords);

        Collection<Highlight> cjkIndexMatch = getCJKMatchingRects(search, cjkWords, minWeight);
        Collection<Highlight> cjkRawMatch = getRectsContainingWords(search, cjkWords);
        return mergeCollections(latinMatch, cjkIndexMatch, cjkRawMatch);
    }

    /**
     * Produces plain text for indexing. The first text of each rectangle run is appended in
     * document order, and alternative readings that never appeared as a first text are appended
     * afterwards in HashSet order. Each word is followed by one space. Any parse error discards
     * everything and returns an empty builder.
     */
    public static StringBuilder recoToIndexableText(Reader reader) {
        final StringBuilder out = new StringBuilder();
        final Set<String> usedWords = new HashSet<String>();
        final Set<String> unusedWords = new HashSet<String>();
        RecoIndexTextFilter filter = new RecoIndexTextFilter() {
            Highlight lastRect = null;

            @Override
            public void textRecognition(CharSequence text, Highlight rect, int weight) {
                String word = text.toString();

                // A change of rectangle means this text is the primary reading for the new box.
                if (!rect.equals(lastRect)) {
                    lastRect = rect;
                    out.append(word).append(' ');
                    usedWords.add(word);
                } else {
                    // An alternative is remembered only if it has not already been emitted as a
                    // primary reading at this point.
                    if (!usedWords.contains(word)) {
                        unusedWords.add(word);
                    }
                }
            }
        };

        try {
            runParser(reader, filter);
        } catch (Exception e) {
            return new StringBuilder("");
        }

        // Include everything else at the end
        for (String w : unusedWords) {
            out.append(w).append(' ');
        }

        return out;
    }

    /**
     * Maps Latin-1 accented letters and the listed ligatures to plain ASCII, keeping case and
     * passing every other char through unchanged. For example, "Straße" becomes "Strasse" and
     * "Œuvre" becomes "OEuvre". Returns null for null input.
     */
    public static String removeAccents(String input) {
        if (input == null) {
            return null;
        }

        int inputLen = input.length();
        char[] output = new char[inputLen];
        char[] chars = input.toCharArray();

        // Ligatures expand to two characters, so reserve room for twice the input
        int minExpansion = inputLen * 2;
        // Starting from the input length, one doubling reaches 2 × length. Example: 5 chars gives
        // a 10-char buffer, enough even if every char is a ligature. Empty input keeps the
        // zero-length array.
        int expansion = inputLen;
        while (expansion < minExpansion) {
            expansion *= 2;
        }
        if (expansion != inputLen) {
            output = new char[expansion];
        }

        int outPos = 0;
        for (int pos = 0; pos < inputLen; ++pos) {
            char ch = chars[pos];
            switch (ch) {
                case 0x00C0: // À
                case 0x00C1: // Á
                case 0x00C2: // Â
                case 0x00C3: // Ã
                case 0x00C4: // Ä
                case 0x00C5: // Å
                    output[outPos++] = 'A';
                    break;
                case 0x00C6: // Æ
                    output[outPos++] = 'A';
                    output[outPos++] = 'E';
                    break;
                case 0x00C7: // Ç
                    output[outPos++] = 'C';
                    break;
                case 0x00C8: // È
                case 0x00C9: // É
                case 0x00CA: // Ê
                case 0x00CB: // Ë
                    output[outPos++] = 'E';
                    break;
                case 0x00CC: // Ì
                case 0x00CD: // Í
                case 0x00CE: // Î
                case 0x00CF: // Ï
                    output[outPos++] = 'I';
                    break;
                case 0x00D0: // Ð
                    output[outPos++] = 'D';
                    break;
                case 0x00D1: // Ñ
                    output[outPos++] = 'N';
                    break;
                case 0x00D2: // Ò
                case 0x00D3: // Ó
                case 0x00D4: // Ô
                case 0x00D5: // Õ
                case 0x00D6: // Ö
                case 0x00D8: // Ø
                    output[outPos++] = 'O';
                    break;
                case 0x0152: // Œ
                    output[outPos++] = 'O';
                    output[outPos++] = 'E';
                    break;
                case 0x00DE: // Þ
                    output[outPos++] = 'T';
                    output[outPos++] = 'H';
                    break;
                case 0x00D9: // Ù
                case 0x00DA: // Ú
                case 0x00DB: // Û
                case 0x00DC: // Ü
                    output[outPos++] = 'U';
                    break;
                case 0x00DD: // Ý
                case 0x0178: // Ÿ
                    output[outPos++] = 'Y';
                    break;
                case 0x00E0: // à
                case 0x00E1: // á
                case 0x00E2: // â
                case 0x00E3: // ã
                case 0x00E4: // ä
                case 0x00E5: // å
                    output[outPos++] = 'a';
                    break;
                case 0x00E6: // æ
                    output[outPos++] = 'a';
                    output[outPos++] = 'e';
                    break;
                case 0x00E7: // ç
                    output[outPos++] = 'c';
                    break;
                case 0x00E8: // è
                case 0x00E9: // é
                case 0x00EA: // ê
                case 0x00EB: // ë
                    output[outPos++] = 'e';
                    break;
                case 0x00EC: // ì
                case 0x00ED: // í
                case 0x00EE: // î
                case 0x00EF: // ï
                    output[outPos++] = 'i';
                    break;
                case 0x00F0: // ð
                    output[outPos++] = 'd';
                    break;
                case 0x00F1: // ñ
                    output[outPos++] = 'n';
                    break;
                case 0x00F2: // ò
                case 0x00F3: // ó
                case 0x00F4: // ô
                case 0x00F5: // õ
                case 0x00F6: // ö
                case 0x00F8: // ø
                    output[outPos++] = 'o';
                    break;
                case 0x0153: // œ
                    output[outPos++] = 'o';
                    output[outPos++] = 'e';
                    break;
                case 0x00FE: // þ
                    output[outPos++] = 't';
                    output[outPos++] = 'h';
                    break;
                case 0x00DF: // ß
                    output[outPos++] = 's';
                    output[outPos++] = 's';
                    break;
                case 0x00F9: // ù
                case 0x00FA: // ú
                case 0x00FB: // û
                case 0x00FC: // ü
                    output[outPos++] = 'u';
                    break;
                case 0x00FD: // ý
                case 0x00FF: // ÿ
                    output[outPos++] = 'y';
                    break;
                default:
                    output[outPos++] = ch;
            }
        }

        // Only the filled prefix is used, so expansion slack never reaches the result.
        return new String(output, 0, outPos);
    }

    /**
     * Trims the word, removes one pair of enclosing double quotes if both ends have one, then
     * trims again. Example: ` "ab c" ` becomes `ab c`. A lone `"` is kept because length must
     * exceed 1.
     */
    public static String stripQuotes(String word) {
        word = word.trim();
        if (word.startsWith("\"") && word.endsWith("\"") && word.length() > 1) {
            word = word.substring(1, word.length() - 1);
        }
        return word.trim();
    }

    /**
     * Parses the bytes through the given filter. The filter becomes a SAX filter whose parent is
     * an xmlpull SAX2 driver, so parsing the filter drives the reader and routes events into
     * textRecognition. A failure to create the driver is logged and rethrown, and parse errors
     * propagate to the caller.
     */
    public static void runParser(byte[] search, RecoIndexTextFilter recoHandler) throws SAXException, IOException {
        XMLReader reader = null;
        try {
            reader = XMLReaderFactory.createXMLReader("org.xmlpull.v1.sax2.Driver");
        } catch (SAXException e) {
            LOGGER.warn("Failed to initialize SAX parser", e);
            throw e;
        }

        // The resolver and parent must be set before parse, or the filter has no reader to
        // delegate to.
        recoHandler.setEntityResolver(new DTDCachingXMLFilter());
        recoHandler.setParent(reader);

        ByteArrayInputStream bis = new ByteArrayInputStream(search);
        InputSource source = new InputSource(bis);

        recoHandler.parse(source);
    }

    /**
     * Same chain as the byte-array overload, but it reads characters from the given Reader. This
     * lets recoToIndexableText parse text without encoding bytes first.
     */
    public static void runParser(Reader reader, RecoIndexTextFilter recoHandler) throws SAXException, IOException {
        XMLReader xmlReader = null;
        try {
            xmlReader = XMLReaderFactory.createXMLReader("org.xmlpull.v1.sax2.Driver");
        } catch (SAXException e) {
            LOGGER.warn("Failed to initialize SAX parser", e);
            throw e;
        }

        recoHandler.setEntityResolver(new DTDCachingXMLFilter());
        recoHandler.setParent(xmlReader);

        InputSource source = new InputSource(reader);
        recoHandler.parse(source);
    }

    /**
     * Parses with DTD validation turned on and returns the RecoIndexInfo gathered by a plain
     * filter. A validation error or fatal error aborts the parse by rethrowing the
     * SAXParseException to the caller.
     */
    public static RecoIndexInfo validateRecogntionData(byte[] recoIndex) throws SAXException, IOException {
        XMLReader reader = XMLReaderFactory.createXMLReader("org.xmlpull.v1.sax2.Driver");

        RecoIndexTextFilter recoHandler = new RecoIndexTextFilter();

        // Validation is enabled on the underlying reader, not the filter, because the reader
        // performs the parsing.
        reader.setFeature("http://xml.org/sax/features/validation", true);
        recoHandler.setEntityResolver(new DTDCachingXMLFilter("http://xml.evernote.com/pub/recoIndex.dtd", "recoIndex"));
        // DefaultHandler ignores errors by default. Overriding error and fatalError to throw turns
        // any DTD violation into a failure, while warnings stay ignored.
        recoHandler.setErrorHandler(new DefaultHandler() {

            @Override
            public void error(SAXParseException exception) throws SAXException {
                throw exception;
            }

            @Override
            public void fatalError(SAXParseException exception) throws SAXException {
                throw exception;
            }

        });
        recoHandler.setParent(reader);

        ByteArrayInputStream bis = new ByteArrayInputStream(recoIndex);
        InputSource source = new InputSource(bis);
        // Forces UTF-8 decoding of the bytes regardless of any encoding declared in the document.
        source.setEncoding("UTF-8");

        // The public and system IDs match the ones given to DTDCachingXMLFilter above, so the
        // resolver can supply its cached DTD for this source.
        source.setPublicId("recoIndex");
        source.setSystemId("http://xml.evernote.com/pub/recoIndex.dtd");

        recoHandler.parse(source);

        return recoHandler.getRecoIndexInfo();
    }
}

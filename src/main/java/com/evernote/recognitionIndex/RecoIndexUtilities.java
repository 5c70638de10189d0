package com.evernote.recognitionIndex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class RecoIndexUtilities {
	
	/**
	 * This is the default language of the JVM, used for filtering reco text by language.
	 */
	public static final String DEFAULT_LANGUAGE = Locale.getDefault().getLanguage();
	
	/**
	 * Confidence threshold at or above which a recognized word counts as a "top" word.
	 */
	public static final int GOOD_RECO_WEIGHT = 65;
	
    /**
     * This is a simple method that only returns the text found
     * without providing any positions / confidence values / etc.
     * @param recoData the binary/formatted reco data as stored in the resource.
     * @param topSb optional, if provided the resulting words that satisfy GOOD_RECO_WEIGHT are
     * 				appended to this stringbuilder.
     * @param sb required, the found text is appended to this stringbuilder.
     * 			NOTE: sb is NEVER CLEARED.  Use sb.setLength(0) if you need to clear out the words.
     */
    public static void appendIndexableTextFromReco(final byte[] recoData, final StringBuilder topSb, final StringBuilder sb)	{
    	
    	final HashSet<String> usedWords = new HashSet<String>();
    	final HashSet<String> unusedWords = new HashSet<String>();
    	
    	RecoIndexTextFilter filter = new RecoIndexTextFilter() {
    		/**
    		 * this is needed to determine wether or not a given CharSequence should be indexed in a highlight with
    		 * other text lines.  A highlight (for eg, our text line rip) can span multiple words on a single line,
    		 * or multiple lines.  It also must be orthogonal to ALL highlights, so that it does not overlap on
    		 * top of text for paragraph headers, etc. This highlight represents the area of the document that the
    		 * recogntion engine found with a high degree of certainty.
    		 */
    		Highlight lastHighlight = null;

			@Override
			public void textRecognition(CharSequence cs, Highlight hi,	int weight) {
				String s = cs.toString();
				
				if ( weight >= GOOD_RECO_WEIGHT && topSb != null )
				{
					topSb.append(s);
					topSb.append(' ');
				}
				
				// Only the first word of each run of the same highlight goes into sb. Later words
				// in that run are held back unless that word was already written.
				if ( !hi.equals(lastHighlight) )
				{
					lastHighlight = hi;
					sb.append(s);
					sb.append(' ');
					usedWords.add(s);
				}
				else if ( !usedWords.contains(s) )
					unusedWords.add(s);
			}
    	};
    	
        // Captured before parsing so the catch block can restore both builders.
        int initialLength = ( topSb != null ? topSb.length() : 0 );
        int initialSbLength = sb.length();
    	try
    	{
    		runParser(recoData, filter);
    		
    		// only add "unused" words if the parse completed successfully.
    		// otherwise we might get dupes.
    		for (String s : unusedWords) {
    			sb.append(s);
    			sb.append(' ');
    		}
    	}
    	catch ( Exception ex )
    	{
    		// put back what we had before trying to parse.
            if(topSb != null) {
                // Both builders are rolled back to their lengths from before the parse, so a
                // failed parse leaves no partial text.
                topSb.setLength(initialLength);
            }
    		sb.setLength(initialSbLength);
    	}
    }


    public static Pattern createCJKSearchPattern(String[] words) {
        StringBuffer pattern = new StringBuffer();
        boolean first = true;
        for ( String query : findCJKWords(words) ) {
            if ( !first )
                pattern.append("|");
            for ( int i = 0; i < query.length(); i++ ) {
                if ( query.charAt(i) == '*' )
                    continue;
                // Each character is quoted and followed by \s*, so whitespace the recognizer puts
                // between CJK characters still matches. Example: "東京" becomes \Q東\E\s*\Q京\E\s*.
                // The '*' wildcard characters are dropped.
                pattern.append( Pattern.quote(query.charAt(i) + "") + "\\s*" );
            }
            first = false;
        }
        
        // Null when no word is CJK. getMatchingRegion treats a null pattern as no matches.
        if ( pattern.length() == 0 ) return null;
        
        return Pattern.compile( pattern.toString(), Pattern.CASE_INSENSITIVE );
    }

    public static Pattern createLatinSearchPattern(String[] words) {
        StringBuffer pattern = new StringBuffer();
        boolean first = true;
        for ( String query : words ) {
            query = stripQuotes(query);
            // Words are classified by their first character only. An empty or whitespace-only word
            // throws StringIndexOutOfBoundsException at charAt(0).
            if ( isCJK( Character.UnicodeBlock.of(query.charAt(0)) ) )
                continue;

            if ( !first )
                pattern.append("|");
            // Used with matches(), so a word matches when it starts with the query. Example: "run"
            // matches "running".
            pattern.append( Pattern.quote(query) + ".*" );
            first = false;
        }
        
        if ( pattern.length() == 0 ) return null;
        
        return Pattern.compile( pattern.toString(), Pattern.CASE_INSENSITIVE );
    }

    public static String[] findCJKWords(String[] words) {
        ArrayList<String> ret = new ArrayList<String>();
        for ( String query : words ) {
            query = stripQuotes(query);
            if ( isCJK( Character.UnicodeBlock.of(query.charAt(0)) ) )
                ret.add(query);
        }
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * scans the reco data for runs of text that match any of the passed in CJK queries.
     * The text of all items is joined first, so a match may span several highlights.
     * 
     * @param queries the CJK queries; null or empty gives an empty result.
     * 
     * @return the highlights of all items that overlap a match.
     */
    public static Collection<Highlight> getCJKMatchingHighlights(byte[] in, String[] queries, int weight)
    {
        HashSet<Highlight> res = new HashSet<Highlight>();
        if(queries == null || queries.length == 0) {
        	return res;
        }

        
        /*
         * This is how we match CJK words.  each token returned should be its own highlight region.
         */
        List<Item> list = getItemList(in);

        // first build a single long string for all of the text.
        StringBuffer buf = new StringBuffer();
        for ( Item item : list )
            buf.append( item.word );
        
        // scan the buffer looking for instances of cjk queries.
        int index = 0;
        for ( String q: queries ) {
            do {            
                // After a query's loop ends, index is -1, and indexOf treats a negative start as
                // 0, so each later query scans the whole buffer from the start. Each query must be
                // non-empty: an empty one gives end == index, and the scan would never advance.
                index = buf.indexOf(q, index);
                if ( index >= 0 ) {
                    int end = index + q.length();
                    int cursor = 0;
                    for ( Item item : list ) {
                    	// An item covering [cursor, cursor + length) is kept when it overlaps the
                    	// match [index, end). Example: items "東" and "京都" give the buffer "東京都".
                    	// Query "京都" is at 1..3, so only the second item is kept.
                    	if ( index < cursor + item.word.length() && end > cursor )
                    		res.add( item.Highlight );
                    	
                        cursor += item.word.length();
                        if ( cursor > end ) break;
                    }
                    // Continuing from end counts only non-overlapping occurrences of the same
                    // query.
                    index = end;
                }
            } while ( index >= 0 );
        }

        return res;
    }    
    
	/**
	 * @return the highlighs of all regions in the passed-in recoData object that contains any of
	 * 			the passed in words, using String.contains ( text regions that are still being recognized
	 * 			really confuse this algorithm, so this is really only useful for things with defined word
	 * 			boundaries.  Practically, this is useful for CJK support.  Simple strings return as simple
	 * 			highlights.
	 */
	public static final Set<Highlight> getHighlightsContainingWords(byte[] recoData, final String[] words)
	{
		final Set<Highlight> ret = new HashSet<Highlight>();
		try {
			runParser(recoData, new RecoIndexTextFilter() {
				@Override
				public void textRecognition(CharSequence cs, Highlight hi, int conf)
				{
					// Both sides are lowercased with the default locale on every call.
					for (String word : words)
						if (cs.toString().toLowerCase().contains(word.toLowerCase()))
							ret.add(hi);
				}
			});
		}
		catch (Exception ex) { }
		return ret;
	}
	
	/**
	 * Most of the time, the recognition text returned works just fine.  The individual highlights
	 * of each word, however, tend not to make any sense. If you want to know which words are located
	 * where on the page, call this.
	 * 
	 * @return a list of Highlights mapped to their text.
	 */
	public static final List<Item> getItemList(byte[] in)	{
		final Set<Highlight> highlights = new HashSet<Highlight>();
		final List<Item> itemList = new ArrayList<Item>();
		
		try	{
			runParser(in,  new RecoIndexTextFilter() {
				@Override
				public void textRecognition(CharSequence cs, Highlight hi,
						int weight) {
					String s = cs.toString();
					// A highlight is kept with its first word only. Later words for the same
					// highlight are dropped even when they are not adjacent.
					if ( !highlights.contains(hi) )	{
						highlights.add(hi);
						itemList.add( new Item(
								hi, 
								s));
					}
				}
			});
		}
		catch ( Exception ex ) { }
		
		return itemList;
	}
	
	final public static class Item {
	    public final Highlight Highlight;
	    public final String word;
	    public Item(Highlight hi, String w) {
	        Highlight = hi;
	        word = w;
	    }
	    @Override
	    public String toString() {
	        return word;
	    }
	}
	
	public static Map<Highlight, List<String>> getRegions(byte[] in, int minimumConfidence)
	{
		final Map<Highlight, List<String>> regionMap = new HashMap<Highlight, List<String>>();
		try {
			runParser(in, new RecoIndexTextFilter() {
				@Override
				public void textRecognition(CharSequence cs, Highlight hi,
						int weightInt) {
					// minimumConfidence is captured by the anonymous class, so it must stay
					// effectively final.
					if (weightInt >= minimumConfidence)	{
						String word = cs.toString();
						List<String> regionWords = regionMap.get(hi);
						if (regionWords == null)
							regionWords = new ArrayList<String>();
						// Words are kept per highlight in the order they arrive.
						regionWords.add(word);
						regionMap.put(hi, regionWords);
					}
				}
			});
		}
		catch (Exception ex) {}
		
		return regionMap;
	}
    
    /**
     * scans the reco data looking for recognized words that match
     * the passed in regex pattern.
     * 
     * @param pattern a regex which evaluates individual words and delimits them.
     * 
     * @return the highlights of all words that are a match for the regex.
     */
    public static Collection<Highlight> getMatchingRegion(byte[] in, final Pattern pattern, final int weight)
    {
        final HashSet<Highlight> matches = new HashSet<Highlight>();
        if(pattern == null) {
        	return matches;
        }
        
        try
        {
        	runParser(in, new RecoIndexTextFilter() {
        		private Locale documentLocale = null;
        		private boolean multipleLocale = false;
        		
				@Override
				public void textRecognition(CharSequence cs, Highlight hi,
						final int weightInt) {
                    if (weightInt < weight ) return;
                    
                    // only get this the first time we get a word.
                    if(documentLocale == null) {
                    	// The locale is fixed by the language of the first word that passes the
                    	// weight check. Later words never change it.
                    	if(DEFAULT_LANGUAGE.equals(recoIndexInfo.getLanguage())) {
                    		documentLocale = Locale.getDefault();
                    	}
                    	else {
                    		documentLocale = new Locale(recoIndexInfo.getLanguage());
                    		multipleLocale = true;
                    	}
                    }
                    
                    // Accents are stripped from the recognized word so that, for example, "café"
                    // matches a pattern built from "cafe".
                    final String word = removeAccents(cs.toString());

                    // Locale is one of those third-party-locale devices.. 
                    // if it works, its golden.
                    final String locWord = removeAccents(cs.toString().toLowerCase(documentLocale));

                    if ( pattern.matcher(word).matches() || (multipleLocale && pattern.matcher(locWord).matches()) ) {
                        matches.add(hi);
                    }
				}
        	});
        }
        catch (Exception ex) {}
        
        return matches;
    }
    
    /**
     * @param minWordConfidenceThreshold a number 0-100 that limits words returned to sufficiently high confidence.
     * 		the threshold used by index results is DIFFERENT than the confidence level used to determine if a
     * 		region is removed.
     * @param minWordLength words under this length are ignores (they are usually bad matches).
     * @param maxWordPerRegion how many words per region / highlight should be returned.  recognition
     * 		is done per line, so thousands of words can be returned for any given region.
     * @param maxItems total indexable items to return.
     * 
     * @return an indexable string of the best scoring words, separated by spaces
     */
    public static String getRecognitionText(byte[] in, final int minWordConfidenceThreshold, final int minWordLength, final int maxWordPerRegion, final int maxItems) {
        final Map<String,Long> wordMap = new HashMap<String, Long>();
        
        RecoIndexTextFilter recoHandler = new RecoIndexTextFilter() {
        	Highlight lastHighlight = null;
        	int highlightWordCount = 0;
        	
			@Override
			public void textRecognition(CharSequence cs, Highlight hi, int weight) {

				// The count resets whenever the highlight changes, including when an earlier
				// highlight comes back after a different one.
				if ( !hi.equals(lastHighlight) )	{
					highlightWordCount = 0;
					lastHighlight = hi;
				}
				
				int len = cs.length();
				if ( weight < minWordConfidenceThreshold || len < minWordLength )
					return;
				// Only words that pass the confidence and length checks count toward
				// maxWordPerRegion.
				if ( maxWordPerRegion <= highlightWordCount )
					return;
				highlightWordCount++;
				
				// revise the weight metric to give longer words weight.
				String s = cs.toString();
				Long oldVal = wordMap.get(s);
						
				// we +10 here to prevent 0 multiplations for short words...
				long score = (long) weight * ( len + 10 - minWordLength );
				
				// A word seen several times keeps its best score.
				if ( oldVal == null || score > oldVal )
					wordMap.put(cs.toString(), score);
			}
        };
        
        try
        {
        	runParser(in, recoHandler);
        }
        catch (Exception ex ) {
        	// Unlike the other scanners, a parse failure here discards everything and returns an
        	// empty string.
        	return "";
        }
        
        Collection<String> wordList;
        if ( wordMap.size() <= maxItems )
        	wordList = wordMap.keySet();
        else {
            // The set holds distinct scores in ascending order, so it can be smaller than wordMap
            // when several words share a score. If it already holds maxItems or fewer, nothing is
            // removed and every word qualifies.
            TreeSet<Long> sorted = new TreeSet<Long>(wordMap.values());
            Iterator<Long> iter = sorted.iterator();
            
            // weed out the low words.
            while ( sorted.size() > maxItems ) {
            	// maxItems must be at least 1 here. With 0, every score is removed and the
            	// iter.next() below throws NoSuchElementException.
            	iter.next();
            	iter.remove();
            }

            // this is the maxItem'st word (worst word).
            long lowerBound = iter.next(); 
            
            // make our list keeping the best words.
            wordList = new ArrayList<String>();
            for ( Iterator<Long> scores = sorted.descendingIterator(); scores.hasNext() && wordList.size() < maxItems; ) {
            	long score = scores.next();
            	for ( Map.Entry<String, Long> entry : wordMap.entrySet() ) {
            		// Words are taken best score first and the size check caps the list. Which tied
            		// words survive at the cut depends on HashMap iteration order.
            		if ( entry.getValue() == score && wordList.size() < maxItems )
            			wordList.add(entry.getKey());
            	}
            }
        }
        
        boolean first = true;
        StringBuffer result = new StringBuffer();
        for ( String word : wordList ) {
            if ( first )
                first = false;
            else
                result.append(" ");
            result.append(word);
        }
        
        return result.toString();
    }
    
    /**
     * Unicode blocks of the Chinese, Japanese and Korean scripts.
     */
    public static final Character.UnicodeBlock[] CJK_BLOCKS = {
        Character.UnicodeBlock.CJK_COMPATIBILITY,
        Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS,
        Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS,
        Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT,
        Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT,
        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS,
        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A,
        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B,
        Character.UnicodeBlock.KANBUN,
        Character.UnicodeBlock.KANGXI_RADICALS,
        
        Character.UnicodeBlock.BOPOMOFO,
        Character.UnicodeBlock.BOPOMOFO_EXTENDED,
        Character.UnicodeBlock.KATAKANA,
        Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS,
        Character.UnicodeBlock.HIRAGANA,
        
        Character.UnicodeBlock.HANGUL_JAMO,
        Character.UnicodeBlock.HANGUL_SYLLABLES,
        Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
    };

    /**
     * @return true if the block is from Chinese, Japanese or Korean languages
     */
    public static boolean isCJK(final Character.UnicodeBlock of)
    {
        for ( Character.UnicodeBlock block : CJK_BLOCKS ) {
            // Character.UnicodeBlock.of returns null for unassigned characters, and equals(null)
            // is false, so such characters are not CJK.
            if ( block.equals(of) )
                return true;
        }
        return false;
    }
    
    /**
     * @return a union (no dupes) of all collections passed in.  order is not kept.
     */
    public static <T> Collection<T> mergeCollections(Collection<T> ... cols)
    {
        // Items are merged by equals and hashCode, so equal highlights from different sources
        // appear once.
        HashSet<T> res = new HashSet<T>();
        for (Collection<T> col : cols)
        {
            for (T item : col)
            {
                if (res.contains(item))
                    continue; // don't allow duplicates
                res.add(item);
            }
        }
        return res;
    }

    /**
     * This is a simple method that only returns the text found
     * without providing any positions / confidence values / etc.
     * @param in is the binary/formatted reco data
     * @return a string with the indexable words from the reco data without making any distinction
     * 	between high-confidence and low-confidence words
     */
    public static String recoToIndexableText(byte[] in)
    {
    	StringBuilder sb = new StringBuilder();
    	appendIndexableTextFromReco(in, null, sb);
    	return sb.toString();
    }
    
    public static class RecoTopAndOtherText
    {
    	public final String topText;
    	public final String otherText;
    	public RecoTopAndOtherText(String topText, String otherText)
    	{
    		this.topText = topText;
    		this.otherText = otherText;
    	}
		/**
		 * @return words found in the high-confidence areas of the document (see GOOD_RECO_WEIGHT)
		 */
		public String getTopText() {
			return topText;
		}
		/**
		 * @return all recognized text, one entry per highlight plus the remaining distinct words
		 */
		public String getOtherText() {
			return otherText;
		}
    }
    
    /**
     * This is a simple method that only returns the text found
     * without providing any positions / confidence values / etc.
     * @param in is the binary/formatted reco data
     * @return top and other indexable words in the binary reco data.  Sometimes it is caller preference
     * 		to distinguish between the best words found in the reco and other words (for, eg, weighting).
     */
    public static RecoTopAndOtherText recoToTopAndOtherIndexableText(byte[] in)
    {
    	StringBuilder topBuilder = new StringBuilder();
    	StringBuilder otherBuilder = new StringBuilder();
    	appendIndexableTextFromReco(in, topBuilder, otherBuilder);
    	return new RecoTopAndOtherText(topBuilder.toString(), otherBuilder.toString());
    }


    public static String removeAccents(String str) {
        if (str == null)	return null;
        int sz = str.length();
        char[] chars = new char[sz];
        str.getChars(0, sz, chars, 0);
        int newSize = sz;
        
        // Every input char yields at most two output chars, so 2 * sz is enough. For sz = 5,
        // newSize becomes 5 * 2 = 10 after one pass. For sz = 0 the loop never runs and an empty
        // array is used.
        int mult = 2;
        // find a superset size for output; ligatures expand to two chars.
        while ( newSize < sz * 2)
        	newSize *= mult++;
        
        char[] out = new char[newSize];
				
        int newSpot = 0;
        for (int i=0; i<sz; i++) {
            switch (chars[i]) {
            case 'À': case 'Á': case 'Â': case 'Ã': case 'Ä': case 'Å':
                out[newSpot++] = 'A';
                break;
            case 'à': case 'á': case 'â': case 'ã': case 'ä': case 'å':
                out[newSpot++] = 'a';
                break;
            case 'É' : case'È': case'Ê': case'Ë':
                out[newSpot++] = 'E';
                break;
            case 'é' : case'è': case'ê': case'ë':
                out[newSpot++] = 'e';
                break;
            case 'Ç':
                out[newSpot++] = 'C';
                break;
            case 'ç':
                out[newSpot++] = 'c';
                break;
            case 'Ï':  case 'Ì':  case 'Í':  case 'Î': 
                out[newSpot++] = 'I';
                break;
            case 'ï': case 'ì': case 'í': case 'î': 
                out[newSpot++] = 'i';
                break;
            case 'Ñ':
                out[newSpot++] = 'N';
                break;
            case 'ñ':
                out[newSpot++] = 'n';
                break;
            case 'Ö': case 'Ó': case 'Ò': case 'Ô': case 'Õ':
                out[newSpot++] = 'O';
                break;
            case 'ö':case 'ó': case 'ò': case 'ô': case 'õ':
                out[newSpot++] = 'o';
                break;
            case 'ÿ': case 'ý':
                out[newSpot++] = 'y';
                break;
            case 'Ø': 
                out[newSpot++] = 'O';
                break;
            case 'ø':
                out[newSpot++] = 'o';
                break;
            case 'Ü':
            case 'Ù':case 'Ú':case 'Û':
                out[newSpot++] = 'U';
                break;
            case 'ü':case 'ù':case 'ú':case 'û':
                out[newSpot++] = 'u';
                break;
            case 'Ÿ': case 'Ý':
                out[newSpot++] = 'Y';
                break;
            case 'Æ': 
                out[newSpot++] = 'A';
                out[newSpot++] = 'E';
                break;
            case 'œ': 
                out[newSpot++] = 'o';
                out[newSpot++] = 'e';
                break;
            case 'Œ': 
                out[newSpot++] = 'O';
                out[newSpot++] = 'E';
                break;
            case 'æ':
                out[newSpot++] = 'a';
                out[newSpot++] = 'e';
                break;
            case 'ß':
                out[newSpot++] = 's';
                out[newSpot++] = 's';
                break;
            case 'Ð':
                out[newSpot++] = 'D';
                break;
            case 'ð': 
                out[newSpot++] = 'd';
                break;
            case 'Þ': 
                out[newSpot++] = 'T';
                out[newSpot++] = 'H';
                break;
            case 'þ':  
                out[newSpot++] = 't';
                out[newSpot++] = 'h';
                break;
            // Characters outside this table pass through unchanged, including combining accent
            // marks and surrogate halves.
            default:
                out[newSpot++] = chars[i];
                break;
            }
        }
		
		return new String(out, 0, newSpot);
    }
    
    public static void runParser(byte[] recoData, RecoIndexTextFilter filter) throws SAXException, IOException
    {
        // A new reader is created on every call. Parse errors propagate, and most callers here
        // swallow them.
        XMLReader parser = XMLReaderFactory.createXMLReader();
        
        EntityResolver er = new DTDCachingXMLFilter();
        
        filter.setEntityResolver( er );
        filter.setParent(parser);
        filter.parse(new InputSource(new ByteArrayInputStream(recoData)));
    }
    
    
    /**
     * There is always a chance that someone may attempt to put quotes around a search string.
     * Whenever we check for strings without punctuation (eg, CJK search), if the query is
     * in quotes, it fails.  This strips whitespace and quotes and returns the "inner string"
     * no matter what the input is so we don't have to keep track of string state anywhere else.
     * <br/><br/>
     * 
     * NOTE: CANNOT RETURN NULL!!!!!!
     */
    public static String stripQuotes(String in)	{
    	in = in.trim();
    	// The length check keeps a lone quote character as it is. Only one enclosing pair is
    	// removed, and the inner text is trimmed again.
    	if ( in.startsWith("\"") && in.endsWith("\"") && in.length() > 1)
    		in = in.substring(1, in.length()-1);
    
    	return in.trim();
    }
    
    /**
	 * minimally validates the document defined by the passed in reco data.
	 * @return A RecoIndexInfo object if this is a valid reco.  you can get
	 * 			the locale out of there if validation is what you wanted to do.
	 * 
	 * @throws SAXException or IOException if the doc is invalid..
	 */
	public static RecoIndexInfo validateRecogntionData(byte[] recoData) throws SAXException, IOException {
		XMLReader parser = XMLReaderFactory.createXMLReader();
		RecoIndexTextFilter filter = new RecoIndexTextFilter();
		
		// Turns on DTD validation. Validity errors are normally only reported, so the handler
		// below rethrows them to make the parse fail.
		parser.setFeature("http://xml.org/sax/features/validation", true);
		
		filter.setEntityResolver(new DTDCachingXMLFilter("http://xml.evernote.com/pub/recoIndex.dtd", "recoIndex"));
		filter.setErrorHandler(new DefaultHandler() {
			@Override
			public void error(SAXParseException e) throws SAXException { // make errors fail!
				throw e; 
			}
			
			@Override
			public void fatalError(SAXParseException e) throws SAXException {
				throw e; 
			}
		});
		
		filter.setParent(parser);
		
		InputSource src = new InputSource(new ByteArrayInputStream(recoData));
		// The encoding is forced to UTF-8 regardless of any declaration in the data.
		src.setEncoding("UTF-8");
		src.setPublicId("recoIndex");
		src.setSystemId("http://xml.evernote.com/pub/recoIndex.dtd");
		
		filter.parse(src);
		
		return filter.getRecoIndexInfo();
	}
	
	public static Collection<Highlight> getMatchingRegion(byte[] in, final String[] words, int weight) {
        Collection<Highlight> latin = getMatchingRegion(in, createLatinSearchPattern(words), weight);
        String[] cjkwords = findCJKWords(words);
        
        // CJK words are matched two ways: across the joined text of all items, so a match can span
        // highlights, and by containment within a single word. The data is parsed up to three
        // times.
        return mergeCollections(
                latin,
                getCJKMatchingHighlights(in, cjkwords, weight),
                getHighlightsContainingWords(in, cjkwords) 
                );
    }
}

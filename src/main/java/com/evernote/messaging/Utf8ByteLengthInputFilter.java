/*
 * Caps an editable text's length in UTF-8 bytes, counting 1, 2 or 3 bytes for each UTF-16 char by
 * its value. An optional client can substitute replacement chars before counting, so the limit
 * applies to the replaced form, and it is told when the maximum is reached. filter counts the
 * bytes of the existing text outside the range being replaced, then the bytes of the new text. It
 * accepts the input (null), rejects it (empty string), or keeps only the longest prefix that fits.
 */
package com.evernote.messaging;

import android.text.InputFilter;
import android.text.Spanned;

import com.evernote.android.arch.log.compat.Logger;

public class Utf8ByteLengthInputFilter implements InputFilter {

	public interface MaxInputFilterClient {
		/**
		 * This function is called when the max input is reached.
		 */
		void maxReached();

		/**
		 * Returns character(s) that a single character should be replaced with
		 * 
		 * @param current Character we are about to reach
		 * @param next Next the character in the sequence.  Will be 0 if it is the last character in the sequence
		 * 
		 * @return Character Array.  If this function returns null then the input is used with no processing.
		 */
		char [] getReplacementChars(char current, char next);
	}
	
	public static final Logger LOGGER = Logger.getLogger("MessageThreadFragment");
	/**
	 * The Max allowable utf8 bytes represented by these chars
	 */
	public int mMaxBytes;
	public boolean mWithSpans;

	public MaxInputFilterClient mClient = null;

	public Utf8ByteLengthInputFilter(int maxBytes, boolean withSpans, MaxInputFilterClient client) {
		mMaxBytes = maxBytes;
		mWithSpans = withSpans;
		mClient = client;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		/*
		 * If the new text plus the existing text could not exceed mMaxBytes
		 * even at 3 bytes per char, accept the input without counting bytes.
		 */
		if ((source.length() + dest.length()) < mMaxBytes / 3) {
			return null;
		}

		char nextChar = 0;
		char [] replacement = null;

		int adjustedSize = 0;
		//compute the size of the dest string
		for (int i = 0; i < dest.length(); ++i) {
			//If we are overwriting then skip them
			if (i >= dstart && i < dend)
				continue;
			char c = dest.charAt(i);
			// The next char is 0 at the end of dest, which lets the client pick a replacement
			// based on the following char.
			nextChar = dest.length() == i + 1 ? 0 : dest.charAt(i + 1);
			// Under 0x80 costs 1 byte, under 0x800 costs 2, anything else 3; for example 'é'
			// (0xE9) counts 2.
			int a = c < 0x0080 ? 1 : (c < 0x0800 ? 2 : 3);

			if(mClient != null) {
				replacement = mClient.getReplacementChars(c, nextChar);
				if(replacement != null) {
					for(char r : replacement) {
						adjustedSize += r < 0x0080 ? 1 : (r < 0x0800 ? 2 : 3);
					}
				} else {
					adjustedSize += a;
				}
			} else {
				adjustedSize += a;
			}
		}

		// Remaining budget: with mMaxBytes 10 and 8 bytes already kept, 2 bytes remain for the new
		// text.
		int nextLength = mMaxBytes - adjustedSize;
		if (nextLength <= 0) {
			LOGGER.warn("User reached max input!!!!!!");
			if (mClient != null) {
				mClient.maxReached();
			}
			// We've already put as many bytes in here as we're allowed
			return "";
		}

		//Bytes needed by the text being added
		int bytesToRemove = 0;

		int i = start;
		while (i < end) {
			char c = source.charAt(i);
			++i;
			// i has already been advanced, so this looks at the char after c; lookahead stops at
			// source.length() rather than end.
			nextChar = source.length() == i ? 0 : source.charAt(i);

			if (mClient != null) {
				replacement = mClient.getReplacementChars(c, nextChar);
				if(replacement != null) {
					for(char r : replacement) {
						bytesToRemove += r < 0x0080 ? 1 : (r < 0x0800 ? 2 : 3);
					}
				} else {
					int a = c < 0x0080 ? 1 : ((c < 0x0800) ? 2 : 3);;
					bytesToRemove += a;
				}
			} else {
				int a = c < 0x0080 ? 1 : ((c < 0x0800) ? 2 : 3);;
				bytesToRemove += a;
			}
		}

		// Returning null keeps the source text unchanged.
		if (nextLength >= bytesToRemove) {
			//The entire new text fits
			return null;
		}


		nextChar = 0;
		//We must remove some of the chars we are about to append to fit within the limit
		i = start;
		// Subtracts each char's cost from the remaining budget and stops at the first char that
		// overflows it; with a budget of 2 and the input "aéb", 'a' leaves 1, 'é' drives it to -1,
		// and only "a" is returned.
		while (i < end) {
			char c = source.charAt(i);

			nextChar = source.length() == i + 1 ? 0 : source.charAt(i+1);
			if (mClient != null) {

				replacement = mClient.getReplacementChars(c, nextChar);

				if(replacement != null) {
					for(char r : replacement) {
						nextLength -= r < 0x0080 ? 1 : (r < 0x0800 ? 2 : 3);
					}
				} else {
					int a = c < 0x0080 ? 1 : (c < 0x0800 ? 2 : 3);
					nextLength -= a;
				}

			} else {
				int a = c < 0x0080 ? 1 : (c < 0x0800 ? 2 : 3);
				nextLength -= a;
			}

			if (nextLength < 0) {
				if (mClient != null) {
					mClient.maxReached();
				}

				// don't post the whole string!
				return source.subSequence(start, i);
			}

			++i;
		}

		return null;
	}

}

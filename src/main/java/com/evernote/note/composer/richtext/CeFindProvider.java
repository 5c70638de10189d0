/*
 * Runs find-in-note against the rich text editor through its JavaScript bridge. A search sends a
 * FIND query whose asynchronous reply, an items array holding one array of bounding boxes per
 * matched word, is flattened into FindMatch entries. An ACCENTUATE command then highlights all
 * boxes and marks the selected one; its reply records the selected box, scrolls to it and notifies
 * the listener with the current word index and word count. Navigation and restore work on the
 * flattened list and on the raw JSON kept from the last reply, and clearMatches resets this state
 * and clears the editor's highlights.
 */
package com.evernote.note.composer.richtext;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.ArraysUtil;
import com.evernote.util.JSONBuilder;
import com.evernote.util.function.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CeFindProvider implements FindInNoteProvider {
   public static final Logger LOGGER;
   public static final String CE_PARAM_HIGHLIGHT = "highlight";
   public static final String CE_PARAM_CLEAR_FIRST = "clearFirst";
   public static final String CE_PARAM_LIMIT = "limit";
   public static final String CE_PARAM_VALUE = "value";
   public static final String CE_PARAM_BOXES = "boxes";
   public static final String CE_PARAM_SELECTED_BOX_INDEX = "selectedBoxIndex";
   /**
    * Caps how many matches FIND returns; it is sent as a string.
    */
   public static final String CE_VALUE_FIND_LIMIT = "999";
   public static final String CE_VALUE_NONE = "none";
   public static final String CE_VALUE_CLEAR = "clear";
   public static final String CE_VALUE_ITEMS = "items";
   public RichTextComposerCe mRichTextCompserCe;
   public CeNoteFragment mFragment;
   public FindInNoteProvider.Listener mListener;
   /**
    * The last requested term; replies for any other term are dropped as stale.
    */
   public String mFindSearchTerm;
   /**
    * One entry per bounding box, in reply order, so a word that spans lines has several
    * consecutive entries sharing a wordIndex.
    */
   public List<FindMatch> mFindMatches;
   /**
    * Set by navigation and passed back by restoreFindHighlights; getFindWordIndex derives its
    * value from mFindBoxIndex instead.
    */
   public int mFindWordIndex;
   public int mFindWordCount;
   /**
    * Index into mFindMatches of the selected box, or -1 when none is selected.
    */
   public int mFindBoxIndex;
   /**
    * The raw items array from the last reply, sent back unchanged as the boxes of every ACCENTUATE
    * command.
    */
   public JSONArray mFindMatchJson = null;
   /**
    * Default completion callback: reports the current word index and count to the listener, if one
    * is set.
    */
   public Consumer<Integer> mJsCallback;

   public CeFindProvider(RichTextComposerCe richTextComposerCe, CeNoteFragment fragment) {
      this.mFindMatches = Collections.emptyList();
      this.mJsCallback = new Consumer<Integer>() {
         public void accept(Integer resultCode) {
            if (CeFindProvider.this.mListener != null) {
               CeFindProvider.this.mListener.onFindResultReceived(CeFindProvider.this.getFindWordIndex(), CeFindProvider.this.getFindWordCount(), true);
            }

         }
      };
      this.mRichTextCompserCe = richTextComposerCe;
      this.mFragment = fragment;
   }

   public void setFindListener(FindInNoteProvider.Listener listener) {
      this.mListener = listener;
   }

   public void find(String searchTerm) {
      // A new search selects the first box of word 0, when there is one.
      this.findInNote(searchTerm, this.mJsCallback, 0);
   }

   public void clearMatches() {
      if (this.isBridgeAvailable()) {
         // State is reset before the commands are sent, so the listener callbacks report word
         // index -1 and count 0.
         this.resetFindInNoteState();
         this.mRichTextCompserCe.getBridge().execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.FIND).data(JSONBuilder.start().put("value", "clear")), true, this.mJsCallback);
         this.mRichTextCompserCe.getBridge().execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.ACCENTUATE).data(JSONBuilder.start().put("clearFirst", Boolean.TRUE)), true, this.mJsCallback);
      }

   }

   public void findNext(boolean forward) {
      // Needs a completed search with a selected box; otherwise it does nothing.
      if (this.mFindMatchJson != null && this.mFindBoxIndex != -1 && !this.mFindMatches.isEmpty()) {
         int currentWordIndex = this.mFindMatches.get(this.mFindBoxIndex).wordIndex;
         int boxIndex = this.mFindBoxIndex;
         int nextWordIndex;
         // skip the remaining boxes of the current word
         if (forward) {
            // With word indexes [0, 0, 1, 2], going forward from box 0 skips box 1 and stops at
            // box 2.
            do {
               boxIndex++;
               if (boxIndex >= this.mFindMatches.size()) {
                  // There is no wrapping: reaching either end leaves the selection unchanged.
                  return;
               }

               nextWordIndex = this.mFindMatches.get(boxIndex).wordIndex;
            } while(currentWordIndex == nextWordIndex);
         } else {
            // Backward lands on the last box of the previous word: with word indexes [0, 1, 1, 2],
            // going back from box 3 stops at box 2.
            do {
               boxIndex--;
               if (boxIndex < 0) {
                  return;
               }

               nextWordIndex = this.mFindMatches.get(boxIndex).wordIndex;
            } while(currentWordIndex == nextWordIndex);
         }

         // The selected box only changes when ACCENTUATE replies and its callback stores boxIndex.
         this.mFindWordIndex = nextWordIndex;
         this.accentuate(this.mJsCallback, boxIndex);
      }

   }

   public void restoreFindHighlights() {
      // Re-runs the last term with the stored word index and no callback, so the listener is not
      // notified.
      if (this.mFragment != null && this.mFragment.isFindingInNote()) {
         this.findInNote(this.mFindSearchTerm, null, this.mFindWordIndex);
      }

   }

   public void findInNote(String searchTerm, final Consumer<Integer> callback, final int restoredMatchIndex) {
      // A null term searches for the empty string and is stored as such.
      if (searchTerm == null) {
         searchTerm = "";
      }

      JSONBuilder json = JSONBuilder.start();
      json.put("value", searchTerm).put("highlight", "none").put("limit", "999");
      // Stored before the bridge check, so the term is kept even when no query is sent.
      this.mFindSearchTerm = searchTerm;
      if (this.isBridgeAvailable()) {
         final String requestedSearchTerm = searchTerm;
         this.mRichTextCompserCe.getBridge().queryCommandValue(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.FIND).data(json), true, new Consumer<String>() {
            public void accept(String jsonString) {
               // Replies arrive asynchronously; only the reply for the most recent term is
               // applied.
               if (!requestedSearchTerm.equals(CeFindProvider.this.mFindSearchTerm)) {
                  CeFindProvider.LOGGER.debug("Result is stale. Ignoring.");
               } else {
                  // The selection starts at none and is set to the first box of word
                  // restoredMatchIndex if that word has boxes; for restoredMatchIndex 1 with box
                  // counts per word [2, 1], it becomes box 2.
                  CeFindProvider.this.mFindBoxIndex = -1;
                  CeFindProvider.this.mFindWordIndex = 0;

                  try {
                     int boxIndex = 0;
                     JSONObject wrapperObject = new JSONObject(jsonString);
                     JSONArray words = wrapperObject.getJSONArray("items");
                     // Fields are replaced as parsing proceeds; on a JSONException the error is
                     // logged and no ACCENTUATE is sent.
                     CeFindProvider.this.mFindMatchJson = words;
                     CeFindProvider.this.mFindMatches = new ArrayList();
                     CeFindProvider.this.mFindWordCount = words.length();
                     int wordIndex = 0;

                     while(true) {
                        if (wordIndex >= CeFindProvider.this.mFindWordCount) {
                           // Runs once every word is read, passing -1 when no box was selected, in
                           // which case no box is marked.
                           CeFindProvider.this.accentuate(callback, CeFindProvider.this.mFindBoxIndex);
                           break;
                        }

                        JSONArray boxes = words.getJSONArray(wordIndex);
                        if (boxes != null) {
                           for(int i = 0; i < boxes.length(); ++i) {
                              JSONObject box = boxes.getJSONObject(i);
                              FindMatch match = new FindMatch();
                              match.boundingBoxYPos = box.getInt("top");
                              match.wordIndex = wordIndex;
                              if (CeFindProvider.this.mFindBoxIndex == -1 && wordIndex == restoredMatchIndex) {
                                 CeFindProvider.this.mFindBoxIndex = boxIndex;
                                 CeFindProvider.this.mFindWordIndex = wordIndex;
                              }

                              CeFindProvider.this.mFindMatches.add(match);
                              ++boxIndex;
                           }
                        }

                        ++wordIndex;
                     }
                  } catch (JSONException e) {
                     CeFindProvider.LOGGER.error("failed to parse CE return value", e);
                  }

               }
            }
         });
      }

   }

   public int getFindWordCount() {
      return this.mFindWordCount;
   }

   public int getFindWordIndex() {
      // Derived from the selected box, so it is -1 when no box is selected or the index falls
      // outside the list.
      return ArraysUtil.indexWithin(this.mFindBoxIndex, this.mFindMatches) ? this.mFindMatches.get(this.mFindBoxIndex).wordIndex : -1;
   }

   /**
    * Leaves the editor's highlights alone; clearMatches sends the commands that clear them.
    */
   public final void resetFindInNoteState() {
      this.mFindSearchTerm = null;
      this.mFindWordIndex = 0;
      this.mFindBoxIndex = -1;
      this.mFindMatches = Collections.emptyList();
      this.mFindWordCount = 0;
      this.mFindMatchJson = null;
   }

   public boolean isBridgeAvailable() {
      return this.mRichTextCompserCe.isBridgeAvailable();
   }

   public void accentuate(Consumer<Integer> callback, int selectedBoxIndex) {
      if (this.isBridgeAvailable()) {
         JSONBuilder builder = JSONBuilder.start();
         // clearFirst drops earlier highlights before these boxes are drawn.
         builder.put("boxes", this.mFindMatchJson).put("clearFirst", Boolean.valueOf(true));
         // A negative index sends no selectedBoxIndex, so all boxes are highlighted and none is
         // selected.
         if (selectedBoxIndex >= 0) {
            builder.put("selectedBoxIndex", selectedBoxIndex);
         }

         final int boxIndex = selectedBoxIndex;
         final Consumer<Integer> resultCallback = callback;
         this.mRichTextCompserCe.getBridge().execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.ACCENTUATE).data(builder), true, new Consumer<Integer>() {
            public void accept(Integer resultCode) {
               // The selection is stored only when the editor replies, and it is scrolled to
               // before the caller's callback runs.
               CeFindProvider.this.mFindBoxIndex = boxIndex;
               CeFindProvider.this.scrollToMatch();
               if (resultCallback != null) {
                  resultCallback.accept(resultCode);
               }

            }
         });
      }

   }

   public void scrollToMatch() {
      if (ArraysUtil.indexWithin(this.mFindBoxIndex, this.mFindMatches)) {
         int pos = this.mFindMatches.get(this.mFindBoxIndex).boundingBoxYPos;
         // The value is the box top from the FIND reply, used as a page y offset; negative tops
         // are skipped.
         if (pos >= 0) {
            this.mRichTextCompserCe.getBridge().execJs("window.scrollTo(0, " + pos + ");");
         } else {
            LOGGER.warn("Out of bounds browser y position, ignoring.");
         }
      }

   }

   static {
      LOGGER = Logger.getLogger(RichTextComposerCe.class);
   }

   public static class FindMatch {
      /**
       * Index of the matched word in the items array.
       */
      public int wordIndex;
      /**
       * The box top from the FIND reply, used as the scroll y position.
       */
      public int boundingBoxYPos;
   }
}

/*
 * Turns plain text into linked text by replacing note-link and public note URLs with labelled
 * links whose label is the note title. convert walks the text token by token and feeds a
 * ResultBuilder, which decides the output type; convertToSpannable supplies a builder that
 * produces a SpannableStringBuilder. NotesInfo supplies the account, title and notebook lookups,
 * so convertUrl can be driven by an account or by any other implementation.
 */
package com.evernote.note.composer;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import com.evernote.client.AppAccount;
import com.evernote.note.composer.richtext.URLSpanFactory;
import com.evernote.publicinterface.NoteLinkHelper;

import java.util.StringTokenizer;

public class NoteLinkConverter {

    /**
     * Lookup source for convertUrl; isLinked selects between notes in the account's own notebooks
     * and notes in linked notebooks.
     */
    public interface NotesInfo {
        AppAccount getAccount();
        String getNoteTitle(String guid, boolean isLinked);
        String getNotebookGuidForNote(String guid, boolean isLinked);
    }

    public final NotesInfo notesInfo;

    /**
     * Receives plain and link segments in input order; build is called once, after the last token.
     */
    public interface ResultBuilder<Result> {
        void addPlainText(String text);
        void addLink(String text, String link);
        Result build();
    }

    public NoteLinkConverter(AppAccount account) {
        this(new NotesInfo() {
            public AppAccount mAccount = account;
            @Override
            public AppAccount getAccount() {
                return mAccount;
            }

            @Override
            public String getNoteTitle(String guid, boolean isLinked) {
                return mAccount.notes().getNoteTitle(guid, isLinked);
            }

            @Override
            public String getNotebookGuidForNote(String guid, boolean isLinked) {
                // For linked notes the account's linked-notebook lookup is used; otherwise the
                // personal notebook lookup is called with false.
                return isLinked ? mAccount.notes().getLinkedNotebookGuidForNote(guid) : mAccount.notes().getNotebookGuidForNote(guid, false);
            }
        });
    }


    public NoteLinkConverter(NotesInfo notesInfo) {
        this.notesInfo = notesInfo;
    }

    public <Result> Result convert(CharSequence input, ResultBuilder<Result> resultBuilder) {
        // Delimiters are returned as tokens, so spaces, tabs and newlines pass through as plain
        // text and the original spacing is kept.
        StringTokenizer tokenizer = new StringTokenizer(input.toString(), "\n\t ", true);

        while (tokenizer.hasMoreElements()) {
            String token = (String) tokenizer.nextElement();
            int index = token.indexOf("https://");
            if (index == -1) {
                resultBuilder.addPlainText(token);
                continue;
            } else if (index > 0) {
                resultBuilder.addPlainText(token.substring(0, index));
            }

            String urlStr = token.substring(index);
            Uri uri = Uri.parse(urlStr);

            if (!NoteLinkHelper.isWebNoteLink(uri) && !NoteLinkHelper.isPublicUrl(uri)) {
                resultBuilder.addPlainText(urlStr);
                continue;
            }

            Pair<String, String> labelAndLink = convertUrl(notesInfo.getAccount(), uri);

            // Public URLs keep the original address as the link target and take only their label
            // from convertUrl; note links get the rebuilt link from convertUrl.
            if (NoteLinkHelper.isPublicUrl(uri)) {
                resultBuilder.addLink(labelAndLink.first, urlStr);
            } else {
                resultBuilder.addLink(labelAndLink.first, labelAndLink.second);
            }
        }
        return resultBuilder.build();
    }

    public SpannableStringBuilder convertToSpannable(CharSequence input) {
        return convert(input, new ResultBuilder<SpannableStringBuilder>() {

            public SpannableStringBuilder result = new SpannableStringBuilder();

            @Override
            public void addPlainText(String text) {
                result.append(text);
            }

            @Override
            public void addLink(String text, String link) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the link outside
                // the span.
                result.append(text, URLSpanFactory.createURLSpan(link), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            @Override
            public SpannableStringBuilder build() {
                return result;
            }
        });
    }


    public final Pair<String, String> convertUrl(AppAccount account, Uri uri) {
        NoteLinkHelper.NoteLinkInfo noteLinkInfo = NoteLinkHelper.getNoteLinkInfo(account, uri);

        // A non-null notebook from the personal lookup means the note is in the account's own
        // notebooks. Otherwise the note is treated as being in a linked notebook, and that
        // notebook guid goes into the rebuilt link.
        String notebookGuid = notesInfo.getNotebookGuidForNote(noteLinkInfo.guid, false);
        if (notebookGuid != null) {
            String title = notesInfo.getNoteTitle(noteLinkInfo.guid, false);
            String result = NoteLinkHelper.getEvernoteNoteLinkingUri(noteLinkInfo, null).toString();
            // When no title is found, the link string itself is used as the label.
            return Pair.create(title == null ? result : title, result);
        } else {
            String result = NoteLinkHelper.getEvernoteNoteLinkingUri(noteLinkInfo, notesInfo.getNotebookGuidForNote(noteLinkInfo.guid, true)).toString();
            String title = notesInfo.getNoteTitle(noteLinkInfo.guid, true);
            return Pair.create(title == null ? result : title, result);
        }
    }
}

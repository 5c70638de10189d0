/*
 * Reads the system clipboard and turns it into editor content for a Paster. getClipboardData takes
 * the first item of the primary clip as plain text and HTML. pasteClipboardContent then either
 * sends the HTML through SanitizeClipboardTask and turns the returned attachments into editor
 * JSON, or sends the plain text through link conversion and toHtml. Both asynchronous paths show
 * the fragment's progress dialog before they start and hide it when they finish or are cancelled.
 * When the clip has neither HTML nor plain text, nothing runs and no dialog appears.
 */
package com.evernote.note.composer.richtext.ce;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.EvernoteLinkConversionAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.SanitizeClipboardTask;
import com.evernote.note.composer.Attachment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.Global;
import com.evernote.util.JSONBuilder;
import com.evernote.util.SystemService;
import com.obnevio.supernote.note.SuperNoteFragment;

import org.json.JSONArray;

import java.util.List;

public class ClipboardHandler {
    public static final Logger LOGGER = Logger.getLogger(ClipboardHandler.class);

    public interface Paster {
        void doPaste(CeClipData content);
    }

    public final Context context;
    public final NewNoteFragment fragment;

    public ClipboardHandler(Context context, NewNoteFragment newNoteFragment) {
        this.context = context;
        this.fragment = newNoteFragment;
    }

    /**
     * Holds both text forms read from one clip item; either may be null. hasHtml is false for null
     * or empty HTML.
     */
    public static class ClipboardContent {
        public final CharSequence plainText;
        public final CharSequence html;

        public ClipboardContent(CharSequence plainText, CharSequence html) {
            this.plainText = plainText;
            this.html = html;
        }

        public boolean hasHtml() {
            return !TextUtils.isEmpty(html);
        }

        @Override
        public String toString() {
            return "ClipboardContent{" +
                    "plainText=" + plainText +
                    ", html=" + html +
                    '}';
        }
    }

    /**
     * value is the HTML to insert and resources is a JSON array describing attachments. resources
     * stays null when the sanitizer returns no attachments, and it is never set on the plain-text
     * path.
     */
    public static class CeClipData {
        public String value;
        public JSONArray resources;
    }

    /**
     * With no primary clip this returns empty plain text and null HTML, so pasteClipboardContent
     * does nothing. Only item 0 of the clip is read.
     */
    public final ClipboardContent getClipboardData() {
        final ClipboardManager clipboard = SystemService.clipboardManager(context);
        if (!clipboard.hasPrimaryClip()) {
            return new ClipboardContent("", null);
        }

        final ClipData.Item content = clipboard.getPrimaryClip().getItemAt(0);
        // Internal builds can force the HTML from a test preference; a value starting with "x" in
        // any case keeps the clip's real HTML. The plain text always comes from the clip.
        if (Global.features().isUserInternalBuild() && !Pref.Test.FORCE_HTML_PASTE_CONTENT.startsWithIgnoreCase("x")) {
            return new ClipboardContent(content.getText(), Pref.Test.FORCE_HTML_PASTE_CONTENT.getValue());
        } else {
            return new ClipboardContent(content.getText(), content.getHtmlText());
        }
    }

    public final Boolean isSupernote() {
        return fragment instanceof SuperNoteFragment;
    }

    @SuppressLint("StaticFieldLeak")
    public void pasteClipboardContent(boolean plainTextContentOnly, Paster paster) {
        final ClipboardContent content = getClipboardData();
        if (Global.features().isInternalBuild()) {
            LOGGER.debug(content);
        }

        // HTML is used unless plainTextContentOnly is set; with that flag the HTML is ignored even
        // when present.
        if (!plainTextContentOnly && content.hasHtml())  {
            fragment.showProgressDialog();
            new SanitizeClipboardTask(fragment.getAccount(), content.html.toString()) {
                @Override
                public void onPostExecute(Result cleanedResult) {
                    final CeClipData result = new CeClipData();

                    result.value = cleanedResult.getHtml();
                    final List<Attachment> attachments = cleanedResult.getAttachments();
                    // Null attachments and attachments that give no JSON are skipped with a
                    // warning. resources can therefore hold fewer entries than there are
                    // attachments, or end up as an empty array.
                    if (attachments != null && !attachments.isEmpty()) {
                        result.resources = new JSONArray();
                        for (Attachment attachment : attachments) {
                            if (attachment == null) {
                                LOGGER.warn("pasteClipboardContent/onPostExecute - attachment is null");
                                continue;
                            }

                            final JSONBuilder jsonBuilder = attachment.toCommonEditorJson(isSupernote());
                            if (jsonBuilder != null) {
                                result.resources.put(jsonBuilder.build());
                            } else {
                                LOGGER.warn("pasteClipboardContent/onPostExecute - jsonBuilder is null");
                            }
                        }
                    }
                    paster.doPaste(result);
                    fragment.hideProgressDialog();
                }

                @Override
                public void onCancelled() {
                    fragment.hideProgressDialog();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!TextUtils.isEmpty(content.plainText)) {
            fragment.showProgressDialog();
            new EvernoteLinkConversionAsyncTask(fragment.getAccount(),
                    context,
                    new IAsyncTaskResult<SpannableStringBuilder>() {
                        @Override
                        public void result(Exception exception, SpannableStringBuilder spannableStringBuilder) {
                            final CeClipData result = new CeClipData();
                            result.value = toHtml(spannableStringBuilder);
                            paster.doPaste(result);
                            hideDialog();
                        }

                        @Override
                        public void cancelled() {
                            hideDialog();
                        }

                        public final void hideDialog() {
                            fragment.hideProgressDialog();
                        }
                    }).convertWebLinkstoEvernote(content.plainText);
        }
    }

    /**
     * @return html string of the spanned text.
     */
    @SuppressWarnings("WeakerAccess")
    public String toHtml(final Spanned text) {
        String spantext = Html.toHtml(text);
        // Worked example: "<p>a\nb</p>\n<p>c</p>\n" first becomes "<p>ab</p>\n<p>c</p>\n", because
        // the newline after </p> lies outside a paragraph and stays. It then becomes
        // "<br>ab</p><br><br>c</p><br>" and after that "<br>ab<br><br>c<br>". The checks below
        // turn this into "ab<br><br>c".
        spantext = spantext // Drop line breaks inside paragraphs
                .replaceAll("(?s)((?:<p[^>]*>|\\G(?!\\A))(?:(?!<\\/p[^>]*>).)*?)[\\n\\r]+", "$1")
                // Then mark paragraph starts and remaining newlines as <br>
                .replaceAll("(?:<p[^>]*>)|\n", "<br>")
                // And remove the rest (\p ends)
                .replaceAll("</p[^>]*>", "")
                // Trim surrounding whitespace
                .trim();
        // Only one <br> is removed at each end, so "<br><br>x" becomes "<br>x".
        if (spantext.startsWith("<br>")) {
            spantext = spantext.replaceFirst("<br>", "");
        }
        if (spantext.endsWith("<br>")) {
            // 4 is the length of "<br>".
            spantext = spantext.substring(0, spantext.length()-4);
        }
        return spantext;
    }

}

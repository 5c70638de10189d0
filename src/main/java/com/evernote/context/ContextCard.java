/*
 * Renders one related item as a card, either external related content or a note. A caller inflates
 * the layout and calls updateWithRelatedContent or updateWithRelatedNote. Each of these binds the
 * child views on first use and hides every source and thumbnail view. It then fills the title, a
 * subtitle whose leading date is tinted, an optional source row and an optional thumbnail. Images
 * arrive asynchronously: ImageUtils hands bitmaps back to mLoadedBitmapInterface with the
 * image-context constant that picks their shape, and note thumbnails come through
 * mSnippetCallbackInterface, which posts them to the view.
 */
package com.evernote.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.RelatedContent;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.SnippetHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.rounded.RoundedImageView;
import com.evernote.util.Global;
import com.evernote.util.ImageUtils;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;

public class ContextCard extends LinearLayout {

    public static final Logger LOGGER = Logger.getLogger("ContextCard");

    /**
     * Image-context tags passed to ImageUtils.loadImage and handed back to onLoadingComplete,
     * where they choose the shape: a standard thumbnail is left as loaded, a favicon gets rounded
     * corners and a profile image becomes an oval.
     */
    public static final int STANDARD_THUMBNAIL_IMAGE = 1;
    public static final int SOURCE_FAVICON = 2;
    public static final int PROFILE_IMAGE = 3;

    /**
     * Set on each update call and used for date formatting and text appearance; null until the
     * first update.
     */
    public Context            mContext;
    public ContextItemWrapper mContextItemWrapper;
    /**
     * Each update sets only its own model field, so after updateWithRelatedContent mNote keeps
     * whatever an earlier note update stored, and the reverse.
     */
    public Note               mNote;
    public RelatedContent     mRelatedContent;

    /**
     * Child views, looked up by bindViewElements; they stay null until the first update call binds
     * them.
     */
    public AvatarImageView  mAvatarImageView;
    public View             mSourceView;
    public RoundedImageView mSourceImageView;
    public RoundedImageView mRoundedImageView;
    public TextView         mSourcePuckTextView;
    public TextView         mSourceTextView;
    public ImageView        mThumbnailImageView;
    public View             mThumbnailView;
    public TextView         mSubtitleTextView;
    public TextView         mTitleTextView;




    /**
     * The casts to RoundedImageView rely on this class passing only mSourceImageView with
     * SOURCE_FAVICON and only mRoundedImageView with PROFILE_IMAGE.
     */
    public ImageUtils.LoadedBitmapInterface mLoadedBitmapInterface = new ImageUtils.LoadedBitmapInterface() {

        @Override
        public void onLoadingComplete(final String pImageUri, final ImageView pImageView, final Bitmap pLoadedBitmap, final int pImageContext) {

            BitmapDrawable drawable = new BitmapDrawable(getResources(), pLoadedBitmap);

            if (pImageContext == PROFILE_IMAGE) {
                ((RoundedImageView) pImageView).setOval(true);
            }
            else if (pImageContext == SOURCE_FAVICON) {
                ((RoundedImageView) pImageView).setCornerRadius(R.dimen.context_favicon_corner_radius);
            }

            pImageView.setImageDrawable(drawable);
        }

        // A failed load changes nothing, so the image view stays as it was before the load was
        // requested.
        @Override
        public void errorLoadingBitmap(final String pImageUri, final ImageView pImageView, final int pImageContext) {
        }

    };

    /**
     * Receives the note thumbnail requested in updateWithRelatedNote. A null bitmap leaves the
     * thumbnail views hidden, as setAllThumbnailViewsGone left them.
     */
    public SnippetHelper.GetSnippetThumbnailCallback mSnippetCallbackInterface = new SnippetHelper.GetSnippetThumbnailCallback() {

        @Override
        public void snippetRetrieved(final Bitmap pBitmap) {

            if (pBitmap != null) {

                //Apply the thumbnail on the UI thread
                post(new Runnable() {

                    @Override
                    public void run() {

                        BitmapDrawable drawable = new BitmapDrawable(getResources(), pBitmap);
                        mThumbnailImageView.setImageDrawable(drawable);
                        // Both the container and the image must be shown, because the update hid
                        // each of them separately.
                        mThumbnailView.setVisibility(VISIBLE);
                        mThumbnailImageView.setVisibility(VISIBLE);

                    }

                });
            }
        }

    };



    /**
     * Standard view constructors; child views are not looked up here, which is why the update
     * methods bind them lazily.
     */
    public ContextCard(Context context) {

        super(context);

    }



    public ContextCard(Context context, AttributeSet attrs) {

        super(context, attrs);

    }



    public ContextCard(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }



    /**
     * Looks up every child view by ID, so it has to run after inflation has added the children.
     * The update methods call it only while mTitleTextView is still null.
     */
    public final void bindViewElements() {

        mTitleTextView = (TextView) findViewById(R.id.title_text_view);
        mSubtitleTextView = (TextView) findViewById(R.id.subtitle_text_view);

        //Thumbnail image elements
        mThumbnailView = findViewById(R.id.context_card_thumbnail_view);
        mThumbnailImageView = (ImageView) findViewById(R.id.context_card_image_view);
        mRoundedImageView = (RoundedImageView) findViewById(R.id.context_card_rounded_image_view);
        mAvatarImageView = (AvatarImageView) findViewById(R.id.avatar_image_view);

        //Source elements
        mSourceView = findViewById(R.id.source_view);
        mSourcePuckTextView = (TextView) findViewById(R.id.source_puck_text_view);
        mSourceImageView = (RoundedImageView) findViewById(R.id.source_image_view);
        mSourceTextView = (TextView) findViewById(R.id.source_text_view);

    }



    /**
     * Joins the teaser lines in pairs: "; " follows each even-position line and a newline each
     * odd-position one. For ["A","B","C"] the builder holds "A; B\nC; " with on true, so two
     * characters are cut, giving "A; B\nC". For ["A","B"] it holds "A; B\n" with on false, so one
     * is cut, giving "A; B".
     */
    public final void flattenAndSetFactivaAddress(String pArray[]) {

        StringBuilder result = new StringBuilder();

        boolean on = false;


        for (String line : pArray) {

            result.append(line);
            result.append(on ? "\n" : "; ");

            on = !on;

        }

        // Pads short results so the trailing cut below never reaches a negative index; an empty
        // array ends as two spaces trimmed to one.
        if (result.length() < 2) {
            result.append("  ");
        }


        if (on) {
            mSubtitleTextView.setText(result.toString().substring(0, result.length() - 2));
        }
        else {
            mSubtitleTextView.setText(result.toString().substring(0, result.length() - 1));
        }


    }



    public ContextItemWrapper getContextItemWrapper() {

        return mContextItemWrapper;
    }



    public Note getNote() {

        return mNote;
    }



    public RelatedContent getRelatedContent() {

        return mRelatedContent;
    }



    /**
     * Hides the whole source row so a rebound card shows none of its previous source; each update
     * then turns on only the parts it needs.
     */
    public final void setAllSourceViewsGone() {

        mSourceView.setVisibility(GONE);
        mSourcePuckTextView.setVisibility(GONE);
        mSourceImageView.setVisibility(GONE);
        mSourceTextView.setVisibility(GONE);
    }



    /**
     * Same reset for the thumbnail area, covering all three image views that an update may show.
     */
    public final void setAllThumbnailViewsGone() {

        mThumbnailView.setVisibility(GONE);
        mThumbnailImageView.setVisibility(GONE);
        mRoundedImageView.setVisibility(GONE);
        mAvatarImageView.setVisibility(GONE);

    }


    
    public void setContextItemWrapper(ContextItemWrapper pContextItemWrapper) {

        mContextItemWrapper = pContextItemWrapper;
    }



    /**
     * One-column layouts stretch the card across the parent's width; otherwise it is only as wide
     * as its content. Height always wraps content.
     */
    public void updateLayoutForColumnConfiguration(boolean pOneColumn) {

        if (pOneColumn) {
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        else {
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }



    /**
     * Fills the card from external related content. Everything optional is hidden before the
     * subtitle, source row and thumbnail are decided, so nothing from an earlier binding carries
     * over.
     */
    public void updateWithRelatedContent(Context pContext, RelatedContent pRelatedContent) {

        if (mTitleTextView == null) {
            bindViewElements();
        }


        mContext = pContext;
        mRelatedContent = pRelatedContent;

        setAllSourceViewsGone();
        setAllThumbnailViewsGone();

        mTitleTextView.setText(pRelatedContent.getTitle());


        // The source ID and, on the teaser paths, the teaser must be non-null, since contains and
        // split are called on them directly.
        String rcSourceId = pRelatedContent.getSourceId();

        //Profile sources and undated content show only the teaser
        if (rcSourceId.contains("profile.") || pRelatedContent.getDate() == 0) {

            //Do not set a date if we have none.
            String teaser = pRelatedContent.getTeaser();


            // For sources whose ID contains this substring, a teaser of two or more lines is
            // flattened into pairs by the method above; a single line is shown as it is.
            if (rcSourceId.contains("factiva")) {

                LOGGER.debug("updateWithRelatedContent - Factiva source - teaser = " + teaser);
                String[] factivaTeaser = teaser.split("\n");
                if (factivaTeaser.length < 2) {
                    mSubtitleTextView.setText(teaser);
                }
                else {
                    flattenAndSetFactivaAddress(factivaTeaser);
                }

            }
            else {
                mSubtitleTextView.setText(teaser);
            }

        }
        else {

            // Dated content: the subtitle starts with the short date, followed by two spaces and
            // the teaser if there is one, else a bar and the first author, else nothing.
            String updateString = TimeUtils.getShortDateString(mContext, pRelatedContent.getDate());

            Spannable updateSpan;

            if (!TextUtils.isEmpty(pRelatedContent.getTeaser())) {

                updateSpan = Spannable.Factory.getInstance().newSpannable(updateString + "  " + pRelatedContent.getTeaser());

            }
            else if (pRelatedContent.getAuthors() != null && pRelatedContent.getAuthors().size() > 0) {

                updateSpan = Spannable.Factory.getInstance().newSpannable(updateString + " | " + pRelatedContent.getAuthors().get(0));

            }
            else {

                updateSpan = Spannable.Factory.getInstance().newSpannable(updateString);
            }

            // Only the first updateString.length() characters, the date prefix, take the date
            // color; the teaser or author after it keeps the view's own color.
            updateSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)),
                    0,
                    updateString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mSubtitleTextView.setText(updateSpan);

        }


        // The source row gets fresh margins on every content update, since updateWithRelatedNote
        // sets larger ones for a business note bound earlier to this card.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, Utils.convertToPx(8), 0, Utils.convertToPx(10));
        mSourceView.setLayoutParams(layoutParams);


        //Handle display of the source
        if (pRelatedContent.getSourceName() != null) {

            mSourceView.setVisibility(VISIBLE);
            mSourceTextView.setVisibility(VISIBLE);
            mSourceTextView.setTextAppearance(mContext, R.style.context_source);
            mSourceTextView.setText(pRelatedContent.getSourceName().toUpperCase());


            if (pRelatedContent.getSourceFaviconUrl() != null) {

                mSourceImageView.setVisibility(VISIBLE);
                // Loaded asynchronously; the SOURCE_FAVICON tag makes onLoadingComplete round its
                // corners.
                ImageUtils.loadImage(pRelatedContent.getSourceFaviconUrl(), mSourceImageView, SOURCE_FAVICON, mLoadedBitmapInterface);

            }
            else {
                mSourcePuckTextView.setVisibility(VISIBLE);
                mSourcePuckTextView.setTextColor(Color.parseColor("#8c8c8c"));
            }

        }


        //Thumbnail
        if (pRelatedContent.getContact() != null && pRelatedContent.getContact().getPhotoUrl() != null) {

            LOGGER.debug("updateWithRelatedContent - loading photo from Contact");
            mThumbnailView.setVisibility(VISIBLE);
            mAvatarImageView.setVisibility(VISIBLE);
            // The avatar is given its URL through setUrl rather than ImageUtils.loadImage, so
            // mLoadedBitmapInterface plays no part here.
            mAvatarImageView.setUrl(pRelatedContent.getContact().getPhotoUrl());

        }
        else if (pRelatedContent.getThumbnails() != null && pRelatedContent.getThumbnails().size() > 0) {

            //Profile sources get a round image
            if (pRelatedContent.getSourceId().contains("profile.")) {

                LOGGER.debug("updateWithRelatedContent - relatedContent.getThumbnails contains an item and source ID contains .profile");
                mThumbnailView.setVisibility(VISIBLE);
                mRoundedImageView.setVisibility(VISIBLE);
                // PROFILE_IMAGE makes the callback turn the rounded view into an oval.
                ImageUtils.loadImage(pRelatedContent.getThumbnails().get(0).getUrl(), mRoundedImageView, PROFILE_IMAGE, mLoadedBitmapInterface);

            }
            else {

                LOGGER.debug("updateWithRelatedContent - relatedContent.getThumbnails contains an item but source ID does not contain .profile");
                mThumbnailView.setVisibility(VISIBLE);
                mThumbnailImageView.setVisibility(VISIBLE);

                ImageUtils.loadImage(pRelatedContent.getThumbnails().get(0).getUrl(), mThumbnailImageView, STANDARD_THUMBNAIL_IMAGE, mLoadedBitmapInterface);

            }

        }

    }



    /**
     * Fills the card from a note. pIsLinked picks the base note URI for the NotesHelper and is
     * passed on to the thumbnail request; pIsBusinessNote adds the author line and the blue puck.
     */
    public void updateWithRelatedNote(Context pContext, Note pNote, boolean pIsLinked, boolean pIsBusinessNote) {

        if (mTitleTextView == null) {
            bindViewElements();
        }


        mContext = pContext;
        mNote = pNote;
        setAllSourceViewsGone();
        setAllThumbnailViewsGone();

        mTitleTextView.setText(pNote.getTitle());

        NotesHelper notesHelper = NotesHelper.create(Global.accountManager().getAccount(),
                EvernoteContract.getBaseNoteUri(false, pIsLinked),
                pNote.getGuid());

        String updateString = TimeUtils.getShortDateString(mContext, pNote.getUpdated());

        // Starts empty so that the subtitle is left untouched when neither a snippet nor a date is
        // available.
        Spannable updateSpan = Spannable.Factory.getInstance().newSpannable("");

        if (notesHelper != null) {

            String previewText = notesHelper.getSnippet(0);

            // Snippet first, prefixed by the date; without a snippet, only the date; if the date
            // string is also empty, the span stays empty.
            if (!TextUtils.isEmpty(previewText)) {

                updateSpan = Spannable.Factory.getInstance().newSpannable(updateString + "  " + previewText);

            }
            else if (!TextUtils.isEmpty(updateString)) {

                updateSpan = Spannable.Factory.getInstance().newSpannable(updateString);

            }

        }

        if (!TextUtils.isEmpty(updateSpan.toString())) {

            // The color covers updateString.length() characters, which is the date prefix in both
            // non-empty cases.
            updateSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)),
                    0,
                    updateString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mSubtitleTextView.setText(updateSpan);
            mSubtitleTextView.setVisibility(VISIBLE);

        }


        // Asks for an 80 by 80 thumbnail; it comes back through mSnippetCallbackInterface, which
        // shows the thumbnail views only when a bitmap arrives.
        SnippetHelper.getSnippetThumbnailAsync(mContext, notesHelper, pIsLinked, 80, 80, mSnippetCallbackInterface);


        LOGGER.debug("updateWithRelatedNote - note is business note = " + pIsBusinessNote);
        // getAttributes must be non-null here, since getAuthor is called on its result directly.
        String authorName = pNote.getAttributes().getAuthor();


        //For business notes, show the author when there is one
        if (pIsBusinessNote && !TextUtils.isEmpty(authorName)) {
            mSourceTextView.setText(authorName);
            mSourceTextView.setTextAppearance(mContext, R.style.snippet_description_bright_blue);
            mSourceView.setVisibility(VISIBLE);
            mSourceTextView.setVisibility(VISIBLE);
        }


        //If the note is a business note, draw the business puck with its own margins
        if (pIsBusinessNote) {

            mSourcePuckTextView.setTextColor(Color.parseColor("#3fbaff"));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, Utils.convertToPx(12), 0, Utils.convertToPx(20));
            mSourceView.setLayoutParams(layoutParams);

            mSourceView.setVisibility(VISIBLE);
            mSourcePuckTextView.setVisibility(VISIBLE);

        }

        // clean is called only after both the snippet read and the thumbnail request have been
        // issued.
        if (notesHelper != null) {
            notesHelper.clean();
        }


    }



}

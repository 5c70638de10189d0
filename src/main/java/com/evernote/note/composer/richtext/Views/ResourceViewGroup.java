/*
 * Shows one attachment as a block inside the rich-text composer: an inline image, with an optional
 * ink overlay, or a file card with icon, name, details and an overflow button. The constructor
 * wraps the inflated content in a NavigationLayout, which becomes the root view the parent holds.
 * initWithRes fills the views, loading screen-sized bitmaps on a worker thread and posting them to
 * the main thread. setAttributes feeds markup attributes into size and alignment, and getENML
 * writes them back as an en-media element. ResRVGSavedInstance carries the state through a Parcel.
 * The key handlers move focus to neighbouring blocks.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.enml.EDAMResourceAdapter;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerStateManager;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.ui.helper.Utils;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

public class ResourceViewGroup extends RichViewGroupImpl {

    public static final Logger LOGGER = Logger.getLogger("ResourceViewGroup");

    public static final boolean DEBUG = false;

    public static final String VIEW_TYPE = "ResourceViewGroup";

    /**
     * Only this view group shown below ever writes this field; initWithRes, getAttachment and
     * getENML read it under the instance lock.
     */
    public Attachment mAttachment;
    /**
     * Set to true only once an image bitmap is shown or the file card is filled. initWithRes
     * combines it with an identity check on the attachment so the same attachment is not loaded
     * twice.
     */
    public boolean mIsAttachmentLoaded;
    public RelativeLayout mRelativeLyt;
    public RelativeLayout mInkOverlayLyt;
    public ViewGroup mInlineAttachInfoLyt;
    public ViewGroup mInlineAttachInfoPaddingLyt;
    public ImageView mIcon;
    public ImageView mOverflowIcon;
    public TextView mTitle;
    public TextView mDescription;
    /**
     * Strings of the form name=value taken from the media element; only entries starting with
     * "width=" and "height=" are read.
     */
    public String[] mAttributes;
    /**
     * Attributes of the enclosing element. The first "style=" entry that holds a text-align rule
     * sets alignment, and when this is non-null getENML always wraps the media in a div.
     */
    public String[] mParentAttributes;
    /**
     * The navigation layout's clickable area above the content; setNavigationViewVisibility shows
     * or hides it.
     */
    public View mAboveView;
    /**
     * Bound to the main looper so that bitmaps decoded on worker threads are set on the UI thread.
     */
    public Handler mHandler;
    /**
     * The NavigationLayout that wraps the inflated content. getRootView returns it, and the parent
     * adds, removes and finds it by index.
     */
    public View mRootView;

    /**
     * Extends the base saved state, which holds the id and focus, with the attachment and both
     * attribute arrays so the block can be rebuilt after the process restarts.
     */
    public static class ResRVGSavedInstance extends RVGSavedInstance {
        public Attachment mAttachment;
        public String[] mAttributes;
        public String[] mParentAttributes;

        public ResRVGSavedInstance(long viewGroupId, boolean hasFocus, Attachment attachment, String[] attributes, String[] parentAttributes) {
            super(viewGroupId, hasFocus);
            mViewType = VIEW_TYPE;
            mAttachment = attachment;
            mAttributes = attributes;
            mParentAttributes = parentAttributes;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            // A 1/0 flag comes before the parcelable so the reader knows whether there is one to
            // read.
            if (mAttachment != null) {
                dest.writeInt(1);
                dest.writeParcelable(mAttachment, 0);
            } else {
                dest.writeInt(0);
            }

            // The length is written first, with -1 for null, so the reader can allocate an array
            // of the right size before readStringArray fills it. This keeps a null array distinct
            // from an empty one.
            if (mAttributes != null) {
                dest.writeInt(mAttributes.length);
                dest.writeStringArray(mAttributes);
            } else {
                dest.writeInt(-1);
            }

            if (mParentAttributes != null) {
                dest.writeInt(mParentAttributes.length);
                dest.writeStringArray(mParentAttributes);
            } else {
                dest.writeInt(-1);
            }
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public ResRVGSavedInstance createFromParcel(Parcel in) {
                return new ResRVGSavedInstance(in);
            }

            public ResRVGSavedInstance[] newArray(int size) {
                return new ResRVGSavedInstance[size];
            }
        };

        /**
         * Must read in exactly the order writeToParcel wrote: the base fields, then the attachment
         * flag, then the two length-prefixed arrays.
         */
        public ResRVGSavedInstance(Parcel in) {
            super(in);

            boolean hasAttach = in.readInt() == 1;

            if (hasAttach) {
                mAttachment = in.readParcelable(Attachment.class.getClassLoader());
            }

            int attribsLen = in.readInt();
            // -1 restores null; 0 gives an empty array.
            if (attribsLen > -1) {
                mAttributes = new String[attribsLen];
                in.readStringArray(mAttributes);
            }

            int parentAttribsLen = in.readInt();
            if (parentAttribsLen > -1) {
                mParentAttributes = new String[parentAttribsLen];
                in.readStringArray(mParentAttributes);
            }
        }
    }

    public ResourceViewGroup(Context context, ViewGroup parent, RichTextComposerStateManager manager) {
        super(context, parent);

        mStateManager = manager;

        // The navigation layout is built first; the inflated content goes into its view_container,
        // and the layout itself is the root.
        NavigationLayout layout = new NavigationLayout(context);
        mAboveView = layout.getAboveClickView();
        layout.init(mStateManager, this);
        ViewGroup frameLyt = (ViewGroup) layout.findViewById(R.id.view_container);

        // Inflated with attachToRoot false so the parent's layout params apply without attaching;
        // the content is added to frameLyt further down.
        mRelativeLyt = (RelativeLayout) SystemService.layoutInflater(context).inflate(R.layout.res_richtext_view, parent, false);
        mImageView = (ImageView) mRelativeLyt.findViewById(com.radaee.R.id.image);
        mInkOverlayLyt = (RelativeLayout) mRelativeLyt.findViewById(R.id.ink_overlay_lyt);
        mInlineAttachInfoLyt = (ViewGroup) mRelativeLyt.findViewById(R.id.inline_attach_lyt);
        mInlineAttachInfoPaddingLyt = (ViewGroup) mRelativeLyt.findViewById(R.id.inline_attach_padding_lyt);
        mIcon = (ImageView) mRelativeLyt.findViewById(com.radaee.R.id.icon);
        mOverflowIcon = (ImageView) mRelativeLyt.findViewById(R.id.overflow_icon);
        mTitle = (TextView) mRelativeLyt.findViewById(com.radaee.R.id.title);
        mDescription = (TextView) mRelativeLyt.findViewById(R.id.description);
        mHandler = new Handler(Looper.getMainLooper());

        frameLyt.addView(mRelativeLyt);
        mRootView = layout;
    }

    // intentionally a no-op
    public void setInkOverlayTopViewVisibility(int visibility) {
    }

    /*
     * applies the width & height attributes to the image view when both are set
     * and smaller than 200
     */
    public boolean applyImageSizeAttributes(String[] attributes) {

        // The last width= or height= entry wins. A value that is not a number makes parseInt
        // throw, and the exception leaves this method; setAttributes catches it.
        boolean applied = false;

        if (attributes != null && attributes.length > 0) {

            int width = 0;
            int height = 0;
            for (String s : attributes) {
                if (s.startsWith("width=")) {
                    width = Integer.parseInt(s.substring(6));
                } else if (s.startsWith("height=")) {
                    height = Integer.parseInt(s.substring(7));
                }
            }

            // Both sizes must be between 1 and 199. For width=120 and height=80, both values are
            // converted through Utils.convertToPx and written into the existing layout params, and
            // the method returns true. For width=250 the params are left untouched and it returns
            // false.
            if (width > 0 && height > 0 && width < 200 && height < 200) {
                RelativeLayout.LayoutParams layoutParms = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
                layoutParms.width = Utils.convertToPx(width);
                layoutParms.height = Utils.convertToPx(height);
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                applied = true;
            }
        }

        return applied;
    }

    /**
     * Scans each style= entry of the parent attributes for a text-align rule and maps its value
     * through HtmlToSpannedConverter; ALIGN_NORMAL is the default. For "style=color:red;
     * text-align:center" the rules split into "color:red" and "text-align:center", and "center" is
     * passed on. A rule without a colon throws on rulePair[1]; the catch reports it and the scan
     * goes on with the next attribute.
     */
    public final Layout.Alignment getLayoutAlignment() {
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        if (mParentAttributes != null) {
            for (String attrib : mParentAttributes) {
                if (attrib.startsWith("style=")) {
                    String style = attrib.substring(6).trim();
                    try {
                        String[] styleSet = style.split(";");
                        if (styleSet == null || styleSet.length == 0) {
                            return alignment;
                        }
                        for (String s : styleSet) {
                            String[] rulePair = s.trim().split(":");
                            String ruleStr = rulePair[0].trim();
                            String ruleVal = rulePair[1].trim();
                            if ("text-align".equals(ruleStr)) {
                                return HtmlToSpannedConverter.getLayoutAlignment(ruleVal);
                            }
                        }
                    } catch (Exception e) {
                        SystemUtils.reportException(e);
                        e.printStackTrace();
                    }
                }
            }
        }
        return alignment;
    }

    /**
     * Always the image view, even when a file card is shown; initWithRes uses it as the scroll
     * target for images.
     */
    public View getResourceView() {
        return mImageView;
    }

    /*
     * initialize the view group with attacment.  this either sets a resource view, or
     * if a non-image attachment, sets a self contained file viewer.
     */

    public synchronized void initWithRes(Attachment attachment, final boolean scroll) {

        // Returns early only when the same attachment object is already loaded. A different
        // instance, or one whose earlier background load has not finished, goes through again.
        if (mAttachment == attachment && mIsAttachmentLoaded) {
            return;
        }

        mAttachment = attachment;

        // mAttachment is replaced before this check, so a null attachment or mime leaves the old
        // views on screen while getENML and isEmpty see the new value.
        if (mAttachment == null || mAttachment.mMime == null) {
            return;
        }

        if (mAttachment.mMime.startsWith("image")) {
            mInlineAttachInfoLyt.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);

            // The overlay is hidden by default and shown again only for ink attachments below.
            mInkOverlayLyt.setVisibility(View.GONE);

            // ink overlays get fixed margins and no padding
            if (mAttachment.mInkSignature != null) {
                // For ink, the image gets fixed margins from dimension resources and zero padding.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mImageView.getLayoutParams();
                final int left = (int) mContext.getResources().getDimension(R.dimen.inline_ink_margin_left);
                final int right = (int) mContext.getResources().getDimension(R.dimen.inline_ink_margin_right);
                final int top = (int) mContext.getResources().getDimension(R.dimen.inline_ink_margin_top);
                final int bottom = (int) mContext.getResources().getDimension(R.dimen.inline_ink_margin_bottom);

                mInkOverlayLyt.setVisibility(View.VISIBLE);
                layoutParams.setMargins(left, top, right, bottom);
                mImageView.setPadding(0, 0, 0, 0);
            }

            // A cached bitmap is set at once on the calling thread. Otherwise a new thread decodes
            // the bitmap and posts it back.
            final Bitmap cached = mAttachment.getCachedScreenSizedBitmap();
            if (cached != null) {
                mImageView.setImageBitmap(cached);
                if (scroll) {
                    ((RichTextComposer) mParentVG).scrollViewToTop(getResourceView(), false);
                }
                mIsAttachmentLoaded = true;

            } else {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The flag passed in is true when the attachment has an ink signature.
                            // A null result posts nothing, so the flag stays false and a later
                            // call tries again.
                            final Bitmap screenSizedBitmap = mAttachment.getScreenSizedBitmap(mAttachment.mInkSignature != null);
                            if (screenSizedBitmap != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Runs on the main looper. The bitmap, the optional
                                            // scroll and the loaded flag are set together, so the
                                            // flag turns true only once the image is shown.
                                            mImageView.setImageBitmap(screenSizedBitmap);
                                            if (scroll) {
                                                ((RichTextComposer) mParentVG).scrollViewToTop(getResourceView(), false);
                                            }
                                            mIsAttachmentLoaded = true;
                                        } catch (Exception e) {
                                            LOGGER.error("initWithRes :: setting bitmap failed", e);
                                            SystemUtils.reportException(e);
                                        }
                                    }
                                });

                            }
                        } catch (Exception e) {
                            LOGGER.error("initWithRes", e);
                            SystemUtils.reportException(e);
                        }
                    }
                };

                // Each uncached call starts its own thread, and nothing cancels it.
                new Thread(runnable).start();
            }

        } else {

            // The non-image path shows the file card and hides the image and the overlay.
            mInlineAttachInfoLyt.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);

            mInkOverlayLyt.setVisibility(View.GONE);

            // The icon bitmap is fetched on the calling thread, unlike the image path.
            mIcon.setImageBitmap(mAttachment.getBitmap());
            mOverflowIcon.setImageResource(com.obnevio.album.R.drawable.ic_more_green);
            mOverflowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the overflow icon is sent to the factory's long-click listener with
                    // the root view, so it acts like a long press on the block.
                    getFactory().getOnLongClickListener().onLongClick(mRootView);
                }
            });
            mTitle.setText(mAttachment.mFileName);
            mDescription.setText(mAttachment.mMetaInfo);
            // Scrolls to the root view, because the image view is hidden in this branch.
            if (scroll) {
                ((RichTextComposer) mParentVG).scrollViewToTop(getRootView(), false);
            }
            mIsAttachmentLoaded = true;
        }
    }

    /*
     * stores the media attributes and the parent attributes, then applies the
     * alignment and the image size taken from them.
     */

    public void setAttributes(String[] attributes, String[] parentAttributes) {

        // Both arrays must be stored before getLayoutAlignment, which reads mParentAttributes.
        mAttributes = attributes;
        mParentAttributes = parentAttributes;

        try {
            Layout.Alignment align = getLayoutAlignment();
            // Center alignment maps to CENTER_HORIZONTAL, the opposite side maps to
            // ALIGN_PARENT_RIGHT, and anything else maps to ALIGN_PARENT_LEFT. The same rule is
            // added to both the file card and the image view.
            if (Layout.Alignment.ALIGN_CENTER == align) {
                ((RelativeLayout.LayoutParams) mInlineAttachInfoLyt.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                ((RelativeLayout.LayoutParams) mImageView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (Layout.Alignment.ALIGN_OPPOSITE == align) {
                ((RelativeLayout.LayoutParams) mInlineAttachInfoLyt.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams) mImageView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                ((RelativeLayout.LayoutParams) mInlineAttachInfoLyt.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ((RelativeLayout.LayoutParams) mImageView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            // Its return value is ignored. A parse failure here reaches the catch after the
            // alignment rules are already added.
            applyImageSizeAttributes(attributes);
        } catch (Exception e) {
            LOGGER.error("setAttributes", e);
            SystemUtils.reportException(e);
        }
    }

    public synchronized Attachment getAttachment() {
        return mAttachment;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public boolean isEmpty() {
        // No resource hash means there is nothing to write; this matches the early return in
        // getENML.
        return mAttachment == null || mAttachment.mResourceHash == null;
    }

    @Override
    public synchronized void getENML(boolean partial, StringBuilder builder) {

        // Writes nothing when there is no attachment or no hash.
        if (mAttachment == null || mAttachment.mResourceHash == null) {
            return;
        }

        // Ink attachments are always wrapped in a div, whatever the caller asked for.
        if (mAttachment.mInkSignature != null) {
            partial = true;
        }

        String width = null;
        String height = null;

        String style = null;

        // Values are trimmed, and the last entry wins. Width and height are written only when both
        // are present.
        if (mAttributes != null) {
            for (String attribute : mAttributes) {
                if (attribute.startsWith("width=")) {
                    width = attribute.substring(6).trim();
                } else if (attribute.startsWith("height=")) {
                    height = attribute.substring(7).trim();
                }
            }
        }

        // parent attributes always get a wrapping div
        if (mParentAttributes != null) {
            partial = true;
            for (String attribute : mParentAttributes) {
                if (attribute.startsWith("style=")) {
                    style = attribute.substring(6).trim();
                }
            }
        }

        // Worked example: mime image/png, width=100, height=50, parent attributes with
        // style=text-align:center. This gives <div style="text-align:center"><en-media
        // type="image/png" width="100" height="50" hash="..."/></div>. Without parent attributes,
        // ink or partial, the div is dropped.
        if (partial) {
            builder.append("<");
            builder.append("div");
            if (style != null) {
                builder.append(" ");
                builder.append("style=\"");
                builder.append(style);
                builder.append("\"");
            }
            builder.append(">");
        }

        builder.append("<");
        builder.append("en-media");
        builder.append(" type=\"");
        builder.append(mAttachment.mMime);
        builder.append("\"");

        if (width != null && height != null) {
            builder.append(" width=\"");
            builder.append(width);
            builder.append("\"");

            builder.append(" height=\"");
            builder.append(height);
            builder.append("\"");

        }

        builder.append(" hash=\"");
        // The resource hash bytes are written as hex text.
        builder.append(EDAMResourceAdapter.bytesToHex(mAttachment.mResourceHash));
        builder.append("\"/>");

        if (partial) {
            builder.append("</");
            builder.append("div");
            builder.append(">");
        }
    }

    @Override
    public void requestFocus() {

        super.requestFocus();

        // After the base class requests focus, the root view's focus listener is called directly
        // with true.
        View.OnFocusChangeListener listener = getRootView().getOnFocusChangeListener();

        if (listener != null) {
            listener.onFocusChange(getRootView(), true);
        }
    }

    @Override
    public RVGSavedInstance getSavedInstance() {
        // Focus is taken from the root view, and the id is the temporary group id.
        return new ResRVGSavedInstance(mGroupTempId, getRootView().hasFocus(), mAttachment, mAttributes, mParentAttributes);
    }

    @Override
    public KeyResult handleDeleteKeyPress() {

        IRichViewGroup rvg;

        // When this is the only child, it is replaced with a view from the default factory.
        // Otherwise its root is removed and focus goes to the last child of the parent, not to the
        // block that was next to it. That child's tag must be an IRichViewGroup.
        if (mParentVG.getChildCount() == 1) {
            rvg = replace(mContext, mParentVG, mDefaultViewFactory);
        } else {
            mParentVG.removeView(getRootView());
            rvg = (IRichViewGroup) mParentVG.getChildAt(mParentVG.getChildCount() - 1).getTag();
        }
        rvg.requestFocus();
        return new KeyResult(true, rvg);
    }

    @Override
    public KeyResult handleEnterKeyPress(RichViewGroupFactory factory) {

        IRichViewGroup rvg;

        // When this block is the last child, a new default view is inserted after it. Otherwise
        // the next block is used, unless it cannot hold text; then a new default view is placed
        // between the two.
        if (mParentVG.getChildCount() - 1 == mParentVG.indexOfChild(getRootView())) {
            rvg = mDefaultViewFactory.createNewView(mContext);
            mParentVG.addView(rvg.getRootView(), mParentVG.indexOfChild(getRootView()) + 1);
        } else {
            rvg = (IRichViewGroup) mParentVG.getChildAt(mParentVG.indexOfChild(getRootView()) + 1).getTag();
            if (!rvg.supportsText()) {
                rvg = mDefaultViewFactory.createNewView(mContext);
                mParentVG.addView(rvg.getRootView(), mParentVG.indexOfChild(getRootView()) + 1);
            }
        }
        rvg.requestFocus();
        return new KeyResult(true, rvg);
    }

    @Override
    public IRichViewGroup split(Context context, ViewGroup parent) {
        // A resource block cannot be split, so it returns null.
        return null;
    }

    @Override
    public void setNavigationViewVisibility(int visibility) {
        mAboveView.setVisibility(visibility);
    }

    /**
     * Both span hooks do nothing because this block holds no text.
     */
    @Override
    public void initSpanManager(SpanManager spanManager) {
    }

    @Override
    public void initSpans(SpanManager spanManager, int[] ranges) {
    }

    @Override
    public boolean supportsText() {
        return false;
    }

    @Override
    public boolean supportsViewAddition() {
        return true;
    }

    @Override
    public boolean supportsImage() {
        return true;
    }

    @Override
    public boolean supportsDeleteConfirmation() {
        return true;
    }

    @Override
    public String getViewType() {
        return VIEW_TYPE;
    }

    /**
     * Decodes the image again with the same cache-or-thread logic as initWithRes. It does not
     * scroll or touch the loaded flag, and file attachments are left alone.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        if (mAttachment == null || mAttachment.mMime == null) {
            return;
        }

        if (mAttachment.mMime.startsWith("image")) {

            final Bitmap cached = mAttachment.getCachedScreenSizedBitmap();
            if (cached != null) {
                mImageView.setImageBitmap(cached);

            } else {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap screenSizedBitmap = mAttachment.getScreenSizedBitmap(mAttachment.mInkSignature != null);
                            if (screenSizedBitmap != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mImageView.setImageBitmap(screenSizedBitmap);
                                        } catch (Exception e) {
                                            LOGGER.error("initWithRes :: setting bitmap failed", e);
                                            SystemUtils.reportException(e);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            LOGGER.error("initWithRes", e);
                            SystemUtils.reportException(e);
                        }
                    }
                };
                new Thread(runnable).start();
            }

        }

    }

    @Override
    public void highlight(boolean show) {

        if (show) {
            // Needs a non-null attachment with a mime type. Ink images highlight the whole content
            // layout so the overlay is included, plain images highlight only the image, and files
            // highlight the card's padding layout.
            if (mAttachment.mMime.startsWith("image")) {
                if (mAttachment.mInkSignature != null) {
                    mRelativeLyt.setBackgroundResource(R.drawable.editor_view_confirmation);
                } else {
                    mImageView.setBackgroundResource(R.drawable.editor_view_confirmation);
                }
            } else {
                mInlineAttachInfoPaddingLyt.setBackgroundResource(R.drawable.editor_view_confirmation);
            }
        } else { //clear highlight
            // Background resource 0 removes the highlight from the same view that received it.
            if (mAttachment.mMime.startsWith("image")) {
                if (mAttachment.mInkSignature != null) {
                    mRelativeLyt.setBackgroundResource(0);
                } else {
                    mImageView.setBackgroundResource(0);
                }
            } else {
                mInlineAttachInfoPaddingLyt.setBackgroundResource(0);
            }
        }

    }
}

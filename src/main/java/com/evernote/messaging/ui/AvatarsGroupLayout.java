/*
 * A RelativeLayout that shows a thread's avatars either as one image or as two overlapping images,
 * with a border that marks unread threads. Border colors and widths are read from resources once
 * into static fields shared by every instance. The child image views are looked up lazily on the
 * first showAvatars call. showAvatars returns early when given the same URLs and unread flag as
 * the previous call.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

public class AvatarsGroupLayout extends RelativeLayout {
    public static final boolean DEBUG = Global.features().isUserInternalBuild();
    public static final Logger LOGGER = Logger.getLogger("AvatarsGroupLayout");

    public AvatarImageView mSingle;
    public AvatarImageView mDoubleImage1;
    public AvatarImageView mDoubleImage2;

    public static int sBorderColorUnread;
    public static int sBorderColorUnreadOverlap;
    public static int sBorderColorOverlap;
    public static float sBorderWidthSingle;
    public static float sBorderWidthMultiple;

    /**
     * Guards the static resource values so they are loaded only by the first instance created in
     * the process.
     */
    public static boolean sValuesInited;

    public String[] mUrls;
    public boolean mUnread;

    public AvatarsGroupLayout(Context context) {
        super(context);
        init(context);
    }

    public AvatarsGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarsGroupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void setDuetVisibility(boolean isDuet) {
        mSingle.setVisibility(isDuet ? View.GONE : View.VISIBLE);
        mDoubleImage1.setVisibility(isDuet ? View.VISIBLE : View.GONE);
        mDoubleImage2.setVisibility(isDuet ? View.VISIBLE : View.GONE);
    }

    /**
     * The early return depends on mSingle being found; if it is absent from the layout, all three
     * lookups repeat on every call.
     */
    public final void bindImageViews() {
        // Already bound
        if(mSingle != null) {
            return;
        }

        mSingle = (AvatarImageView) findViewById(R.id.avatar_solo_1);
        mDoubleImage1 = (AvatarImageView) findViewById(R.id.avatar_duet_1);
        mDoubleImage2 = (AvatarImageView) findViewById(R.id.avatar_duet_2);
    }

    public final void init(Context context) {
        if (!sValuesInited) {
            Resources res = context.getResources();
            sBorderColorUnread = res.getColor(R.color.unread_accent);
            // Both unread colors come from the same resource.
            sBorderColorUnreadOverlap = res.getColor(R.color.unread_accent);
            sBorderColorOverlap = res.getColor(com.obnevio.album.R.color.white);
            sBorderWidthSingle = res.getDimensionPixelSize(R.dimen.message_thread_avatar_single_border);
            sBorderWidthMultiple = res.getDimensionPixelSize(R.dimen.message_thread_avatar_multiple_border);
            sValuesInited = true;
        }
    }

    /**
     * A null imageView is ignored. The image is requested at the view's layout height, and a null
     * url passes a null Uri.
     */
    public final void setupAvatar(AvatarImageView imageView, String url, int borderColor, float borderWidth) {
        if (imageView != null) {
            int dim = imageView.getLayoutParams().height;
            imageView.setUrl((url != null) ? Uri.parse(url) : null, dim);
            imageView.setBorderWidth(borderWidth);
            imageView.setBorderColor(borderColor);
        }
    }

    public void showAvatars(String[] data, boolean threadCurrentlyUnread) {
        int numberOfUrls = 0;
        if (data != null) {
            // short-circuit if we're trying to set the same.
            if (mUrls != null && mUrls.length == data.length && threadCurrentlyUnread == mUnread) {
                boolean same = true;

                for (int i = 0; i < mUrls.length; i++) {
                    if ((data[i] == null && mUrls[i] == null) ||  // check equality
                            (data[i] != null && data[i].equals(mUrls[i]))) {

                    } else {
                        same = false;
                        break;
                    }
                }

                if (same) {
                    LOGGER.debug("Setting same avatars, so just returning");
                    return;
                }
            }
            numberOfUrls = data.length;
        }
        // The new values are stored only after the comparison, so the next call compares against
        // this one.
        mUnread = threadCurrentlyUnread;
        mUrls = data;

        bindImageViews();
        // Read threads get zero-width borders on the single and front images.
        final float singleAvatarBorderSize = (threadCurrentlyUnread) ? sBorderWidthSingle : 0;
        final float overlappingAvatarBorderSize = (threadCurrentlyUnread) ? sBorderWidthMultiple : 0;
        // A null array counts as zero URLs and shows the single image with no URL.
        switch (numberOfUrls) {
            case 0:
                setDuetVisibility(false);
                setupAvatar(mSingle, null, sBorderColorUnread, singleAvatarBorderSize);
                break;
            case 1:
                setDuetVisibility(false);
                setupAvatar(mSingle, data[0], sBorderColorUnread, singleAvatarBorderSize);
                break;
            // Two or more URLs use only the first two. data[1] goes to the first duet image and
            // data[0] to the second, which always gets the multiple border width and is white when
            // the thread is read.
            default:
                setDuetVisibility(true);
                setupAvatar(mDoubleImage1, data[1], sBorderColorUnread, overlappingAvatarBorderSize);
                setupAvatar(mDoubleImage2, data[0], (threadCurrentlyUnread) ? sBorderColorUnreadOverlap : sBorderColorOverlap, sBorderWidthMultiple);
        }
    }
}

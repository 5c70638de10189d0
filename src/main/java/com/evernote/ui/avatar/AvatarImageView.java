package com.evernote.ui.avatar;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.rounded.RoundedImageView;
import com.evernote.ui.widget.CircularLoadingViewModule;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.profile.ColorTheme;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An ImageView whose content can be set to an avatar from a URL.  Requests are made against the account
 * set on this view, or the account of the view hierarchy if none is set.
 */
public class AvatarImageView extends RoundedImageView implements AvatarImageFetcher.ImageReceiver {
    /**
     * Shared logger for this view class.
     */
    public static final Logger LOGGER = Logger.getLogger("AvatarImageView");

    public static final List<String> LOCAL_URI_SCHEMES = Arrays.asList(ContentResolver.SCHEME_CONTENT,
                                                                ContentResolver.SCHEME_ANDROID_RESOURCE,
                                                                ContentResolver.SCHEME_FILE);
    /** Avatar image to use when the user doesn't have one set. */
    public int mDefaultImg = R.drawable.ic_list_avatar;

    public boolean mVerbose;

    /** The account to use for avatar requests; when null, the account of the view is used. */
    public AppAccount mAccount;

    /** The desired size for the avatar that is being displayed. */
    public AvatarSize mAvatarSize;

    /** The uri in the process of being requested. */
    public Uri mUri;
    public Paint mBackgroundPaint;
    public Paint mNamePaint;
    public String mName;
    public ColorTheme mColorTheme;
    public ImageLoadedListener mListener;


    /** For loading animations. */
    public CircularLoadingViewModule mLoadingAnimModule;

    /**
     * Construct this view without any parameters.
     *
     * @param context Context to use for this view, as per super constructor.
     */
    public AvatarImageView(Context context) {
        super(context);
        init();
    }

    /**
     * Construct this view with parameters parsed out of a layout file.
     *
     * @param context Context to use for this view, as per super constructor.
     * @param attributeSet Attributes parsed out from a layout file, as per super constructor.
     */
    public AvatarImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public void setImageLoadedListener(final ImageLoadedListener listener) {
        mListener = listener;
    }

    /**
     * Construct this view from a layout file with a defining style.
     *
     * @param context Context to use for this view, as per super constructor.
     * @param attributeSet Attributes parsed out from a layout file, as per super constructor.
     * @param defStyleAttr  The style from the current theme to use for this view, in case it isn't defined completely in the layout file.
     */
    public AvatarImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }


    /**
     * Called by every constructor, so these defaults hold however the view is built.
     */
    public void init() {
        // Skipped in the layout editor, where app globals are not available.
        if(!isInEditMode()) {
            Global.features().isDevBuild();
        }
        mVerbose = false;
        setOval(true);
        // Keeps a drawable already set from layout attributes and only fills in the placeholder
        // when none was given.
        if(getDrawable() == null) {
            setImageResource(R.drawable.ic_list_avatar);
        }
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.RED);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setAntiAlias(true);
        mNamePaint = new Paint();
        mNamePaint.setColor(Color.BLACK);
        mNamePaint.setStyle(Paint.Style.FILL);
        // Text size is in pixels. The offsets in drawName assume this size.
        mNamePaint.setTextSize(128);
    }

    /**
     * Get the account to be used for requests in this view.
     */
    @NotNull
    private AppAccount getAccount() {

        // The explicit account wins. Otherwise the account is looked up from the view hierarchy on
        // every call, so it can change as the view moves.
        return mAccount == null ? ViewUtil.getAccountInView(this) : mAccount;
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mLoadingAnimModule != null) {
            mLoadingAnimModule.onSizeChanged(w, h);
        }
    }

    /**
     * Draw the image, the loading animation and the name, if any.
     * @param canvas Android canvas to modify the contents of.
     */
     @Override
    public void onDraw(@NonNull final Canvas canvas) {
        // Order matters: image first, then the loading animation, then the name circle painted
        // over both.
        super.onDraw(canvas);

        if (mLoadingAnimModule != null) {
            mLoadingAnimModule.onDraw(canvas);
        }
        if (!TextUtils.isEmpty(mName)) {
            drawName(canvas);
        }
    }

    /**
     * Clear a cached avatar for the currently set URI for this view.
     */
    public void invalidateCache() {
        if(mUri != null) {
            // Clearing mUri means the next setUrl skips cancelling a request for this URI.
            getAccount().avatars().invalidateCache(mUri.toString());
            mUri = null;
        }
    }

    /**
     * Put the image associated with the emitted URL into this view once the URL is available.
     *
     * @param inputStream Source of url to request, with the maximum width it will be used at.
     * @return always false, as the URL is set asynchronously.
     */
    public boolean setUrl(Single<String> inputStream, final int approxWidthPx) {
        // An error becomes an empty string, which setUrl(String) turns into a null URI and so the
        // default image.
        inputStream.onErrorReturnItem("")
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String uri) throws Exception {
                        setUrl(uri, approxWidthPx);
                    }
                });
        // Returned before the URL arrives, so callers cannot learn the outcome here.
        return false;
    }

    /**
     * Set the account to use for all future URL setting in this view.
     *
     * @param account Account to set.
     */
    public void setAccount(@Nullable AppAccount account) {
        // Needs layout params to be set. A MATCH_PARENT (-1) or WRAP_CONTENT (-2) width is
        // negative and maps to SMALL.
        setAccount(account, getLayoutParams().width);
    }

    public void setAccount(AppAccount account, int width) {
        mAccount = account;
        // The profile URL arrives asynchronously through the Single overload.
        setUrl(getAccount().identityUtil().emitProfileUrl(), width);
    }

    public boolean setUrl(String urlString) {
        return setUrl(TextUtil.isEmpty(urlString) ? null : Uri.parse(urlString), getLayoutParams().width);
    }
    public boolean setUrl(String urlString, final int approxWidthPx) {
        return setUrl(TextUtil.isEmpty(urlString) ? null : Uri.parse(urlString), approxWidthPx);
    }

    /**
     * Same as {@link AvatarImageView#setUrl(String)} but with a uri
     */
    public boolean setUrl(Uri uri){
        return setUrl(uri, getLayoutParams().width);
    }

    /**
     * Same as {@link AvatarImageView#setUrl(String)} but with a uri
     */
    public boolean setUrl(Uri uri, final int approxWidthPx) {
        AppAccount account = getAccount();
        // Cancel pending request.
        if(mUri != null && mAvatarSize != null) {
            account.avatars().cancelRequest(mUri, this, mAvatarSize);
        }

        mUri = uri;
        mAvatarSize = AvatarSize.getAvatarSizeFor(approxWidthPx);

        // Null URI: clear any image set by URI, then show the default.
        if(mUri == null) {
            setImageURI(null);
            setImageResource(mDefaultImg);
            return true;
        } else if(LOCAL_URI_SCHEMES.contains(mUri.getScheme())) {
            setImageURI(mUri);
            return true;
        } else {
            // Remote URIs go through the account's avatar fetcher, which calls back into
            // setBitmap.
            return account.avatars().setBitmap(mUri, this, mAvatarSize);
        }
    }

    /**
     * Change the image shown when no avatar is available.
     *
     * @param resourceId Android resource ID of the image to set.
     */
    public AvatarImageView setDefaultImg(@DrawableRes int resourceId) {
        mDefaultImg = resourceId;
        return this;
    }

    /**
     * Callback to receive a loaded bitmap.
     *
     * @param bitmap Bitmap to show.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        // The listener fires only for a real bitmap. A null result falls back to the default image
        // silently.
        if (bitmap != null) {
            setImageBitmap(bitmap);
            if (mListener != null) {
                mListener.imageLoaded();
            }
        } else {
            setImageResource(mDefaultImg);
        }
    }

    /**
     * Get the size requested for this view.
     *
     * @return Desired avatar size.
     */
    @Override
    public synchronized AvatarSize getRequestedSize() {
        return mAvatarSize;
    }

    /**
     * The URI that is requested of this view.
     *
     * @return URI of desired avatar
     */
    @Override
    public synchronized Uri getRequestedUri() {
        return mUri;
    }

    public void startNoteLockAnimation() {
        // Created lazily on first use and reused afterwards. stop is a no-op if it was never
        // started.
        if (mLoadingAnimModule == null) {
            mLoadingAnimModule = new CircularLoadingViewModule(this);
        }
        mLoadingAnimModule.startAnimating();
    }

    public void stopNoteLockAnimation() {
        if (mLoadingAnimModule != null) {
            mLoadingAnimModule.stopAnimating();
        }
    }

    public void setLeftMargin(int leftMargin) {
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin = leftMargin;
        }
    }

    @SuppressLint("ResourceAsColor")
    public final void drawName(Canvas canvas) {
        canvas.save();
        // The circle is centred and sized from the view width, filling the bounds of a square
        // view.
        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, mBackgroundPaint);
        // Text position uses fixed pixel offsets from the centre tuned to the 128px text size, not
        // to the view size.
        canvas.drawText(mName, getWidth()/2 -  64, getHeight()/2+48, mNamePaint);
        canvas.restore();
    }

    public void setNameImage(String name, ColorTheme colorTheme) {
        mName = name;
        mColorTheme = colorTheme;
        if (mColorTheme != null) {
            // Drops the first two characters of the theme colour: "FF336699" becomes "#336699".
            // Strings shorter than 2 characters throw.
            mBackgroundPaint.setColor(Color.parseColor("#" + mColorTheme.getAvatarBgColor().substring(2)));
            mNamePaint.setColor(Color.parseColor("#" + mColorTheme.getAvatarTextColor().substring(2)));
        }
    }

    public interface ImageLoadedListener {
        void imageLoaded();
    }
}

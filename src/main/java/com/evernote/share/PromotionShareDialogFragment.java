/*
 * Shows a bottom-anchored dialog for sharing a promotion identified by an activity code. When the
 * user taps a channel button, it fetches share details from the account's service and hands them
 * to ShareUtils. startShareDialogFragment passes the code through the arguments bundle,
 * onCreateView reads it into mActivityCode, and initViews sizes and wires the channel buttons.
 * onClick sends a GET request whose path combines the code and the channel, parses the result into
 * mShareInfo, optionally loads and shrinks a thumbnail with Glide, then calls shareDiversion. A
 * separate static helper sends an analytics event carrying a note ID dimension and optional extra
 * fields.
 */
package com.evernote.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.Preferences;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.tracker.GATracker;
import com.evernote.share.channels.ShareChannels;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.share.utils.ShareUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own channel and dismiss views; mShareInfo is replaced on each
 * parsed response and then read by the Glide callbacks.
 */
public class PromotionShareDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "PromotionShareDialogFragment";
    /**
     * Argument key for the promotion code; the code becomes a path segment of the sharing request.
     */
    public static final String EXTRA_ACTIVITY_CODE = "share_activity_code";
    /**
     * Preference key set to true as soon as either channel button is tapped, before any request is
     * made.
     */
    public static final String EXTRA_CLICK_SHARE = "extra_click_share";

    /**
     * Set in onCreateView before initViews runs, because initViews and the later Glide load both
     * read from it.
     */
    public View rootView;
    public String mActivityCode;
    public ShareInfo mShareInfo;

    /**
     * The argument must be set before show so that onCreateView can read it.
     */
    public static void startShareDialogFragment(LockableActivity activity, String activityCode) {
        PromotionShareDialogFragment dialogFragment = new PromotionShareDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ACTIVITY_CODE, activityCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.public_notebook_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promotion_dialog_share_note, container);
        // Without arguments mActivityCode stays null, and string concatenation then puts the text
        // "null" into the request path.
        if (null != getArguments()) {
            mActivityCode = getArguments().getString(EXTRA_ACTIVITY_CODE);
        }
        initViews();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists here, so it is made full width, content height and anchored to
        // the bottom of the screen.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    public final void initViews() {
        Activity activity = getActivity();
        if (null != activity) {
            Point screenSize = new Point();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getSize(screenSize);

            final float densityMultiplier = activity.getResources().getDisplayMetrics().density;
            // Converts 20 dp to pixels, rounding to nearest.
            int pxMargin = (int) (20 * densityMultiplier + 0.5f);

            // Divides the screen into five slots; for example, a 1080 px width at density 3 gives
            // a margin of 60 and (1080 - 60) / 5 - 1 = 203 px per button.
            int avgWidth = (screenSize.x - pxMargin) / 5 - 1;
            int[] shareItems = new int[]{
                    R.id.dialog_share_wechat,
                    R.id.dialog_share_moment
            };
            for (int id : shareItems) {
                TextView view = rootView.findViewById(id);
                // A missing view or one without layout params is skipped and gets no click
                // listener.
                if (view != null && view.getLayoutParams() != null) {
                    view.getLayoutParams().width = avgWidth;
                    view.setOnClickListener(this);
                }
            }
            rootView.findViewById(R.id.dialog_share_dismiss).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        final Activity activity = getActivity();
        // A detached or finishing host cannot start a share, so the tap is ignored.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ShareChannels shareChannel = null;
        int vID = v.getId();
        if (vID == R.id.dialog_share_wechat) {
            shareChannel = ShareChannels.WECHAT;
            Preferences.getDefaultPreferences().edit().putBoolean(EXTRA_CLICK_SHARE, true).apply();
        } else if (vID == R.id.dialog_share_moment) {
            shareChannel = ShareChannels.MOMENTS;
            Preferences.getDefaultPreferences().edit().putBoolean(EXTRA_CLICK_SHARE, true).apply();
        } else if (vID == R.id.dialog_share_dismiss) {
            // Dismiss leaves shareChannel null, so no request follows.
            dismiss();
        }
        if (null != shareChannel) {
            String authToken = null;
            try {
                // Any failure while reading the token leaves authToken null, and the request is
                // still sent with that header value.
                authToken = Global.accountManager().getAccount().session().getAuthenticationToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The anonymous callbacks below need an effectively final copy of the channel.
            final ShareChannels finalShareChannel = shareChannel;
            // The channel becomes the last path segment: MOMENT for MOMENTS, and WECHAT otherwise.
            HttpRequest.getInstance().get()
                    .header("auth", authToken)
                    .url(Global.accountManager().getAccount().info().getServiceUrl() + "/third/marketing/lottery/v1/promotion/"
                            + mActivityCode + "/sharing/" + (shareChannel == ShareChannels.MOMENTS ? "MOMENT" : "WECHAT")
                    ).enqueue(new HttpRequestResponse() {
                @Override
                public void onSuccess(int responseCode, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject result = jsonObject.optJSONObject("result");
                        // A response without a "result" object sets mShareInfo to null, while a
                        // JSONException leaves the previous value in place.
                        mShareInfo = null == result ? null : new Gson().fromJson(result.toString(), ShareInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Without share details nothing is shared.
                    if (null == mShareInfo) {
                        return;
                    }

                    final String thumbImgUrl = mShareInfo.promotionShareIcon;
                    // An empty or null icon URL skips the image load and shares straight away.
                    if (!TextUtils.isEmpty(thumbImgUrl)) {
                        Glide.with(rootView.getContext())
                                .load(thumbImgUrl)
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                        // Scale the thumbnail down so it holds at most 64 KB of pixel data
                                        if (bitmap.getByteCount() > 65536) {
                                            // The square root scales both sides by the same
                                            // factor; for example, a 262144-byte bitmap gives
                                            // ratio 2, so a 256x256 image becomes 128x128, which
                                            // is 65536 bytes.
                                            double ratio = Math.sqrt(bitmap.getByteCount() * 1.0 / 65536);
                                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), true);
                                        }
                                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                        // PNG is lossless, so the quality argument has no effect
                                        // on the output.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                        if (finalShareChannel == ShareChannels.MOMENTS) {
                                            // For MOMENTS the compressed bytes are attached only
                                            // when they fit in 65536 bytes; otherwise thumbData is
                                            // left unchanged.
                                            if (outputStream.toByteArray().length <= 65536) {
                                                mShareInfo.thumbData =  outputStream.toByteArray();
                                            }
                                        } else {
                                            // For WECHAT the compressed bytes are attached
                                            // whatever their size.
                                            mShareInfo.thumbData =  outputStream.toByteArray();
                                        }
                                        ShareUtils.getInstance().shareDiversion(activity, finalShareChannel, mShareInfo);
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        // A failed image load still shares, without setting a new
                                        // thumbnail.
                                        ShareUtils.getInstance().shareDiversion(activity, finalShareChannel, mShareInfo);
                                    }
                                });
                    } else {
                        ShareUtils.getInstance().shareDiversion(activity, finalShareChannel, mShareInfo);
                    }
                }

                // A failed request does nothing, so the user sees no share.
                @Override
                public void onFailure(int responseCode, String response) {

                }
            });
            // Runs right after the request is queued, without waiting for it; the callbacks keep
            // working through the captured activity and rootView.
            dismiss();
        }
    }
    /**
     * Sends a Google Analytics event with the note ID as a custom dimension and, when present,
     * extra string fields.
     */
    public static void trackNoteIdAndPublishTime(String category,
                                                 @NonNull String action,
                                                 @NonNull String label,
                                                 String noteId,
                                                 String publishTime,
                                                 boolean isClipper) {
        HashMap<GoogleAnalyticsDimension, String> customDimensions = new HashMap<>();
        customDimensions.put(GoogleAnalyticsDimension.NOTE_ID, noteId);
        HashMap<String, String> map = null;
        // The extra map is created only when at least one extra field will be added.
        if (!TextUtils.isEmpty(publishTime) || isClipper) {
            map = new HashMap<>();
        }
        if (!TextUtils.isEmpty(publishTime)) {
            // For example, with a publishTime of "t" and isClipper false, the map holds only
            // publish_time=t.
            map.put("publish_time", publishTime);
        }
        if (isClipper) {
            // A clipper article adds two fixed article fields, whether or not there is a publish
            // time.
            map.put("articletype","clipper");
            map.put("articlefrom", "weixin");
        }
        // With no extras, the overload without the extra map is called.
        if (map == null) {
            GATracker.trackEventWithCustomDimensions(category, action, label, customDimensions);
        } else {
            GATracker.trackEventWithCustomDimensions(category, action, label, customDimensions, map);
        }
    }
}

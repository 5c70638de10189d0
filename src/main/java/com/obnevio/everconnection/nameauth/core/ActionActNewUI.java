/*
 * Runs a timed face-liveness check followed by an identity check, and hands the outcome back to
 * the calling activity as a CheckResult. initView turns the intent extras into the kit's parameter
 * map, builds the ActionChecker and runs its prepare call on a worker thread. onPrepared then
 * starts the checker and a countdown on the main thread. The kit reports through the
 * ActionListener callbacks: status changes drive the tip, progress and action picture, collected
 * images are kept, and onFinish turns the kit's result into a CheckResult. Every exit, whether
 * success, error dialog, cancel button or back key, goes through finishWith, which the done flag
 * lets run only once.
 */
package com.obnevio.everconnection.nameauth.core;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenix.lib.ActionChecker;
import com.belnenix.lib.ActionError;
import com.belnenix.lib.ActionListener;
import com.belnenix.lib.ActionType;
import com.belnenix.lib.camera.view.CameraPreview;
import com.belnenix.lib.model.AliveConfig;
import com.belnenix.lib.util.AWLogger;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.nameauth.core.util.CustomCountDownTimer;
import com.obnevio.everconnection.nameauth.core.util.Util;
import com.obnevio.everconnection.nameauth.core.view.ErrorDialog;
import com.obnevio.everconnection.nameauth.core.view.SquareCircleAnimView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Face-check screen. Extras: "action_type" ({@link ActionType}), "idName", "idNo" and
 * {@link Constants#TIMEOUT_ACTION} (seconds). It runs the kit's {@link ActionChecker} on the front
 * camera and returns a {@link CheckResult} under "result": {@link CheckResult#ACTION_RESULT_OK} when
 * the actions and the identity check passed, {@link CheckResult#RECHECK_CODE} when the user asks to
 * try again, otherwise the kit's error code.
 */
public class ActionActNewUI extends BaseAct implements ActionListener {

    public static final String EXTRA_RESULT = "result";

    /**
     * Null until initView runs, so cancelByUser and onDestroy test it before use.
     */
    private ActionChecker checker;
    private CameraPreview cameraPreview;
    private SquareCircleAnimView animView;
    private TextView tvTime;
    private TextView tvTips;
    private ImageView ivAction;
    /**
     * Null until prepare succeeds, so every place that cancels it checks for null first.
     */
    private CustomCountDownTimer timer;
    /**
     * Starts empty, so a pass that never got onCollectedImages still carries an empty list rather
     * than null.
     */
    private List<byte[]> images = new ArrayList<>();
    private int timeoutSeconds;
    /**
     * Set only by the countdown's onFinish; onFinish(Map) then reports TIMEOUT in place of
     * whatever the kit returns after the cancel.
     */
    private boolean timedOut;
    /**
     * Set once by finishWith; late callbacks from the kit or the prepare thread check it and do
     * nothing.
     */
    private boolean done;

    @Override
    public int getLayoutId() {
        return R.layout.a_action;
    }

    @Override
    public void initView() {
        super.initView();
        TextView tvLeft = findViewById(R.id.l_top_tv_left);
        TextView tvTitle = findViewById(R.id.l_top_tv_title);
        tvTime = findViewById(R.id.a_action_tv_time);
        tvTips = findViewById(R.id.a_action_tv_tips);
        ivAction = findViewById(R.id.a_action_iv_action);
        cameraPreview = findViewById(R.id.a_action_camera);
        animView = findViewById(R.id.a_action_anim);
        tvLeft.setText("取消");
        tvTitle.setText("人脸识别");
        tvLeft.setOnClickListener(v -> cancelByUser());
        animView.setMaxProgress(Constants.MAX_ACTION_NUM);

        Intent intent = getIntent();
        // Falls back to Constants.TIMEOUT_ACTION_10 when the caller passed no timeout.
        timeoutSeconds = intent.getIntExtra(Constants.TIMEOUT_ACTION, Constants.TIMEOUT_ACTION_10);
        String idName = intent.getStringExtra("idName");
        Map<String, Object> params = new HashMap<>();
        params.put("action_type", intent.getSerializableExtra("action_type"));
        params.put("idName", idName);
        params.put("idNo", intent.getStringExtra("idNo"));
        params.put("userName", idName);
        params.put("LicenseSecret", ActionConfig.SECRET_KEY);
        params.put("app_name", ActionConfig.APP_NAME_APP_TEST);
        params.put("appid", ActionConfig.APP_ID);
        params.put("appsecret", ActionConfig.APP_SECRET);

        checker = new ActionChecker(this, cameraPreview, params);
        checker.setActionListener(this);
        tvTips.setText("正在准备...");
        // prepare opens the camera and asks the server for the configuration: not on the main thread.
        new Thread(() -> {
            Object prepared;
            // A RuntimeException from prepare becomes an ActionError, so onPrepared receives
            // either an ActionError or the kit's config object.
            try {
                prepared = checker.prepare();
            } catch (RuntimeException e) {
                AWLogger.e("prepare: " + e.getMessage());
                prepared = new ActionError(ActionError.UNKNOWN, "无法打开相机");
            }
            // prepared is reassigned in the catch, so the lambda needs this final copy.
            final Object result = prepared;
            // onPrepared touches views and starts the timer, hence the hop back to the UI thread.
            runOnUiThread(() -> onPrepared(result));
        }, "ActionActNewUI-prepare").start();
    }

    private void onPrepared(Object prepared) {
        if (done || isFinishing()) {
            // The screen closed while preparing: release the camera prepare may have opened.
            cameraPreview.stop();
            return;
        }
        if (prepared instanceof ActionError) {
            showError((ActionError) prepared);
            return;
        }
        // Anything that is not an ActionError is treated as an AliveConfig here.
        AliveConfig config = (AliveConfig) prepared;
        if (!config.isSuccess()) {
            // No answer at all leaves no message: the kit's own description is shown then.
            String message = config.getMessage();
            showError(message == null || message.isEmpty()
                    ? new ActionError(ActionError.SDK_CHECK_FAIL)
                    : new ActionError(ActionError.SDK_CHECK_FAIL, message));
            return;
        }
        // The countdown starts only after startWorking, so preparation time does not count against
        // the user.
        checker.startWorking();
        // The cast makes the duration a long product, so a large timeoutSeconds cannot overflow
        // int.
        timer = new CustomCountDownTimer(timeoutSeconds * (long) Constants.TIME_1000, Constants.TIME_1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the display never shows 0 while time remains: with a 1000 ms tick,
                // 9001 ms left shows 10 and 1 ms left shows 1.
                int seconds = (int) ((millisUntilFinished + Constants.TIME_1000 - 1) / Constants.TIME_1000);
                tvTime.setText(Html.fromHtml(String.format(Locale.getDefault(), Constants.FMT_ACTION_TIPS, seconds)));
            }

            @Override
            public void onFinish() {
                // Set before cancel, so the flag is already true whenever the kit's onFinish
                // arrives for the cancelled run.
                timedOut = true;
                checker.cancel();
            }
        };
        timer.start();
    }

    @Override
    public void onReady() {
        animView.startAnim();
    }

    @Override
    public void onStatusChanged(Map<String, Object> status) {
        tvTips.setText(tipFor(status));
        // A missing or non-Integer count leaves the last progress in place.
        Object count = status.get("face_count");
        if (count instanceof Integer) {
            animView.setProgress((Integer) count);
        }
        Object action = status.get("alive_action");
        // Negative or missing action codes leave the previous action picture shown.
        if (action instanceof Integer && (Integer) action >= 0) {
            ivAction.setImageResource(Util.getGifId((Integer) action));
        }
    }

    /** The frame's problem, checked from the most to the least blocking, or else the action tip. */
    static String tipFor(Map<String, Object> status) {
        // First match wins: a status with both area_small and dark true gets the area_small tip,
        // because distance is checked before light.
        if (isTrue(status, "is_multi_face")) {
            return "请保持画面中只有一张人脸";
        }
        // isRange is the only flag tested for false; a missing or non-Boolean isRange counts as in
        // range.
        if (status.get("isRange") instanceof Boolean && !(Boolean) status.get("isRange")) {
            return "请将脸部移入框内";
        }
        if (isTrue(status, "area_large")) {
            return "请离远一点";
        }
        if (isTrue(status, "area_small")) {
            return "请靠近一点";
        }
        if (isTrue(status, "dark")) {
            return "光线太暗";
        }
        if (isTrue(status, "bright")) {
            return "光线太亮";
        }
        if (isTrue(status, "is_shelter")) {
            return "请勿遮挡面部";
        }
        // With no problem flag set, the action name is shown, or an empty tip when the kit sent
        // none.
        Object name = status.get("action_name");
        return name == null ? "" : name.toString();
    }

    private static boolean isTrue(Map<String, Object> status, String key) {
        // Boolean.TRUE.equals treats a missing key, null or a non-Boolean value as false without
        // unboxing a null.
        return Boolean.TRUE.equals(status.get(key));
    }

    @Override
    public void onCollectedImages(List<byte[]> images) {
        // Copies the list so later changes to the kit's list do not alter what finishWith returns.
        this.images = new ArrayList<>(images);
    }

    @Override
    public void onEnd() {
        // Stops the countdown once the kit ends, so a late tick cannot set timedOut over a
        // finished result.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onFinish(Map<String, Object> result) {
        // Ignores a result that arrives after the user has already left.
        if (done || isFinishing()) {
            return;
        }
        ActionError error = (ActionError) result.get("error");
        if (timedOut) {
            error = new ActionError(ActionError.TIMEOUT);
        }
        if (error != null) {
            showError(error);
            return;
        }
        // With no error, the kit's "result" text is the identity-check answer; only code 200
        // finishes, and anything else goes through the error dialog.
        CheckResult checkResult = identityResult((String) result.get("result"), images);
        if (checkResult.getCode() == CheckResult.ACTION_RESULT_OK) {
            finishWith(checkResult);
        } else {
            showError(new ActionError(checkResult.getCode(), checkResult.getMsg()));
        }
    }

    /**
     * The identity-check answer {"code", "message"} as a result: code 200 passes (with the collected
     * images), any other code fails with the server's message; text that is not JSON fails as
     * {@link ActionError#BAD_JSON}.
     */
    static CheckResult identityResult(String answer, List<byte[]> images) {
        try {
            JSONObject json = new JSONObject(answer);
            String message = json.optString("message");
            // A missing code defaults to BAD_JSON, so {"message":"x"} fails as BAD_JSON with
            // message x, while {"code":200} passes with an empty message because optString gives
            // "" for a missing key.
            int code = json.optInt("code", ActionError.BAD_JSON);
            if (code == 200) {
                return new CheckResult(message, images);
            }
            return new CheckResult(code, message);
        } catch (Exception e) {
            // Any exception from parsing, such as text that is not JSON, yields BAD_JSON with the
            // kit's own description.
            ActionError error = new ActionError(ActionError.BAD_JSON);
            return new CheckResult(error.getErrorCode(), error.getErrorDescription());
        }
    }

    private void showError(final ActionError error) {
        // Stops the countdown so it cannot fire and cancel the checker while the dialog is open.
        if (timer != null) {
            timer.cancel();
        }
        new ErrorDialog(this)
                .setTextMsg("验证失败", error.getErrorDescription(), "重新检测")
                .setListener(new ErrorDialog.ClickListener() {
                    @Override
                    public void clickCancle() {
                        // Dismissing returns the original error code and description.
                        finishWith(new CheckResult(error.getErrorCode(), error.getErrorDescription()));
                    }

                    @Override
                    public void clickOk() {
                        // Retry returns RECHECK_CODE with the same description; this screen only
                        // closes, and the caller decides whether to run again.
                        finishWith(new CheckResult(CheckResult.RECHECK_CODE, error.getErrorDescription()));
                    }
                })
                .show();
    }

    private void cancelByUser() {
        if (checker != null) {
            checker.cancel();
        }
        // A user cancel always ends with the CANCELED code, whatever state the check was in.
        ActionError error = new ActionError(ActionError.CANCELED);
        finishWith(new CheckResult(error.getErrorCode(), error.getErrorDescription()));
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishWith closes the screen, so the back key yields the same
        // CANCELED result as the cancel button.
        cancelByUser();
    }

    private void finishWith(CheckResult result) {
        // Guards against a second result, for example a dialog click after a cancel.
        if (done) {
            return;
        }
        done = true;
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, result);
        // Only ACTION_RESULT_OK maps to RESULT_OK; RECHECK_CODE and every error come back as
        // RESULT_CANCELED, so callers must read the "result" extra to tell them apart.
        setResult(result.getCode() == CheckResult.ACTION_RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // finishWorking is called only when the kit has not already finished on its own.
        if (checker != null && !checker.isFinished()) {
            checker.finishWorking();
        }
        // The camera is stopped on every destroy, including when prepare never completed.
        cameraPreview.stop();
        super.onDestroy();
    }
}

/*
 * Runs a face liveness check followed by an identity check and reports each step to an
 * ActionListener. prepare() reads and checks the params map, builds the FaceEngine and an
 * ActionDetector bound to the camera preview, then checks the SDK init result and fetches server
 * config. startWorking() runs the detector, whose callbacks store collected images and forward
 * frame status. When detection ends, the checker either posts a fixed success result (offline) or
 * sends the first image with the ID fields to the identity-check endpoint. Every listener call is
 * posted to the main thread through CallbackHandler, so setActionListener and prepare must come
 * before startWorking.
 */
package com.belnenix.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.belnenix.lib.camera.view.CameraPreview;
import com.belnenix.lib.camera.view.CameraView;
import com.belnenix.lib.detection.ActionDetector;
import com.belnenix.lib.engine.Engine;
import com.belnenix.lib.engine.FaceEngine;
import com.belnenix.lib.engine.Image;
import com.belnenix.lib.model.AliveConfig;
import com.belnenix.lib.model.GetActionConfig;
import com.belnenix.lib.model.IdentityCheck;
import com.belnenix.lib.network.Headers;
import com.belnenix.lib.network.JsonBody;
import com.belnenix.lib.network.NetUtil;
import com.belnenix.lib.network.NetUtilConfig;
import com.belnenix.lib.network.simple.FormRequest;
import com.belnenix.lib.network.simple.SimpleCallback;
import com.belnenix.lib.util.AWLogger;
import com.belnenix.lib.util.AesUtil;
import com.belnenix.lib.util.SignUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionChecker {

    private final Context context;

    /**
     * Holds the outcome sent with the finish message: onWorkFinished replaces it with the
     * detector's map, then "result" or "error" is added before sendFinish; startWorking swaps in a
     * fresh map only when no detector exists.
     */
    private Map<String, Object> resultMap = new HashMap<>();
    /**
     * Set true by onWorkFinished, cancel and finishWorking, reset to false by startWorking, and
     * read only through isFinished.
     */
    private boolean finished;
    /**
     * Filled by fetchConfig and returned from prepare when the SDK check passes; its code may
     * still be a non-200 value.
     */
    private final AliveConfig aliveConfig = new AliveConfig();

    // param
    private String userName;
    private boolean encrypted;
    private boolean userAuthorized;
    private String appName;
    private String appId;
    private String idName;
    private String idNo;
    private String appSecret;
    private String serverUrl;

    private CameraView cameraView;

    /**
     * Raw bytes of the latest batch of collected images; the same list instance is handed to the
     * listener, and verifyIdentity sends element 0.
     */
    private final List<byte[]> images = new ArrayList<>();

    /**
     * The caller's map, not a copy: prepare writes "context" and "LicenseSecret" into it before
     * FaceEngine and ActionDetector receive it.
     */
    private final Map<String, Object> params;
    private final CameraPreview cameraPreview;

    private final CallbackHandler callbackHandler;

    private Engine engine;
    private ActionDetector detector;

    /**
     * Posts listener callbacks onto the main looper using message codes 1 ready, 2 status, 3 end,
     * 4 finish and 5 collected images.
     */
    public static class CallbackHandler extends Handler {

        /**
         * A weak reference means pending messages do not keep the checker alive; once it is
         * collected, handleMessage takes the discard path.
         */
        private final WeakReference<ActionChecker> checkerRef;

        private boolean paused = false;
        private ActionListener listener;

        public CallbackHandler(ActionChecker checker) {
            super(Looper.getMainLooper());
            this.checkerRef = new WeakReference<>(checker);
        }

        public void sendReady() {
            Message.obtain(this, 1).sendToTarget();
        }

        public void setListener(ActionListener listener) {
            this.listener = listener;
        }

        public void sendStatus(Map<String, Object> status) {
            Message.obtain(this, 2, status).sendToTarget();
        }

        public void sendCollectedImages(List<byte[]> images) {
            Message.obtain(this, 5, images).sendToTarget();
        }

        public void sendEnd() {
            Message.obtain(this, 3).sendToTarget();
        }

        public void sendFinish(Map<String, Object> result) {
            Message.obtain(this, 4, result).sendToTarget();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ActionChecker checker = checkerRef.get();
            // While paused, only end (3) and finish (4) messages get through; every other code is
            // discarded.
            boolean compulsivelyDiscardMessage = paused && msg.what != 3 && msg.what != 4;
            // On a discarded message the listener gets onFinish with FAILED_ACTION_ERROR instead
            // of the original callback; with no listener the message is dropped with only a log
            // line.
            if (checker == null || compulsivelyDiscardMessage || listener == null) {
                AWLogger.d("aliveActionChecker:" + checker + ",mAliveActionListener:" + listener);
                if (listener != null) {
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put("error", new ActionError(ActionError.FAILED_ACTION_ERROR));
                    listener.onFinish(errorMap);
                }
                return;
            }
            switch (msg.what) {
                case 1:
                    listener.onReady();
                    return;
                case 2:
                    listener.onStatusChanged(((Map<String, Object>) msg.obj));
                    return;
                case 3:
                    listener.onEnd();
                    return;
                case 4:
                    listener.onFinish((Map<String, Object>) msg.obj);
                    return;
                case 5:
                    listener.onCollectedImages((List<byte[]>) msg.obj);
                    return;
                default:
            }
        }
    }

    /**
     * Only stores its arguments and creates the handler; the engine and detector stay null until
     * prepare runs, and the getVersion call here only logs.
     */
    public ActionChecker(Context context, CameraPreview cameraPreview, Map<String, Object> params) {
        AWLogger.d("ActionChecker");
        getVersion();
        this.context = context;
        this.finished = false;
        this.params = params;
        this.cameraPreview = cameraPreview;
        this.callbackHandler = new CallbackHandler(this);
    }

    /**
     * 获取SDK版本号
     *
     * @return 版本号
     */
    public String getVersion() {
        AWLogger.d("getVersion | libVersion:1.2.0");
        return "1.2.0";
    }

    /**
     * sdk 是否执行完成
     *
     * @return 结果
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * The init result must be JSON with code 0 to go on to fetchConfig; another code gives
     * SDK_CHECK_FAIL with the "msg" text, and a parse error or other exception gives
     * SDK_CHECK_FAIL without a message.
     */
    private Object checkSdk() {
        try {
            String initResult = CameraView.getInitResult();
            AWLogger.d("initResult:" + initResult);
            JSONObject obj = new JSONObject(initResult);
            int code = obj.optInt("code", -1);
            if (code == 0) {
                return fetchConfig();
            }
            return new ActionError(ActionError.SDK_CHECK_FAIL, obj.optString("msg"));
        } catch (Exception e) {
            e.printStackTrace();
            AWLogger.e(e.getMessage());
            return new ActionError(ActionError.SDK_CHECK_FAIL);
        }
    }

    /**
     * Posts the GetActionConfig JSON and fills aliveConfig from the reply. It always returns the
     * same aliveConfig object, so after an exception the caller sees whatever fields were set
     * before it.
     */
    private Object fetchConfig() {
        try {
            GetActionConfig env = new GetActionConfig(userName);
            env.setAppId(appId);
            String json = env.toString();
            FormRequest.Api api = NetUtil.post(serverUrl + "system/getSystemConfig");
            // In encrypted mode, headers carry a hash of the current timestamp as the sign. The
            // body is AES-encrypted with a key derived by hashing appSecret and then
            // Base64-encoded.
            if (encrypted) {
                String timestamp = System.currentTimeMillis() + "";
                String sign = SignUtil.hash(timestamp);
                Headers headers = SignUtil.buildHeaders(appId, timestamp, userAuthorized + "", sign);
                String secretKey = SignUtil.hash(appSecret);
                String base64String = Base64.encodeToString(AesUtil.encrypt(json, secretKey), Base64.DEFAULT);
                api.body(new JsonBody(base64String));
                api.setHeaders(headers);
            } else {
                api.body(new JsonBody(json));
            }
            String response = api.perform();
            JSONObject obj = new JSONObject(response);
            String code = obj.optString("code");
            String message = obj.optString("message");
            aliveConfig.setCode(code);
            aliveConfig.setMessage(message);
            // Only code "200" builds a Result; its "result" string is decrypted with the same
            // derived key before being parsed as JSON.
            if ("200".equals(code)) {
                AliveConfig.Result result = aliveConfig.new Result();
                String resultData = obj.optString("result");
                if (encrypted) {
                    String secretKey = SignUtil.hash(appSecret);
                    resultData = AesUtil.decrypt(resultData, secretKey);
                }
                JSONObject resultObject = new JSONObject(resultData);
                result.setConfigFrontNumber(resultObject.optInt("configFrontNumber"));
                result.setConfigTimeOut(resultObject.optInt("configTimeOut"));
                result.setDebug(resultObject.optBoolean("isDebug"));
                // faceTime defaults to 10 when absent and is raised to at least 3, so 1 becomes 3
                // and 15 stays 15. The detector exists here because prepare calls
                // initializeFaceDetection2 before checkSdk.
                int time = resultObject.optInt("faceTime", 10);
                if (time < 3) {
                    time = 3;
                }
                detector.setLostTime(time);
                aliveConfig.setResult(result);
            }
            AWLogger.d("response:" + response + ",mAliveConfig:" + aliveConfig.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return aliveConfig;
    }

    /**
     * Starts the preview as the camera view and creates a detector whose overridden callbacks feed
     * the fields above and the callback handler.
     */
    private void initializeFaceDetection2() {
        AWLogger.d(" initializeFaceDetection() ");
        cameraView = cameraPreview;
        cameraView.start();
        detector = new ActionDetector(params) {
            @Override
            public CameraView createCameraView() {
                return cameraView;
            }

            @Override
            public void onImagesCollected(List<Image> result) {
                AWLogger.d(" onCollectImages ");
                // Clearing first makes the list hold only the newest batch, so index 0 later is
                // the first image of that batch.
                images.clear();
                for (Image image : result) {
                    images.add(image.getData());
                }
                callbackHandler.sendCollectedImages(images);
            }

            @Override
            public void onFrameResult(Map<String, Object> result) {
                AWLogger.d(" onNewFaceStatus ");
                callbackHandler.sendStatus(result);
            }

            @Override
            public Engine createFaceProcessor() {
                return engine;
            }

            @Override
            public void onWorkFinished(Map<String, Object> result) {
                AWLogger.d(" onResult ");
                // Only records the result and marks completion; the listener is told later, from
                // onEnded.
                resultMap = result;
                finished = true;
            }

            @Override
            public void prepare() {
                AWLogger.d(" didStartWorking ");
                callbackHandler.sendReady();
            }

            @Override
            public void release() {
                AWLogger.d(" willStopWorking ");
                callbackHandler.sendEnd();
            }

            @Override
            public void onEnded() {
                AWLogger.d(" didStopWorking ");
                // If onWorkFinished never ran, resultMap may be the initial empty map, so error is
                // null and the no-error branch runs.
                ActionError error = (ActionError) resultMap.get("error");
                if (error == null) {
                    boolean actionOffline = SignUtil.getBoolean(ActionChecker.this.params, "actionOffline", false);
                    // Online mode returns here because verifyIdentity sends the finish message
                    // itself; offline mode adds a fixed code-200 JSON string as "result" and
                    // finishes below.
                    if (!actionOffline) {
                        verifyIdentity();
                        return;
                    } else {
                        resultMap.put("result", "{\"code\":200,\"message\":\"成功\"}");
                    }
                }
                callbackHandler.sendFinish(resultMap);
            }
        };
    }

    /**
     * Sends the ID fields, the detector's requestId and the first collected image to the
     * identity-check endpoint, and finishes asynchronously. images must hold at least one entry,
     * since List.get(0) throws on an empty list.
     */
    private void verifyIdentity() {
        IdentityCheck idCardVerify = new IdentityCheck();
        String requestId = (String) resultMap.get("requestId");
        idCardVerify.setAppId(appId);
        idCardVerify.setIdNo(idNo);
        idCardVerify.setIdName(idName);
        idCardVerify.setUserName(userName);
        idCardVerify.setRequestId(requestId);
        // Base64.DEFAULT inserts line breaks; the regex removes whitespace (and '*') so the photo
        // is one continuous string.
        String idPhoto = Base64.encodeToString(images.get(0), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
        idCardVerify.setPhoto(idPhoto);
        // The 30-second connection and read timeouts are set before the request is created.
        NetUtilConfig config = NetUtilConfig.newBuilder().
                connectionTimeout(30, TimeUnit.SECONDS).
                readTimeout(30, TimeUnit.SECONDS).build();
        NetUtil.setConfig(config);
        FormRequest.Api api = NetUtil.post(serverUrl + "id-card/identityCheck");
        String json = idCardVerify.toString();
        if (encrypted) {
            String timestamp = System.currentTimeMillis() + "";
            // Unlike fetchConfig, the sign slot here gets a random nonce rather than a timestamp
            // hash.
            Headers headers = SignUtil.buildHeaders(appId, timestamp, userAuthorized + "", SignUtil.randomNonce());
            String key = SignUtil.hash(appSecret);
            String base64String;
            try {
                base64String = Base64.encodeToString(AesUtil.encrypt(json, key), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                AWLogger.e(e.getMessage());
                // If encryption fails, no request is sent and the listener finishes with an
                // UNKNOWN error.
                resultMap.put("error", new ActionError(ActionError.UNKNOWN));
                callbackHandler.sendFinish(resultMap);
                return;
            }
            api.body(new JsonBody(base64String));
            api.setHeaders(headers);
        } else {
            api.body(new JsonBody(json));
        }
        // Both outcomes end in sendFinish: a failed request or an empty body maps to BAD_JSON, and
        // any non-empty body is stored unparsed as "result", even one with an error code.
        api.perform(new SimpleCallback() {
            @Override
            public void onFailed(String request) {
                AWLogger.d("onFailed:" + request);
                resultMap.put("error", new ActionError(ActionError.BAD_JSON));
                callbackHandler.sendFinish(resultMap);
            }

            @Override
            public void onSuccess(String jsonStr) {
                AWLogger.d("onSuccess:" + jsonStr);
                if (TextUtils.isEmpty(jsonStr)) {
                    resultMap.put("error", new ActionError(ActionError.BAD_JSON));
                } else {
                    resultMap.put("result", jsonStr);
                }
                callbackHandler.sendFinish(resultMap);
            }
        });
    }

    /**
     * 设置人脸位置
     */
    public void setImageBorder(float left, float top, float right, float bottom) {
        // Before prepare creates the detector, the face rectangle is ignored.
        if (detector != null) {
            detector.setFaceRect(left, top, right, bottom);
        }
    }

    /**
     * 设置活体回调
     *
     * @param listener actionListener
     */
    public void setActionListener(ActionListener listener) {
        if (callbackHandler != null) {
            callbackHandler.setListener(listener);
        } else {
            AWLogger.e("mCallbackHandler is null");
        }
    }

    /**
     * start detection
     */
    public void startWorking() {
        AWLogger.d(" startWorking() ");
        // Finished is cleared before the detector starts. With no detector (prepare not called, or
        // it returned before building one), the listener gets a finish with NOT_PREPARED on a
        // fresh map.
        finished = false;
        if (detector != null) {
            detector.startWorking2();
            return;
        }
        resultMap = new HashMap<>();
        ActionError error = new ActionError(ActionError.NOT_PREPARED);
        resultMap.put("error", error);
        callbackHandler.sendFinish(resultMap);
    }

    /**
     * 取消检测
     */
    public void cancel() {
        AWLogger.d(" cancel() ");
        // The flag is set before the detector is told to cancel, so isFinished reports true at
        // once.
        finished = true;
        if (detector != null) {
            detector.cancel2();
        }
    }

    /**
     * 释放所有资源
     * Remove all resources and it stops detection
     */
    public void finishWorking() {
        finished = true;
        AWLogger.d(" finishWorking() ");
        if (detector != null) {
            detector.finishWorking2();
        }
    }

    /**
     * @param isSkip {@code false}: 不跳过，{@code true}: 跳过
     */
    public void isSkip(boolean isSkip) {
        // This dereferences detector directly, so calling it before prepare has built the detector
        // throws a NullPointerException.
        detector.setSkipDetection(isSkip);
    }

    /**
     * 根据传入参数查询配置并完成初始化.
     * Inquire the configuration based on incoming parameters
     * and complete the initialization.
     *
     * @return 查询的配置，或 {@link ActionError}
     */
    public Object prepare() {
        AWLogger.d(" prepare()");
        // All values are read before any check. serverUrl is joined to paths with no separator, so
        // a supplied URL must end with '/'.
        String secretKey = SignUtil.getString(params, "LicenseSecret", "");
        userName = SignUtil.getString(params, "userName", "");
        encrypted = SignUtil.getBoolean(params, "encrypted", false);
        userAuthorized = SignUtil.getBoolean(params, "User-Authorized", false);
        appName = SignUtil.getString(params, "app_name", "");
        appId = SignUtil.getString(params, "appid", "");
        idName = SignUtil.getString(params, "idName", "");
        idNo = SignUtil.getString(params, "idNo", "");
        appSecret = SignUtil.getString(params, "appsecret", "");
        serverUrl = SignUtil.getString(params, "server_url", "https://203.0.113.53/");
        // Checks run in a fixed order and the first failure returns WRONG_ARGS naming that field;
        // with a missing userName and appId, only userName is reported.
        if (context == null) {
            return new ActionError(ActionError.WRONG_ARGS, "context");
        }
        if (TextUtils.isEmpty(userName)) {
            return new ActionError(ActionError.WRONG_ARGS, "ActionKeys.USER_NAME 参数未设置");
        }
        if (TextUtils.isEmpty(secretKey)) {
            return new ActionError(ActionError.WRONG_ARGS, "校验Key未设置");
        }
        if (TextUtils.isEmpty(appName)) {
            return new ActionError(ActionError.WRONG_ARGS, "ActionKeys.APP_NAME 参数未设置");
        }
        if (TextUtils.isEmpty(appId)) {
            return new ActionError(ActionError.WRONG_ARGS, "ActionKeys.APP_ID 参数未设置");
        }
        if (TextUtils.isEmpty(idNo)) {
            return new ActionError(ActionError.WRONG_ARGS, "ActionKeys.ID_NO 参数未设置");
        }
        if (TextUtils.isEmpty(idName)) {
            return new ActionError(ActionError.WRONG_ARGS, "ActionKeys.ID_NAME 参数未设置");
        }
        if (TextUtils.isEmpty(appSecret)) {
            return new ActionError(ActionError.WRONG_ARGS, "ActionKeys.APP_SECRET 参数未设置");
        }
        // Only the presence of action_type is checked here, not its value.
        if (params.get("action_type") == null) {
            return new ActionError(ActionError.WRONG_ARGS, "action_type");
        }
        // These entries must be in params before FaceEngine and the detector are built from the
        // same map.
        params.put("context", context);
        params.put("LicenseSecret", secretKey);
        engine = new FaceEngine(params);
        initializeFaceDetection2();
        // Returns an ActionError or the AliveConfig; callers must check its type and, for
        // AliveConfig, its code.
        return checkSdk();
    }
}

/*
 * Runs one liveness-action session. A background thread reads camera frames, passes each to the
 * face engine's alive detection, reports per-frame status through onFrameResult, and posts chosen
 * engine images to a server through an UploadQueue. Subclasses supply the camera view, the engine
 * and the lifecycle hooks. startWorking2 launches the thread and the queue, and finishWorking2 and
 * cancel2 stop the loop through shared flags. The queue callback can also stop the session and set
 * an error, which the thread reports through onWorkFinished once its loop exits.
 */
package com.belnenix.lib.detection;

import android.text.TextUtils;
import android.util.Base64;

import com.belnenix.lib.ActionError;
import com.belnenix.lib.ActionType;
import com.belnenix.lib.camera.view.CameraPreview;
import com.belnenix.lib.camera.view.CameraView;
import com.belnenix.lib.engine.Engine;
import com.belnenix.lib.engine.FaceInfo;
import com.belnenix.lib.engine.Image;
import com.belnenix.lib.model.FaceAliveBean;
import com.belnenix.lib.network.Headers;
import com.belnenix.lib.network.JsonBody;
import com.belnenix.lib.network.NetUtil;
import com.belnenix.lib.network.simple.FormRequest;
import com.belnenix.lib.util.AWLogger;
import com.belnenix.lib.util.AesUtil;
import com.belnenix.lib.util.SignUtil;
import com.belnenix.lib.util.UploadQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class ActionDetector {
    /**
     * Static, so it is shared by every detector. startWorking2 sets it, and it is cleared when the
     * detection thread ends or when startup finds no camera or engine; while it is set, any other
     * start reports BUSY.
     */
    private static boolean busy;
    /**
     * Holds at most the one final image taken when the action passes, and is handed to
     * onImagesCollected on success.
     */
    private final List<Image> images = new ArrayList<>();
    private final CameraView cameraView;
    private final Engine faceProcessor;
    private final Map<String, Object> params;
    /**
     * Ratio bounds for face width over frame width: a rate below faceMaxSize (default 0.4) marks
     * the face small, and a rate at or above faceMinSize (default 0.8) marks it large.
     */
    private final float faceMaxSize;
    private final float faceMinSize;
    private final int imageTargetWidth;
    /**
     * Generated once per detector, not per start, and stamped on every uploaded bean and every
     * final result map.
     */
    private final String requestId;
    private final String userName;
    private final String appName;
    private final String appId;
    private final boolean attack;
    private final boolean userAuthorized;
    private final boolean encrypted;
    private String appSecret;
    private String serverUrl;
    /**
     * finished is set by cancel2 and by server-side stops, and finishRequested by finishWorking2,
     * a passed action or an engine timeout. Either one ends the loop; afterwards only
     * finishRequested without an error counts as success.
     */
    private boolean finished = false;
    private boolean finishRequested = false;
    /**
     * Each step flag records that one upload in the ordered sequence (first image, then steps two
     * to five) was enqueued; startWorking2 does not reset them.
     */
    private boolean firstJxbFlag = false;
    private boolean firstImageOk;
    private boolean stepTwo;
    private boolean stepThree;
    private boolean stepFour;
    private boolean stepFive;
    /**
     * Set the first time the engine returns 1; uploads happen only after it is set.
     */
    private boolean actionBegin;
    private boolean actionPassed;
    private int frameCount = 0;
    private ActionError error = null;
    private UploadQueue session;
    private ActionType actionType;
    private boolean ended;
    private boolean skipDetection;
    /**
     * Passed unchanged to the engine's setAliveTimeout when the thread starts, so it must be set
     * before startWorking2.
     */
    private int lostTime = 10;
    /**
     * Sent with every aliveDetect call; it is all zeros unless setFaceRect is called.
     */
    private float[] faceRect = {0f, 0f, 0f, 0f};
    /**
     * Counts callback failures over the detector's lifetime; the second failure stops the session.
     */
    private int errorCount;
    private String cameraType;
    /**
     * Receives each queue result as a map holding a "result" string and an "isEnd" flag. The ended
     * flag makes the isEnd path call onEnded only once from here.
     */
    public UploadQueue.Callback resultCallback = resultMap -> {
        String result = (String) resultMap.get("result");
        boolean isEnd = (boolean) resultMap.get("isEnd");
        if (isEnd && !ended) {
            ended = true;
            onEnded();
        }
        try {
            JSONObject json = new JSONObject(result);
            // optString turns a numeric 200 into "200" as well, so both forms count as success;
            // any other code stops the session with BAD_JSON.
            boolean success = "200".equals(json.optString("code"));
            if (success) {
                boolean encrypted = json.optBoolean("encrypted", false);
                String res = json.optString("result");
                if (encrypted) {
                    // Encrypted results are decrypted with the same secret-derived key that
                    // sendFrame uses for encrypted bodies.
                    res = AesUtil.decrypt(res, SignUtil.keyFromSecret(appSecret));
                }
                JSONObject resJson = new JSONObject(res);
                boolean flag = resJson.optBoolean("flag");
                boolean isException = resJson.optBoolean("isException");
                AWLogger.d("callback: flag：false,isException:" + isException);
                // Only a result with both flag and isException true ends the session; any other
                // successful response is logged and ignored.
                if (flag && isException) {
                    String exceptionMsg = resJson.optString("msg");
                    ended = true;
                    // Stopping the queue and setting finished makes the detection loop exit on its
                    // next check, carrying this error into onWorkFinished.
                    session.stop();
                    finished = true;
                    error = new ActionError(ActionError.ALIVE_ACTION_FAILED, exceptionMsg);
                }
            } else {
                ended = true;
                session.stop();
                finished = true;
                error = new ActionError(ActionError.BAD_JSON);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AWLogger.e(e.getMessage());
            // One failed parse or decrypt is tolerated; the second one stops the session without
            // setting an error, so the thread reports CANCELED.
            errorCount++;
            if (errorCount >= 2) {
                finished = true;
                ended = true;
                session.stop();
            }
        }
        AWLogger.d("callback:" + resultMap.toString());
    };

    /**
     * The factory methods run inside this constructor, before a subclass's own field initializers,
     * so their implementations cannot rely on subclass fields.
     */
    public ActionDetector(Map<String, Object> params) {
        this.params = params;
        cameraView = createCameraView();
        faceProcessor = createFaceProcessor();
        faceMaxSize = SignUtil.getFloat(params, "faceMaxSize", 0.4F);
        faceMinSize = SignUtil.getFloat(params, "faceMinSie", 0.8F);
        imageTargetWidth = SignUtil.getInt(params, "imageTargetWidth", 320);
        cameraType = SignUtil.getString(params, "cameraType", "front");
        requestId = SignUtil.randomId();
        appId = SignUtil.getString(params, "appid", "");
        appSecret = SignUtil.getString(params, "appsecret", "");
        userName = SignUtil.getString(params, "userName", "");
        appName = SignUtil.getString(params, "app_name", "");
        attack = SignUtil.getBoolean(params, "attack", false);
        userAuthorized = SignUtil.getBoolean(params, "User-Authorized", false);
        encrypted = SignUtil.getBoolean(params, "encrypted", false);
        serverUrl = SignUtil.getString(params, "server_url", "https://203.0.113.10/");
        // The endpoint path is appended directly, so a custom server_url must end with a slash.
        serverUrl = serverUrl + "authCloud/alive/face_static";
    }

    public abstract CameraView createCameraView();

    /**
     * Called on the detection thread only on success, with the single final image.
     */
    public abstract void onImagesCollected(List<Image> images);

    public abstract void onFrameResult(Map<String, Object> resultMap);

    public abstract Engine createFaceProcessor();

    /**
     * Receives either a map with only requestId (success) or one that also carries an "error"
     * ActionError; the busy and startup-failure paths send an error-only map.
     */
    public abstract void onWorkFinished(Map<String, Object> resultMap);

    /**
     * Runs on the detection thread before the engine is configured; release runs in the finally
     * block after the camera is stopped and the engine released.
     */
    public abstract void prepare();

    public abstract void release();

    /**
     * May be called from the queue callback, from cancel2, or at the end of the detection thread
     * when ended is set.
     */
    public abstract void onEnded();

    /**
     * Replaces the array rather than mutating it, so the loop reads either the old or the new
     * rectangle on each frame.
     */
    public void setFaceRect(float x1, float y1, float x2, float y2) {
        faceRect = new float[]{x1, y1, x2, y2};
    }

    public void setLostTime(int time) {
        AWLogger.d("setLostTime:" + time);
        lostTime = time;
    }

    /**
     * While this is true the loop sleeps 10 ms per pass and reads no frames.
     */
    public void setSkipDetection(boolean skipDet) {
        skipDetection = skipDet;
    }

    /**
     * Needs params to hold an ActionType under "action_type", since its name is read and logged
     * right away. The thread starts before the queue is created and given the callback.
     */
    public void startWorking2() {
        AWLogger.d(" startWorking()   ");
        if (busy) {
            AWLogger.e(" is busy ");
            error = new ActionError(ActionError.BUSY);
            Map<String, Object> busyResultMap = new HashMap<String, Object>();
            busyResultMap.put("error", new ActionError(ActionError.BUSY));
            onWorkFinished(busyResultMap);
            return;
        }
        busy = true;
        finished = false;
        finishRequested = false;
        firstJxbFlag = false;
        actionPassed = false;
        actionType = (ActionType) params.get("action_type");
        AWLogger.d("mActionType:" + actionType.name());

        if (cameraView == null || faceProcessor == null) {
            AWLogger.e(String.format(Locale.getDefault(), " mVideoSource: %s, mFaceProcessor: %s ", cameraView, faceProcessor));
            // A missing camera or engine is reported with the BUSY code, and busy is cleared so a
            // later start can run.
            error = new ActionError(ActionError.BUSY);
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("error", error);
            onWorkFinished(resultMap);
            busy = false;
            return;
        }
        new DetectionThread().start();
        session = new UploadQueue();
        session.setCallback(resultCallback);
        session.start();
    }


    public void finishWorking2() {
        AWLogger.d(" finishWorking() ");
        // Only sets a flag, so the thread decides the outcome after its loop; with no pass and no
        // error that outcome is ALIVE_ACTION_FAILED.
        finishRequested = true;
        if (cameraView != null) {
            cameraView.finish();
        }
    }


    /**
     * When a session is running, the thread sees finished, stops the queue and reports CANCELED
     * itself. Otherwise cancel2 stops the camera and engine and reports CANCELED directly.
     */
    public void cancel2() {
        AWLogger.d(" cancel() ");
        finished = true;
        ended = true;
        if (!busy) {
            cameraView.stop();
            faceProcessor.release();

            error = new ActionError(ActionError.CANCELED);
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("error", error);
            onWorkFinished(resultMap);
            onEnded();
        }
        if (session != null) {
            session.stop();
        }

    }


    /**
     * One instance per start; it owns the frame loop, the upload steps and the final report.
     */
    public class DetectionThread extends Thread {
        private FaceAliveBean aliveBean;
        public ArrayList<Image> collectedImages;
        public String actionTip;
        private int collectedCount;

        private DetectionThread() {
        }

        @Override
        public void run() {
            AWLogger.d(" run() start ");

            try {
                prepare();

                // The engine is given the action id, the timeout and a fixed face percent range of
                // 0.4 to 0.8, which does not come from the faceMinSize and faceMaxSize fields.
                int setAliveTypeResult = faceProcessor.setAliveType(actionType.getActionID());
                int setAliveTimeoutResult = faceProcessor.setAliveTimeout(lostTime);
                int setFacePercentResult = faceProcessor.setFacePercent(0.4F, 0.8F);
                // Unless the engine reports -100, the first frame counts as an action change for
                // steps two and four.
                int lastAction = -100;
                // 未重新计算时沿用上一帧的比例
                float faceRate = 0;
                AWLogger.d(String.format(Locale.getDefault(), "setAliveTypeResult:%d,setFacePercentResult:%s,setAliveTimeoutResult:%d,lostTime:%d", setAliveTypeResult, setFacePercentResult, setAliveTimeoutResult, lostTime));

                // The camera view must be a CameraPreview; any other type throws here, and the
                // catch reports UNKNOWN.
                float density = ((CameraPreview) cameraView).getContext().getResources().getDisplayMetrics().density;
                while (!finished
                        && !finishRequested) {
                    if (skipDetection) {
                        AWLogger.d(" mIsSkipDet");
                        Thread.sleep(10);
                        continue;
                    }
                    CameraView.VideoFrame frame = cameraView.getVideoFrame();
                    // 视频帧结束时退出循环
                    if (frame != null && frame.isEnd()) {
                        break;
                    }

                    // Frames without data are skipped without counting and without a pause.
                    if (frame == null || frame.getData() == null) {
                        continue;
                    }
                    frameCount++;

                    Map<String, Object> resultMap = new HashMap<String, Object>();
                    FaceInfo faceInfo = new FaceInfo();
                    int aliveDetectResult = faceProcessor.aliveDetect((int) (frame.getWidth() * 1.5), frame.getHeight(), frame.getData(), faceRect, frame.getOrientation(), faceInfo);
                    faceInfo.getLand_mark();
                    float mScale = frame.getScale();
                    float mFrameWidth = frame.getWidth() * mScale;
                    float mFrameHeight = frame.getHeight() * mScale;
                    // Face centre is x plus half the width, scaled. For face_rect [100,50,80,80]
                    // at scale 2 that gives (100+40)*2=280; a 480-wide frame scales to 960, whose
                    // half is 480, so xRange is 200, which is not over 200 and stays in range.
                    float mFaceX = (faceInfo.face_rect[0] + faceInfo.face_rect[2] / 2) * mScale;
                    float mFaceY = (faceInfo.face_rect[1] + faceInfo.face_rect[3] / 2) * mScale;
                    boolean isRange = true;
                    float xRange = Math.abs(mFrameWidth / 2 - mFaceX);
                    // The expected centre is moved 32 dp below the frame middle, converted to
                    // pixels with rounding; at density 2 that is 64.5.
                    float yRange = Math.abs(mFrameHeight / 2 + (float) (32 * density + 0.5) - mFaceY);
                    if (xRange > 200 || yRange > 200) {
                        isRange = false;
                    }

                    collectedCount = faceInfo.getCollected_image_count();
                    AWLogger.d(" aliveDetectResult:" + aliveDetectResult + ",mFaceCollected:" + collectedCount + ",faceInfo:" + "land_mark_count:" + faceInfo.land_mark_count
                            + ",face_status:" + faceInfo.face_status + ",face_rect:" + Arrays.toString(faceInfo.face_rect) + ",debug:" + Arrays.toString(faceInfo.debug) + ",multi_face:" + faceInfo.multi_face
                            + ",alive_action:" + faceInfo.alive_action + ",isRange:" + isRange);
                    short faceStatus = faceInfo.getFace_status();
                    int aliveAction = faceInfo.alive_action;
                    // Result 0 means the action passed: the loop ends on its next check, and the
                    // final image replaces the image list and is uploaded.
                    if (aliveDetectResult == 0) {
                        // 如果是jxb机型并且抓图还未完成就不停止
                        if (TextUtils.equals("wb", "jxb")) {
                            AWLogger.d("FirstIJXB", "firstImageOk: " + firstImageOk);
                            if (!firstImageOk) {
                                continue;
                            }
                        }
                        actionPassed = true;
                        finishRequested = true;
                        sendFrame(true);
                    } else if (!actionBegin
                            && aliveDetectResult == 1) {
                        actionBegin = true;
                    } else if (aliveDetectResult == -4 && actionBegin) {
                        ended = true;
                        session.stop();
                        finishRequested = true;
                        error = new ActionError(ActionError.ACTION_TIMEOUT_ENGINE);
                    }
                    // 动作通过后不再发送
                    if (actionBegin & !actionPassed) {
                        // jxb机型特殊处理
                        if (!firstImageOk
                                && (aliveDetectResult >= 0)) {
                            if (TextUtils.equals("wb", "jxb")) {
                                AWLogger.d("firstJXBFlag = " + firstJxbFlag);
                                if (!firstJxbFlag) {
                                    firstJxbFlag = sendFrame(false);
                                } else {
                                    firstImageOk = sendFrame(false);
                                }
                            } else {
                                firstImageOk = sendFrame(false);
                            }
                        }
                        // Step five is tested before steps three and four are set in this frame,
                        // so it always lands on a later frame than step four.
                        if (firstImageOk && stepTwo
                                && stepThree
                                && stepFour
                                && !stepFive
                                && (aliveDetectResult >= 0)) {
                            stepFive = sendFrame(false);
                        }

                        if (firstImageOk && stepTwo
                                && !stepThree
                                && (aliveDetectResult >= 0)) {
                            stepThree = sendFrame(false);
                        }


                        // Steps two and four advance only on frames where alive_action differs
                        // from the previous frame; step two is tested after step four, so one
                        // change cannot set both.
                        if (lastAction != faceInfo.alive_action) {
                            if (firstImageOk && stepTwo
                                    && stepThree
                                    && !stepFour) {
                                stepFour = sendFrame(false);
                            }

                            if (firstImageOk && !stepTwo) {
                                stepTwo = sendFrame(false);
                            }

                        }
                    }
                    actionTip = actionType.getActionTip(faceInfo.alive_action);
                    // Size bits from face_status are used as they are only when the result is
                    // negative; otherwise the measured ratio below decides.
                    boolean sizeLarge = (faceStatus & 0x08) > 0;
                    boolean sizeSmall = (faceStatus & 0x10) > 0;
                    boolean dark = (faceStatus & 0x20) > 0;
                    boolean bright = (faceStatus & 0x40) > 0;
                    boolean shelter = (faceStatus & 0x80) > 0;
                    boolean multiFace = faceInfo.multi_face > 0;
                    if (aliveDetectResult >= 0) {
                        float width = faceInfo.getFace_rect()[2];
                        // width小于10时不计算比例
                        if (width >= 10) {
                            faceRate = width / frame.getWidth();
                            AWLogger.d(String.format(Locale.getDefault(), "width:%f,frameWidth:%f,frameHeight:%d,faceRate%f", width, mFrameWidth, frame.getWidth(), faceRate));
                            if (faceRate >= faceMinSize) {
                                sizeLarge = true;
                                sizeSmall = false;
                            } else if (faceRate < faceMaxSize) {
                                sizeSmall = true;
                                sizeLarge = false;
                            } else {
                                sizeSmall = false;
                                sizeLarge = false;
                            }
                        } else {
                            sizeSmall = false;
                            sizeLarge = false;
                        }
                    }

                    resultMap.put("action_part_result", aliveDetectResult);
                    resultMap.put("action_begin", actionBegin);
                    resultMap.put("faceRate", faceRate);
                    resultMap.put("action_result", aliveDetectResult == 0);
                    resultMap.put("action_name", actionTip);
                    resultMap.put("face_count", collectedCount);
                    resultMap.put("face_status", faceInfo.face_status);
                    resultMap.put("alive_action", faceInfo.alive_action);
                    resultMap.put("area_large", sizeLarge);
                    resultMap.put("area_small", sizeSmall);
                    resultMap.put("dark", dark);
                    resultMap.put("bright", bright);
                    resultMap.put("is_shelter", shelter);
                    resultMap.put("isRange", isRange);
                    resultMap.put("is_multi_face", multiFace);
                    resultMap.put("debug", faceInfo.getDebug());
                    cameraView.setRectInfo(faceInfo.getFace_rect());
                    onFrameResult(resultMap);
                    lastAction = aliveAction;
                    // After result 2 the loop pauses 250 ms before reading the next frame.
                    if (aliveDetectResult == 2) {
                        Thread.sleep(250);
                    }
                }

                // A finish with no pass and no error counts as a failed action.
                if (!actionPassed && error == null
                        && finishRequested) {
                    error = new ActionError(ActionError.ALIVE_ACTION_FAILED);
                }
                // Buffers are cleared only on a normal loop exit; the finally block stops the
                // camera and releases the engine and the subclass on every path.
                cameraView.clearBuffers();
                AWLogger.d(" total processed frames: " + frameCount);
            } catch (Exception e) {
                e.printStackTrace();
                AWLogger.e(" Exception: " + e.getMessage());
                error = new ActionError(ActionError.UNKNOWN);
            } finally {
                if (cameraView != null) {
                    cameraView.stop();
                }
                if (faceProcessor != null) {
                    faceProcessor.release();
                }
                release();
            }
            // Cleared after cleanup and before reporting, so a start made from inside
            // onWorkFinished is not rejected as busy.
            busy = false;

            Map<String, Object> resultMap;
            // The success map carries only requestId; the image goes through onImagesCollected.
            if (error == null && finishRequested) {
                onImagesCollected(images);
                resultMap = new HashMap<>();
                resultMap.put("requestId", requestId);
            } else {
                // When finished is set, whether by cancel or by a server stop, the queue is
                // stopped and a missing error becomes CANCELED.
                if (finished) {
                    session.stop();
                    if (error == null) {
                        error = new ActionError(ActionError.CANCELED);
                    }
                }
                resultMap = new HashMap<>();
                resultMap.put("requestId", requestId);
                resultMap.put("error", error);
            }
            onWorkFinished(resultMap);
            AWLogger.d(" didStopWorking ");
            if (ended) {
                onEnded();
            }
        }


        /**
         * With isSend true it takes the engine's final images and keeps the first as the result
         * image; otherwise it takes an intermediate image. It returns true only when an upload was
         * enqueued, which is what lets the step flags retry.
         */
        private boolean sendFrame(boolean isSend) throws Exception {
            AWLogger.d("addImage,isEnd:" + isSend);
            Engine engine = faceProcessor;
            int targetWidth = imageTargetWidth;
            if (isSend) {
                collectedImages = engine.getFinalImages(targetWidth, 1L);
                if (!collectedImages.isEmpty()) {
                    images.clear();
                    images.add(collectedImages.get(0));
                }
            } else {
                collectedImages = engine.getImages(targetWidth, 1L);
            }
            if (!collectedImages.isEmpty()) {
                Image image = collectedImages.get(0);
                byte[] imageData = image.data;

                AWLogger.d("addImage not empty");
                aliveBean = new FaceAliveBean();
                aliveBean.setRequestId(requestId);
                aliveBean.setAppId(appId);
                aliveBean.setFace_info(SignUtil.buildFaceInfo(image.getEye_center(), image.getMouth_top(), image.getFace_rect(), image.getLand_mark()));
                aliveBean.setApp_name(appName);
                aliveBean.setUserName(userName);
                aliveBean.setCameraType(cameraType);
                aliveBean.setRequestType(attack ? "attack" : "");
                // Base64 DEFAULT output breaks lines, and the pattern strips every whitespace
                // character so the image string is one line.
                String imageDataStr = Base64.encodeToString(imageData, Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
                aliveBean.setImage(imageDataStr);

                String json = aliveBean.toString();
                FormRequest.Api api = NetUtil.post(serverUrl);
                // In encrypted mode the JSON is AES-encrypted with the secret-derived key and
                // Base64-encoded, and headers are built from the app id, the current time in
                // milliseconds, the authorized flag and a fresh random id.
                if (encrypted) {
                    Headers headers = SignUtil.buildHeaders(appId, System.currentTimeMillis() + "", userAuthorized + "", SignUtil.randomId());
                    byte[] body = AesUtil.encrypt(json, SignUtil.keyFromSecret(appSecret));
                    String paramEncode = Base64.encodeToString(body, Base64.DEFAULT);
                    api.body(new JsonBody(paramEncode));
                    api.setHeaders(headers);
                } else {
                    api.body(new JsonBody(json));
                }
                // The same isSend flag goes to the queue with the request.
                session.enqueue(api, isSend);
                return true;
            } else {
                AWLogger.d("addImage  empty");
                return false;
            }
        }
    }
}

/*
 * Carries calls both ways over the engine's BinaryMessenger. A Dart call is decoded by
 * MessageCodec.HOST into an argument list and handed by position to the YXHostApi implementation.
 * It is answered with a one-element list, or with an error list when it fails. Calls to Dart go
 * through YXFlutterApi.send, which encodes with MessageCodec.FLUTTER and decodes the reply for a
 * per-method callback. YXHostApi.setup must run with an implementation before Dart calls a host
 * method, and again with null to remove the handlers.
 */
package com.obnevio.everconnection.method_api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message API between the Flutter screens and the host app. {@link YXHostApi} is what Dart calls on the app,
 * {@link YXFlutterApi} is what the app calls on Dart. Every call is a message on its own channel of the engine's
 * {@link BinaryMessenger}; arguments and replies are lists written in the Flutter standard message format, with the
 * data classes below as custom types (128 and up).
 */
public class MethodApi {

    /** 实名认证结果 */
    public static class RequstRelNameResult {
        private String idCard;
        private String name;

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String setterArg) {
            this.idCard = setterArg;
        }

        public String getName() {
            return name;
        }

        public void setName(String setterArg) {
            this.name = setterArg;
        }

        /**
         * Field order is the wire format: a field is identified by its position, not by a name,
         * and fromList reads the same positions, so a new field has to be appended in both places.
         */
        @NonNull
        ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(2);
            toListResult.add(idCard);
            toListResult.add(name);
            return toListResult;
        }

        /**
         * Reads by position with unchecked casts: a list shorter than two throws
         * IndexOutOfBoundsException and a non-String entry throws ClassCastException, which a host
         * handler answers with an error list.
         */
        static @NonNull RequstRelNameResult fromList(@NonNull ArrayList<Object> list) {
            RequstRelNameResult pigeonResult = new RequstRelNameResult();
            pigeonResult.setIdCard((String) list.get(0));
            pigeonResult.setName((String) list.get(1));
            return pigeonResult;
        }
    }

    /** 用户信息 */
    public static class UserInfo {
        private String nickname;
        private String avatar;
        private String mobile;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String setterArg) {
            this.nickname = setterArg;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String setterArg) {
            this.avatar = setterArg;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String setterArg) {
            this.mobile = setterArg;
        }

        @NonNull
        ArrayList<Object> toList() {
            // The three positions are, in order, nickname, avatar and mobile; a null field is
            // written as the NULL type byte.
            ArrayList<Object> toListResult = new ArrayList<>(3);
            toListResult.add(nickname);
            toListResult.add(avatar);
            toListResult.add(mobile);
            return toListResult;
        }

        static @NonNull UserInfo fromList(@NonNull ArrayList<Object> list) {
            // Must read the positions that toList writes; a swap would put the mobile number into
            // the avatar field without any error, since all three are Strings.
            UserInfo pigeonResult = new UserInfo();
            pigeonResult.setNickname((String) list.get(0));
            pigeonResult.setAvatar((String) list.get(1));
            pigeonResult.setMobile((String) list.get(2));
            return pigeonResult;
        }
    }

    /** 微信绑定信息 */
    public static class WechatBindingInfo {
        /**
         * Boxed, so it can be null, and it is then written as NULL rather than TRUE or FALSE.
         */
        private Boolean isBinding;
        private String nickname;

        public Boolean getIsBinding() {
            return isBinding;
        }

        public void setIsBinding(Boolean setterArg) {
            this.isBinding = setterArg;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String setterArg) {
            this.nickname = setterArg;
        }

        @NonNull
        ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(2);
            toListResult.add(isBinding);
            toListResult.add(nickname);
            return toListResult;
        }

        static @NonNull WechatBindingInfo fromList(@NonNull ArrayList<Object> list) {
            WechatBindingInfo pigeonResult = new WechatBindingInfo();
            // A NULL byte in position 0 decodes to a null isBinding.
            pigeonResult.setIsBinding((Boolean) list.get(0));
            pigeonResult.setNickname((String) list.get(1));
            return pigeonResult;
        }
    }

    /** 添加联系人的结果 */
    public static class RequestAddContactResult {
        private String contact;

        public String getContact() {
            return contact;
        }

        public void setContact(String setterArg) {
            this.contact = setterArg;
        }

        @NonNull
        ArrayList<Object> toList() {
            // Still a one-element list, so on the wire it is tag 131, LIST, size 1, then the
            // contact.
            ArrayList<Object> toListResult = new ArrayList<>(1);
            toListResult.add(contact);
            return toListResult;
        }

        static @NonNull RequestAddContactResult fromList(@NonNull ArrayList<Object> list) {
            RequestAddContactResult pigeonResult = new RequestAddContactResult();
            pigeonResult.setContact((String) list.get(0));
            return pigeonResult;
        }
    }

    /** The answer of an asynchronous host method. */
    public interface Result<T> {
        /**
         * resultReplying turns each call into one reply on the channel, so an implementation
         * answers with one of these methods exactly once.
         */
        void success(T result);

        void error(Throwable error);
    }

    /**
     * The Flutter standard message format (the one of StandardMessageCodec), little-endian, plus the data classes
     * of this API as custom types: each is its type byte followed by the list of its fields.
     */
    static class MessageCodec {
        /**
         * The codec holds no fields, so both instances behave alike and can serve any number of
         * calls; HOST serves host-method channels and FLUTTER serves calls to Dart.
         */
        static final MessageCodec HOST = new MessageCodec();
        static final MessageCodec FLUTTER = new MessageCodec();

        /**
         * These are the tag bytes of the standard format that this codec reads and writes; any
         * other tag below 128 reaches readValue's default and throws.
         */
        private static final byte NULL = 0;
        private static final byte TRUE = 1;
        private static final byte FALSE = 2;
        private static final byte INT = 3;
        private static final byte LONG = 4;
        private static final byte DOUBLE = 6;
        private static final byte STRING = 7;
        private static final byte BYTE_ARRAY = 8;
        private static final byte LIST = 12;
        private static final byte MAP = 13;

        /**
         * These are the tags of the data classes; readValue masks the read byte with 0xff, so they
         * come back as 128 to 131 instead of negative byte values.
         */
        private static final int TYPE_REQUST_REL_NAME_RESULT = 128;
        private static final int TYPE_USER_INFO = 129;
        private static final int TYPE_WECHAT_BINDING_INFO = 130;
        private static final int TYPE_REQUEST_ADD_CONTACT_RESULT = 131;

        /** The encoded message, positioned at its end as the engine expects (the position is the size). */
        ByteBuffer encodeMessage(Object message) {
            // The size is unknown until the whole value is written, so the value goes into a
            // growable stream first and is then copied into a buffer of exactly that size; for
            // example, null gives one byte and a buffer at position 1.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            writeValue(stream, message);
            ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
            buffer.put(stream.toByteArray());
            return buffer;
        }

        /** Decodes a message read from its current position; null for a null buffer. */
        Object decodeMessage(ByteBuffer message) {
            if (message == null) {
                return null;
            }
            // The writer emits little-endian numbers while a ByteBuffer starts big-endian, so the
            // order is set before any getInt, getLong, getChar or getDouble.
            message.order(ByteOrder.LITTLE_ENDIAN);
            Object value = readValue(message);
            // A well-formed message is exactly one value; bytes left over, such as two values back
            // to back, make it corrupt.
            if (message.hasRemaining()) {
                throw new IllegalArgumentException("Message corrupted");
            }
            return value;
        }

        void writeValue(ByteArrayOutputStream stream, Object value) {
            // Data classes are tested first and written as their tag followed by their toList. For
            // example, a WechatBindingInfo with true and the nickname ab becomes 130, 12, 2, 1, 7,
            // 2, a, b.
            if (value instanceof RequstRelNameResult) {
                stream.write(TYPE_REQUST_REL_NAME_RESULT);
                writeValue(stream, ((RequstRelNameResult) value).toList());
            } else if (value instanceof UserInfo) {
                stream.write(TYPE_USER_INFO);
                writeValue(stream, ((UserInfo) value).toList());
            } else if (value instanceof WechatBindingInfo) {
                stream.write(TYPE_WECHAT_BINDING_INFO);
                writeValue(stream, ((WechatBindingInfo) value).toList());
            } else if (value instanceof RequestAddContactResult) {
                stream.write(TYPE_REQUEST_ADD_CONTACT_RESULT);
                writeValue(stream, ((RequestAddContactResult) value).toList());
            } else if (value == null) {
                stream.write(NULL);
            } else if (value instanceof Boolean) {
                // A boolean is a tag byte with no payload.
                stream.write((Boolean) value ? TRUE : FALSE);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                stream.write(INT);
                writeInt(stream, ((Number) value).intValue());
            } else if (value instanceof Long) {
                stream.write(LONG);
                writeLong(stream, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                // Float widens to double; padding places the 8 bytes at an offset that is a
                // multiple of 8 from the message start.
                stream.write(DOUBLE);
                writeAlignment(stream, 8);
                writeLong(stream, Double.doubleToLongBits(((Number) value).doubleValue()));
            } else if (value instanceof CharSequence) {
                // The size counts UTF-8 bytes, not characters, so é gives size 2; any CharSequence
                // decodes as a String.
                stream.write(STRING);
                writeBytes(stream, value.toString().getBytes(StandardCharsets.UTF_8));
            } else if (value instanceof byte[]) {
                stream.write(BYTE_ARRAY);
                writeBytes(stream, (byte[]) value);
            } else if (value instanceof List) {
                // Any List can be written, and it always decodes as an ArrayList, which is the
                // type fromList and the host handlers cast to.
                List<?> list = (List<?>) value;
                stream.write(LIST);
                writeSize(stream, list.size());
                for (Object item : list) {
                    writeValue(stream, item);
                }
            } else if (value instanceof Map) {
                // Keys and values alternate in the map's iteration order; decoding builds a
                // HashMap, so that order is not kept.
                Map<?, ?> map = (Map<?, ?>) value;
                stream.write(MAP);
                writeSize(stream, map.size());
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    writeValue(stream, entry.getKey());
                    writeValue(stream, entry.getValue());
                }
            } else {
                // null is handled above, so getClass here always has an object.
                throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
            }
        }

        @SuppressWarnings("unchecked")
        Object readValue(ByteBuffer buffer) {
            // Also reached when a nested value is cut short, e.g. a list whose size promises more
            // items than the buffer holds.
            if (!buffer.hasRemaining()) {
                throw new IllegalArgumentException("Message corrupted");
            }
            int type = buffer.get() & 0xff;
            switch (type) {
                case NULL:
                    return null;
                case TRUE:
                    return true;
                case FALSE:
                    return false;
                case INT:
                    // INT always decodes as Integer, even where the API declares Long, which is
                    // why the handlers pass such arguments through toLong.
                    return buffer.getInt();
                case LONG:
                    return buffer.getLong();
                case DOUBLE:
                    // Skips the same padding that writeAlignment wrote, counting from position 0
                    // of the buffer, so a message must start there for its doubles to line up.
                    readAlignment(buffer, 8);
                    return buffer.getDouble();
                case STRING:
                    return new String(readBytes(buffer), StandardCharsets.UTF_8);
                case BYTE_ARRAY:
                    return readBytes(buffer);
                case LIST: {
                    int size = readSize(buffer);
                    ArrayList<Object> list = new ArrayList<>(size);
                    // Each item is read recursively, so nested lists, maps and data classes work
                    // at any depth.
                    for (int i = 0; i < size; i++) {
                        list.add(readValue(buffer));
                    }
                    return list;
                }
                case MAP: {
                    int size = readSize(buffer);
                    Map<Object, Object> map = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        // A repeated key keeps its last value.
                        map.put(readValue(buffer), readValue(buffer));
                    }
                    return map;
                }
                // A data class tag is followed by its field list; a payload that is not a list
                // fails the cast with ClassCastException.
                case TYPE_REQUST_REL_NAME_RESULT:
                    return RequstRelNameResult.fromList((ArrayList<Object>) readValue(buffer));
                case TYPE_USER_INFO:
                    return UserInfo.fromList((ArrayList<Object>) readValue(buffer));
                case TYPE_WECHAT_BINDING_INFO:
                    return WechatBindingInfo.fromList((ArrayList<Object>) readValue(buffer));
                case TYPE_REQUEST_ADD_CONTACT_RESULT:
                    return RequestAddContactResult.fromList((ArrayList<Object>) readValue(buffer));
                default:
                    throw new IllegalArgumentException("Message corrupted, unknown type " + type);
            }
        }

        private static void writeSize(ByteArrayOutputStream stream, int value) {
            // A size below 254 takes one byte; up to 65535 it is 254 followed by 2 bytes, low byte
            // first; anything larger is 255 followed by 4 bytes. For example, 10 is 0A, 300 is
            // 254, 2C, 01, and 70000 takes 5 bytes.
            if (value < 254) {
                stream.write(value);
            } else if (value <= 0xffff) {
                stream.write(254);
                stream.write(value);
                stream.write(value >>> 8);
            } else {
                stream.write(255);
                writeInt(stream, value);
            }
        }

        private static int readSize(ByteBuffer buffer) {
            // getChar reads the 2-byte form as an unsigned value, so sizes up to 65535 come back
            // without turning negative as getShort would.
            int value = buffer.get() & 0xff;
            if (value < 254) {
                return value;
            } else if (value == 254) {
                return buffer.getChar();
            } else {
                return buffer.getInt();
            }
        }

        private static void writeInt(ByteArrayOutputStream stream, int value) {
            // stream.write keeps the low 8 bits of its argument, so the int goes out lowest byte
            // first: 300 becomes 2C, 01, 00, 00.
            for (int i = 0; i < 4; i++) {
                stream.write(value >>> (8 * i));
            }
        }

        private static void writeLong(ByteArrayOutputStream stream, long value) {
            // Same scheme over 8 bytes; the cast to int keeps the byte that the shift moved down.
            for (int i = 0; i < 8; i++) {
                stream.write((int) (value >>> (8 * i)));
            }
        }

        private static void writeBytes(ByteArrayOutputStream stream, byte[] bytes) {
            writeSize(stream, bytes.length);
            stream.write(bytes, 0, bytes.length);
        }

        private static byte[] readBytes(ByteBuffer buffer) {
            // Throws BufferUnderflowException when fewer bytes remain than the size says.
            byte[] bytes = new byte[readSize(buffer)];
            buffer.get(bytes);
            return bytes;
        }

        private static void writeAlignment(ByteArrayOutputStream stream, int alignment) {
            // Pads with zeros up to the next multiple of alignment. A double right after its tag,
            // at size 1, gets 7 zeros; one that follows a list tag, a size and its own tag, at
            // size 3, gets 5.
            int mod = stream.size() % alignment;
            if (mod != 0) {
                for (int i = 0; i < alignment - mod; i++) {
                    stream.write(0);
                }
            }
        }

        private static void readAlignment(ByteBuffer buffer, int alignment) {
            // Mirrors writeAlignment by jumping over the padding without reading it; at position 3
            // with alignment 8 it moves to 8.
            int mod = buffer.position() % alignment;
            if (mod != 0) {
                buffer.position(buffer.position() + alignment - mod);
            }
        }
    }

    /** Answers one call from Dart: its decoded argument list, and how to send the reply. */
    private interface CallHandler {
        /**
         * Runs inside setUpHostMethod's try, so anything it throws before replying becomes an
         * error reply.
         */
        void handle(ArrayList<Object> args, Reply<Object> reply);
    }

    /**
     * Registers {@code handler} for the channel {@code dev.flutter.pigeon.YXHostApi.<method>}, or removes the
     * channel's handler when {@code api} is null. A reply is the list [result], or for a failure
     * [message, class name, stack trace].
     */
    private static void setUpHostMethod(@NonNull BinaryMessenger binaryMessenger, @NonNull String method,
                                        @Nullable YXHostApi api, @NonNull CallHandler handler) {
        // The method string must match the one the Dart side calls; a renamed method leaves its
        // calls without a handler.
        String channel = "dev.flutter.pigeon.YXHostApi." + method;
        // api is checked here so that the handlers in setup, which call api directly, are never
        // installed with a null api.
        if (api == null) {
            binaryMessenger.setMessageHandler(channel, null);
            return;
        }
        binaryMessenger.setMessageHandler(channel, (message, binaryReply) -> {
            // Every reply, success or error, goes through the same encode, so the Dart side always
            // receives a list.
            Reply<Object> reply = wrapped -> binaryReply.reply(MessageCodec.HOST.encodeMessage(wrapped));
            try {
                Object decoded = MessageCodec.HOST.decodeMessage(message);
                @SuppressWarnings("unchecked")
                ArrayList<Object> args = decoded == null ? new ArrayList<>() : (ArrayList<Object>) decoded;
                handler.handle(args, reply);
            } catch (Throwable exception) {
                reply.reply(wrapError(exception));
            }
        });
    }

    private static ArrayList<Object> wrapResult(Object result) {
        // A success reply is a one-element list, including [null] for methods that return nothing.
        ArrayList<Object> wrapped = new ArrayList<>(1);
        wrapped.add(result);
        return wrapped;
    }

    @NonNull
    private static ArrayList<Object> wrapError(@NonNull Throwable exception) {
        // Three strings: the exception's toString, its simple class name, and its cause together
        // with the full stack trace as details.
        ArrayList<Object> errorList = new ArrayList<>(3);
        errorList.add(exception.toString());
        errorList.add(exception.getClass().getSimpleName());
        errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return errorList;
    }

    /** A Result whose answer is sent as the reply of the call. */
    private static <T> Result<T> resultReplying(Reply<Object> reply) {
        // Each call of success or error sends a reply at once; calling both, or one of them twice,
        // sends more than one reply for the same call.
        return new Result<T>() {
            @Override
            public void success(T result) {
                reply.reply(wrapResult(result));
            }

            @Override
            public void error(Throwable error) {
                reply.reply(wrapError(error));
            }
        };
    }

    private static Long toLong(Object number) {
        // Dart integers arrive as Integer or Long depending on their tag, so both are widened
        // through Number: Integer 7 becomes 7L and null stays null.
        return number == null ? null : ((Number) number).longValue();
    }

    /** What the Dart side calls on the host app. */
    public interface YXHostApi {
        /**
         * Methods with a return value are answered as soon as they return; those taking a Result
         * are answered whenever they call it, possibly later.
         */
        String getAppVersion();

        String getApiProxyAddress();

        void fetchAddressBookList(Result<List<String>> result);

        void getUserInfo(Result<UserInfo> result);

        void launchBindPhonePage();

        void launchDeleteAccountPage();

        void launchRealNameAuthPage(Result<RequstRelNameResult> result);

        void launchLogoutPage();

        void launchActivityLogPage();

        void launchScanBusinessCardPage();

        void launchNoticePage();

        void launchFeedbackPage();

        void launchPrivacyPolicyPage();

        void launchServicePolicyPage();

        /**
         * Boolean and other boxed parameters receive null when Dart sends null.
         */
        void shareWithQRCodePage(String profile, String colorTheme, Boolean isMine);

        void shareWithCardPage(String profile, String colorTheme, Boolean isMine);

        void scanBusinessCardPageValue(Result<String> result);

        void launchScanQRCodePage(String profile, String colorTheme);

        void setDarkMode(Boolean isDarkMode);

        void setFollowSystemDarkMode(Boolean followSystem);

        void setResultData(String data);

        void takePhoto(Result<String> result);

        /**
         * Long parameters come through toLong, so a small Dart integer sent as INT still arrives
         * as a Long.
         */
        void launchCreateNotePage(Long profileId, Boolean canModifyContact, String contact);

        void launchEditNotePage(Long profileId, String guid);

        void logError(String msg);

        void logInfo(String msg);

        void logWarn(String msg);

        void trackEvent(String category, String action, String label, Map<String, String> extra);

        void choosePhotoFromAlbum(Long maxCount, Result<List<String>> result);

        void requestPermission(String permission, Result<Boolean> result);

        void openNote(String noteGuid);

        void openFile(String resourceGuid, String fileName, String fileUrl, String fileType, String fileHash,
                      String fileMime, Long fileSize);

        void shareWithWXACodePage(String name);

        void transitEvent(String eventName, Map<String, String> extra);

        void bindWechat(Result<Boolean> result);

        void unbindWechat(Result<Boolean> result);

        void getWechatBindingInfo(Result<WechatBindingInfo> result);

        /**
         * A null return is sent as [null].
         */
        Boolean getAccountPreferenceBool(String key);

        void setAccountPreferenceBool(String key, Boolean value);

        /**
         * Sets up an instance of {@code YXHostApi} to handle messages through the {@code binaryMessenger};
         * a null {@code api} removes the handlers.
         */
        @SuppressWarnings("unchecked")
        static void setup(@NonNull BinaryMessenger binaryMessenger, @Nullable YXHostApi api) {
            // Calling setup again replaces every channel's handler with the new api; each lambda
            // reads its arguments by position, in the order the Dart side sends them.
            setUpHostMethod(binaryMessenger, "getAppVersion", api,
                    (args, reply) -> reply.reply(wrapResult(api.getAppVersion())));
            setUpHostMethod(binaryMessenger, "getApiProxyAddress", api,
                    (args, reply) -> reply.reply(wrapResult(api.getApiProxyAddress())));
            setUpHostMethod(binaryMessenger, "fetchAddressBookList", api,
                    (args, reply) -> api.fetchAddressBookList(resultReplying(reply)));
            setUpHostMethod(binaryMessenger, "getUserInfo", api,
                    (args, reply) -> api.getUserInfo(resultReplying(reply)));
            setUpHostMethod(binaryMessenger, "launchBindPhonePage", api, (args, reply) -> {
                // Launch methods and other void methods reply [null] right after the call returns;
                // if the call throws, that line is skipped and the catch sends the error reply
                // instead.
                api.launchBindPhonePage();
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "launchDeleteAccountPage", api, (args, reply) -> {
                api.launchDeleteAccountPage();
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "launchRealNameAuthPage", api,
                    (args, reply) -> api.launchRealNameAuthPage(resultReplying(reply)));
            setUpHostMethod(binaryMessenger, "launchLogoutPage", api, (args, reply) -> {
                api.launchLogoutPage();
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "launchActivityLogPage", api, (args, reply) -> {
                api.launchActivityLogPage();
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "launchScanBusinessCardPage", api, (args, reply) -> {
                api.launchScanBusinessCardPage();
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "launchNoticePage", api, (args, reply) -> {
                api.launchNoticePage();
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "launchFeedbackPage", api, (args, reply) -> {
                api.launchFeedbackPage();
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "launchPrivacyPolicyPage", api, (args, reply) -> {
                api.launchPrivacyPolicyPage();
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "launchServicePolicyPage", api, (args, reply) -> {
                api.launchServicePolicyPage();
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "shareWithQRCodePage", api, (args, reply) -> {
                // Positions 0 to 2 are profile, colorTheme and isMine; a shorter list throws
                // IndexOutOfBoundsException and is answered as an error.
                api.shareWithQRCodePage((String) args.get(0), (String) args.get(1), (Boolean) args.get(2));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "shareWithCardPage", api, (args, reply) -> {
                api.shareWithCardPage((String) args.get(0), (String) args.get(1), (Boolean) args.get(2));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "scanBusinessCardPageValue", api,
                    (args, reply) -> api.scanBusinessCardPageValue(resultReplying(reply)));
            setUpHostMethod(binaryMessenger, "launchScanQRCodePage", api, (args, reply) -> {
                api.launchScanQRCodePage((String) args.get(0), (String) args.get(1));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "setDarkMode", api, (args, reply) -> {
                api.setDarkMode((Boolean) args.get(0));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "setFollowSystemDarkMode", api, (args, reply) -> {
                api.setFollowSystemDarkMode((Boolean) args.get(0));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "setResultData", api, (args, reply) -> {
                api.setResultData((String) args.get(0));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "takePhoto", api,
                    (args, reply) -> api.takePhoto(resultReplying(reply)));
            setUpHostMethod(binaryMessenger, "launchCreateNotePage", api, (args, reply) -> {
                // profileId goes through toLong; a null canModifyContact or contact is passed on
                // as null.
                api.launchCreateNotePage(toLong(args.get(0)), (Boolean) args.get(1), (String) args.get(2));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "launchEditNotePage", api, (args, reply) -> {
                api.launchEditNotePage(toLong(args.get(0)), (String) args.get(1));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "logError", api, (args, reply) -> {
                api.logError((String) args.get(0));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "logInfo", api, (args, reply) -> {
                api.logInfo((String) args.get(0));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "logWarn", api, (args, reply) -> {
                api.logWarn((String) args.get(0));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "trackEvent", api, (args, reply) -> {
                // The map cast is unchecked: the decoded HashMap is passed on without any check
                // that its keys and values are Strings.
                api.trackEvent((String) args.get(0), (String) args.get(1), (String) args.get(2),
                        (Map<String, String>) args.get(3));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "choosePhotoFromAlbum", api,
                    (args, reply) -> api.choosePhotoFromAlbum(toLong(args.get(0)), resultReplying(reply)));
            setUpHostMethod(binaryMessenger, "requestPermission", api,
                    (args, reply) -> api.requestPermission((String) args.get(0), resultReplying(reply)));
            setUpHostMethod(binaryMessenger, "openNote", api, (args, reply) -> {
                api.openNote((String) args.get(0));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "openFile", api, (args, reply) -> {
                // Seven positional arguments, the last being the size as a Long.
                api.openFile((String) args.get(0), (String) args.get(1), (String) args.get(2), (String) args.get(3),
                        (String) args.get(4), (String) args.get(5), toLong(args.get(6)));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "shareWithWXACodePage", api, (args, reply) -> {
                api.shareWithWXACodePage((String) args.get(0));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "transitEvent", api, (args, reply) -> {
                api.transitEvent((String) args.get(0), (Map<String, String>) args.get(1));
                reply.reply(wrapResult(null));
            });
            setUpHostMethod(binaryMessenger, "bindWechat", api,
                    (args, reply) -> api.bindWechat(resultReplying(reply)));
            setUpHostMethod(binaryMessenger, "unbindWechat", api,
                    (args, reply) -> api.unbindWechat(resultReplying(reply)));
            setUpHostMethod(binaryMessenger, "getWechatBindingInfo", api,
                    (args, reply) -> api.getWechatBindingInfo(resultReplying(reply)));
            setUpHostMethod(binaryMessenger, "getAccountPreferenceBool", api,
                    (args, reply) -> reply.reply(wrapResult(api.getAccountPreferenceBool((String) args.get(0)))));
            setUpHostMethod(binaryMessenger, "setAccountPreferenceBool", api, (args, reply) -> {
                api.setAccountPreferenceBool((String) args.get(0), (Boolean) args.get(1));
                reply.reply(wrapResult(null));
            });
        }
    }

    /** The answer of a call to the Dart side. */
    public interface Reply<T> {
        /**
         * Callback of an asynchronous answer, used both for host-method replies and for answers
         * from Dart.
         */
        void reply(T reply);
    }

    /** What the host app calls on the Dart side (channel {@code dev.flutter.pigeon.YXFlutterApi.<method>}). */
    public static class YXFlutterApi {
        /**
         * The instance keeps no state besides this messenger, so one instance can serve all calls
         * to Dart.
         */
        private final BinaryMessenger binaryMessenger;

        public YXFlutterApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /** Sends the arguments to the Dart method and hands its decoded return value (null when none) to callback. */
        private void send(String method, List<Object> args, Reply<Object> callback) {
            // The args list is encoded as one LIST value; the reply callback may run later, once
            // Dart answers.
            binaryMessenger.send("dev.flutter.pigeon.YXFlutterApi." + method, MessageCodec.FLUTTER.encodeMessage(args),
                    reply -> {
                        // For example, a reply at position 5 with limit 5 is moved back to 0; a
                        // buffer already at 0, or one with bytes left, is read as it is, and a
                        // null reply, sent when no Dart handler answered, decodes to null.
                        if (reply != null && reply.position() > 0 && reply.position() == reply.limit()) {
                            // a buffer written by encodeMessage: read it from the start
                            reply.rewind();
                        }
                        callback.reply(MessageCodec.FLUTTER.decodeMessage(reply));
                    });
        }

        public void handleEvent(String eventNameArg, Map<String, String> extraArg, Reply<Void> callback) {
            List<Object> args = new ArrayList<>(2);
            args.add(eventNameArg);
            args.add(extraArg);
            // The reply's content is ignored: callback gets null whether Dart answered, failed or
            // had no handler.
            send("handleEvent", args, channelReply -> callback.reply(null));
        }

        public void requestAddContact(String contactArg, Long addTypeArg, Reply<RequestAddContactResult> callback) {
            List<Object> args = new ArrayList<>(2);
            args.add(contactArg);
            args.add(addTypeArg);
            send("requestAddContact", args, channelReply -> {
                // the Dart side answers [result]
                Object result = channelReply instanceof List && ((List<?>) channelReply).size() == 1
                        ? ((List<?>) channelReply).get(0) : channelReply;
                // Anything that is not a RequestAddContactResult, such as an error list or null,
                // gives an empty result whose contact is null.
                callback.reply(result instanceof RequestAddContactResult
                        ? (RequestAddContactResult) result : new RequestAddContactResult());
            });
        }

        public void realNameAuthentication(Integer userIdArg, Reply<Void> callback) {
            List<Object> args = new ArrayList<>(1);
            // Widened to long so that it is written as LONG, tag 4 with 8 bytes, rather than INT;
            // null stays null.
            args.add(userIdArg == null ? null : userIdArg.longValue());
            send("realNameAuthentication", args, channelReply -> callback.reply(null));
        }

        public void updateUserMobile(String mobileArg, Reply<Void> callback) {
            List<Object> args = new ArrayList<>(1);
            args.add(mobileArg);
            // As in handleEvent, the reply only signals completion.
            send("updateUserMobile", args, channelReply -> callback.reply(null));
        }
    }
}

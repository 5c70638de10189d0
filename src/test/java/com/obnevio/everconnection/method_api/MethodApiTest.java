/*
 * Drives the MethodApi channel classes without a Flutter engine: a fake BinaryMessenger stores the
 * handlers that setup registers and replays Dart-side calls through them with the same codecs. A
 * proxy YXHostApi records each call and answers before returning, either by return value or
 * through its Result callback, so every reply is ready when the handler returns. The Flutter-side
 * API is checked by the message it sends, and a round trip checks the codec on mixed values.
 */
package com.obnevio.everconnection.method_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.BinaryMessenger;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MethodApiTest {

    /** Keeps the handlers and the last sent message, as an engine would. */
    static class FakeMessenger implements BinaryMessenger {
        /**
         * Keyed by the full channel name; setup with a null api must leave this map empty.
         */
        final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
        String sentChannel;
        ByteBuffer sentMessage;

        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            sentChannel = channel;
            sentMessage = message;
            // Answers every outgoing call at once with a null reply, as if no Dart handler were
            // present.
            if (callback != null) {
                callback.reply(null);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        /** Calls a host method as Dart would and returns the decoded reply. */
        Object call(String method, List<Object> args) {
            // encodeMessage leaves the position after the written bytes, so flip() rewinds the
            // buffer before the handler reads it; the reply buffer is flipped the same way.
            ByteBuffer message = MethodApi.MessageCodec.HOST.encodeMessage(args);
            message.flip();
            Object[] reply = new Object[1];
            // reply[0] is read after onMessage returns, so this works only while the host method
            // replies before returning, as every proxied method here does.
            handlers.get("dev.flutter.pigeon.YXHostApi." + method).onMessage(message, buffer -> {
                buffer.flip();
                reply[0] = MethodApi.MessageCodec.HOST.decodeMessage(buffer);
            });
            return reply[0];
        }
    }

    @SuppressWarnings("unchecked")
    private static MethodApi.YXHostApi hostApi(List<String> calls) {
        return (MethodApi.YXHostApi) Proxy.newProxyInstance(MethodApi.class.getClassLoader(),
                new Class<?>[]{MethodApi.YXHostApi.class}, (proxy, method, args) -> {
                    // Records the method name and its arguments minus a trailing Result callback.
                    // A Proxy gets null args for a no-argument method, so getAppVersion is logged
                    // bare, while getUserInfo, whose only argument is its Result, is logged as
                    // getUserInfo[].
                    calls.add(method.getName() + (args == null ? "" : Arrays.asList(args).subList(0,
                            args[args.length - 1] instanceof MethodApi.Result ? args.length - 1 : args.length)));
                    switch (method.getName()) {
                        case "getAppVersion":
                            return "1.2.3";
                        case "getUserInfo":
                            MethodApi.UserInfo info = new MethodApi.UserInfo();
                            info.setNickname("名字");
                            info.setMobile("13800000000");
                            ((MethodApi.Result<MethodApi.UserInfo>) args[0]).success(info);
                            return null;
                        case "requestPermission":
                            ((MethodApi.Result<Boolean>) args[1]).error(new IllegalStateException("denied"));
                            return null;
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void hostMethodsAnswerDartCallsThroughTheMessenger() {
        FakeMessenger messenger = new FakeMessenger();
        List<String> calls = new ArrayList<>();
        MethodApi.YXHostApi.setup(messenger, hostApi(calls));

        // A value returned directly comes back wrapped in a one-element list.
        assertEquals(List.of("1.2.3"), messenger.call("getAppVersion", new ArrayList<>()));

        List<?> userInfoReply = (List<?>) messenger.call("getUserInfo", new ArrayList<>());
        MethodApi.UserInfo info = (MethodApi.UserInfo) userInfoReply.get(0);
        assertEquals("名字", info.getNickname());
        assertNull(info.getAvatar());
        assertEquals("13800000000", info.getMobile());

        Map<String, String> extra = new HashMap<>();
        extra.put("k", "v");
        messenger.call("launchCreateNotePage", Arrays.asList(7, true, "c"));
        messenger.call("trackEvent", Arrays.asList("cat", "act", "lab", extra));
        assertEquals(List.of("getAppVersion", "getUserInfo[]", "launchCreateNotePage[7, true, c]",
                "trackEvent[cat, act, lab, {k=v}]"), calls);

        // An error reply is a three-element list: the first element holds the exception's message
        // and the second its simple class name.
        List<?> errorReply = (List<?>) messenger.call("requestPermission", List.of("camera"));
        assertEquals(3, errorReply.size());
        assertTrue(((String) errorReply.get(0)).contains("denied"));
        assertEquals("IllegalStateException", errorReply.get(1));

        MethodApi.YXHostApi.setup(messenger, null);
        assertTrue(messenger.handlers.isEmpty());
    }

    @Test
    public void flutterApiSendsItsArgumentsOnTheMethodChannel() {
        FakeMessenger messenger = new FakeMessenger();
        Object[] answered = new Object[1];
        new MethodApi.YXFlutterApi(messenger).requestAddContact("张三", 2L, result -> answered[0] = result);

        // The arguments are sent as one list in call order, on a channel named after the API and
        // the method.
        assertEquals("dev.flutter.pigeon.YXFlutterApi.requestAddContact", messenger.sentChannel);
        messenger.sentMessage.flip();
        assertEquals(Arrays.asList("张三", 2L), MethodApi.MessageCodec.FLUTTER.decodeMessage(messenger.sentMessage));
        // no Dart side: an empty result
        assertNull(((MethodApi.RequestAddContactResult) answered[0]).getContact());
    }

    @Test
    public void codecKeepsValuesOfEveryKind() {
        Map<Object, Object> map = new HashMap<>();
        map.put("d", 1.5);
        // 1L << 40 does not fit an int, so it must come back as a Long for the maps to compare
        // equal; -3 must likewise come back as an Integer.
        map.put("long", 1L << 40);
        StringBuilder longText = new StringBuilder();
        // 300 characters is a length greater than one byte can hold.
        for (int i = 0; i < 300; i++) {
            longText.append('x');
        }
        List<Object> value = Arrays.asList(null, false, -3, map, longText.toString(), new ArrayList<>());
        ByteBuffer encoded = MethodApi.MessageCodec.HOST.encodeMessage(value);
        encoded.flip();
        assertEquals(value, MethodApi.MessageCodec.HOST.decodeMessage(encoded));
    }
}

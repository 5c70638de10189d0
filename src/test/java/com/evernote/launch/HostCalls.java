/*
 * Sends one host-API call as the Dart side would and prints what comes back. run parses a command
 * line against the matching method of MethodApi.YXHostApi and converts each word with parse. It
 * then takes the engine of the topmost Flutter screen from Screens via findBinding and encodes the
 * arguments with the API's own codec. It delivers the message on the method's channel and lets the
 * main looper and Screens.follow run. The reply callback decodes the answer and hands it to
 * printReply, which uses show to render result objects. codec and invoke reach the package-private
 * codec by reflection.
 */
package com.evernote.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obnevio.everconnection.flutter.FlutterEngineBinding;
import com.obnevio.everconnection.flutter.YXFlutterActivity;
import com.obnevio.everconnection.flutter.YXFlutterFragment;
import com.obnevio.everconnection.method_api.MethodApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Dart's part: sends one host-API call on the engine of the Flutter screen nearest the top of the stack (the
 * main screen unless a Flutter page was opened over it), as the Dart side's generated code does: on the channel
 * {@code dev.flutter.pigeon.YXHostApi.<method>}, the argument list (nothing for a method without arguments) written
 * with {@link MethodApi}'s codec. Prints the reply ([result], or [code, message, details] for an error), then follows
 * and prints the screens and dialogs that the call opens. An answer that comes later is printed when it comes.
 * <p>
 * A call is {@code <method> <arg> <arg> ...}, separated by spaces, one word per parameter of the
 * {@code MethodApi.YXHostApi} method, converted to its type: a String as written ({@code null} for null), a Boolean
 * {@code true}/{@code false}, a Long a whole number, a Map {@code {key:value,key:value}}. Missing arguments are null.
 */
public final class HostCalls {

    /**
     * The method name is appended to this prefix, so the call "open 1" goes out on this prefix
     * followed by "open".
     */
    private static final String CHANNEL = "dev.flutter.pigeon.YXHostApi.";

    /**
     * Only static entry points; the class is never instantiated.
     */
    private HostCalls() {
    }

    /**
     * Parses one call line, checks it against the host API and sends it. Nothing is sent when the
     * method is unknown, when there are more words than value parameters, or when no Flutter
     * screen is open; each of these cases prints a line and returns.
     */
    public static void run(Screens screens, String call) throws Exception {
        // Splitting on runs of whitespace after trimming: "  open  a b " gives [open, a, b]; an
        // empty line gives one empty word, which matches no method.
        String[] words = call.trim().split("\\s+");
        String method = words[0];
        Method api = null;
        // Overloads are not told apart: the last method of that name in getMethods order is the
        // one used.
        for (Method m : MethodApi.YXHostApi.class.getMethods()) {
            if (m.getName().equals(method)) {
                api = m;
            }
        }
        if (api == null) {
            System.out.println("== No host method " + method);
            return;
        }
        List<Object> args = new ArrayList<>();
        Class<?>[] types = api.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            // Result parameters are the asynchronous reply callbacks, not values Dart sends, so
            // they take no word; word i+1 is read for parameter i, which lines the words up with
            // the value parameters that come before any Result.
            if (types[i] != MethodApi.Result.class) {
                // Parameters beyond the words given stay null: "m x" for a two-argument method
                // sends [x, null].
                args.add(i + 1 < words.length ? parse(words[i + 1], types[i]) : null);
            }
        }
        // Extra words are refused rather than dropped: for a one-argument method, "m a b" prints
        // that m takes 1 argument(s).
        if (words.length - 1 > args.size()) {
            System.out.println("== " + method + " takes " + args.size() + " argument(s)");
            return;
        }
        FlutterEngineBinding binding = findBinding(screens);
        if (binding == null) {
            System.out.println("== No Flutter screen is open: no Dart to make the call");
            return;
        }
        Object codec = codec();
        // A null message, not an encoded empty list, stands for a call with no arguments.
        ByteBuffer message = args.isEmpty() ? null : (ByteBuffer) invoke(codec, "encodeMessage", args);
        // One-element array so the reply lambda can record that it ran; the reply may come inside
        // handleMessageFromDart, during the idle below, or later.
        boolean[] replied = {false};
        binding.getEngine().getDartExecutor().handleMessageFromDart(CHANNEL + method, message, reply -> {
            replied[0] = true;
            // A null reply buffer reaches printReply as null, which reports it as an empty reply.
            printReply(method, reply == null ? null : invoke(codec, "decodeMessage", reply));
        });
        // Idling the main looper lets a handler that answers through posted work reply before the
        // check below.
        shadowOf(Looper.getMainLooper()).idle();
        screens.follow();
        // No reply yet is not an error: the callback stays with the engine and prints whenever the
        // handler answers.
        if (!replied[0]) {
            System.out.println("== No reply yet to " + method);
        }
    }

    /** The engine binding of the Flutter activity or fragment nearest the top. */
    private static FlutterEngineBinding findBinding(Screens screens) {
        // activities() lists the stack top first, so the first Flutter activity, or first activity
        // holding a Flutter fragment, is the one nearest the top; within one activity, fragments
        // are checked in the fragment manager's order.
        for (Activity activity : screens.activities()) {
            if (activity instanceof YXFlutterActivity) {
                System.out.println("== Dart on " + activity.getClass().getName() + " route "
                        + activity.getIntent().getStringExtra("route").split("\\?")[0]);
                return ((YXFlutterActivity) activity).getEngineBinding();
            }
            if (activity instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof YXFlutterFragment) {
                        System.out.println("== Dart on " + activity.getClass().getName() + " route "
                                + ((YXFlutterFragment) fragment).getInitialRoute().split("\\?")[0]);
                        return ((YXFlutterFragment) fragment).getEngineBinding();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Converts one word to its parameter type; any type other than Boolean, Long and Map gets the
     * word itself as a String, and the literal null gives null for every type.
     */
    private static Object parse(String word, Class<?> type) {
        if (word.equals("null")) {
            return null;
        }
        if (type == Boolean.class) {
            // parseBoolean gives true only for "true" in any letter case, so "yes" becomes false.
            return Boolean.parseBoolean(word);
        }
        if (type == Long.class) {
            // Dart writes an int that fits 32 bits as such
            long value = Long.parseLong(word);
            // For example, 5 becomes Integer 5 while 5000000000 stays a Long, so the codec writes
            // each as a 32-bit or 64-bit int as Dart would.
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        if (type == Map.class) {
            // Insertion order is kept, so the encoded entries follow the order written.
            Map<String, String> map = new LinkedHashMap<>();
            // The first and last characters are dropped as the braces without checking them; "{}"
            // gives an empty map.
            String body = word.substring(1, word.length() - 1);
            for (String pair : body.isEmpty() ? new String[0] : body.split(",")) {
                // Splitting at the first colon only keeps later colons in the value: "{a:b:c}"
                // maps a to "b:c", and a pair with no colon maps to an empty string. Values stay
                // strings, and a comma always separates pairs.
                String[] kv = pair.split(":", 2);
                map.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            return map;
        }
        return word;
    }

    /** [result] or [code, message, details], as the Dart side reads a reply. */
    private static void printReply(String method, Object reply) {
        // A decoded value that is not a list (null when the reply buffer was null) means nothing
        // answered on the channel.
        if (!(reply instanceof List)) {
            System.out.println("== Empty reply to " + method + " (no handler on its channel)");
            return;
        }
        List<?> list = (List<?>) reply;
        // A one-element list is a result; a longer one is read as an error envelope of code,
        // message and details.
        if (list.size() > 1) {
            String details = String.valueOf(list.get(2));
            // Only the first two lines of the details are printed, the second with its indentation
            // trimmed.
            String[] lines = details.split("\n");
            System.out.println("== Error reply to " + method + ": code=" + list.get(0) + " message=" + list.get(1)
                    + " details=" + lines[0] + (lines.length > 1 ? " " + lines[1].trim() : ""));
        } else {
            // An empty list is shown as null.
            System.out.println("== Reply to " + method + ": " + show(list.isEmpty() ? null : list.get(0)));
        }
    }

    /**
     * Renders a decoded value: strings quoted, null, booleans, numbers and lists via
     * String.valueOf (list elements are not quoted). Any other object is written as
     * SimpleName{field=value, ...}, with each field rendered by this same method.
     */
    private static String show(Object value) throws RuntimeException {
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof List) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder(value.getClass().getSimpleName()).append('{');
        // getDeclaredFields also returns static fields, and they are printed the same way.
        for (Field field : value.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            try {
                // The separator is left out right after the opening brace, so the first field has
                // no leading comma.
                sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ", ").append(field.getName()).append('=')
                        .append(show(field.get(value)));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return sb.append('}').toString();
    }

    /** MethodApi's codec of the host API (package-private there). */
    private static Object codec() throws ReflectiveOperationException {
        // Reads the static HOST field of the nested class MethodApi$MessageCodec; it is fetched
        // again on every call.
        Field host = Class.forName(MethodApi.class.getName() + "$MessageCodec").getDeclaredField("HOST");
        // Needed because the field is not public.
        host.setAccessible(true);
        return host.get(null);
    }

    /**
     * Calls the first declared method of that name on the codec's own class with one argument;
     * inherited methods are not searched and overloads are not told apart. Reflective failures
     * come back unchecked, so the reply lambda can call this without a throws clause.
     */
    private static Object invoke(Object codec, String name, Object arg) {
        try {
            for (Method m : codec.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m.invoke(codec, arg);
                }
            }
            // Thrown inside the try so it is wrapped like the other reflective failures.
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

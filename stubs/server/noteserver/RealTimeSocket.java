/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * The real-time socket (a WebSocket at the user's userWebSocketUrl) that tells a connected
 * client of its account's new work-chat events.
 */
package noteserver;

import com.evernote.edam.messagestore.MessageSyncChunk;
import com.evernote.edam.utility.MessageNotification;
import com.evernote.edam.utility.RealTimeAuthenticationResult;
import com.evernote.edam.utility.RealTimeNotification;
import com.evernote.edam.utility.RealTimeRequest;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * At /shard/s1/realtime (wss://): the WebSocket handshake (RFC 6455), then binary frames of Thrift
 * binary structs. The client sends RealTimeRequest{realTimeAuthentication{authenticationToken}};
 * the answer is RealTimeNotification{authenticationResult{pingFrequency, userMaxMessageEventId}}
 * (an unknown token closes the socket). After that, each new work-chat event of the account comes
 * as RealTimeNotification{messageNotification{syncChunk (the events after previousEventId),
 * previousEventId}}. Pings are answered with pongs.
 */
public final class RealTimeSocket implements NoteServer.Upgrade, MessageStoreService.Listener {
    public static final String PATH = "/shard/" + Store.SHARD + "/realtime";
    public static final short PING_SECONDS = 60;
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final Store store;
    private final MessageStoreService messages;
    /** The open sockets of each account (their output streams). */
    private final Map<Integer, List<OutputStream>> sockets = new ConcurrentHashMap<>();

    private RealTimeSocket(Store store, MessageStoreService messages) {
        this.store = store;
        this.messages = messages;
    }

    public static void register(NoteServer server, MessageStoreService messages) {
        RealTimeSocket socket = new RealTimeSocket(server.store, messages);
        server.upgrades.put(PATH, socket);
        messages.listeners.add(socket);
    }

    @Override
    public void serve(String head, InputStream in, OutputStream out) throws IOException {
        String key = null;
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase(Locale.ROOT).startsWith("sec-websocket-key:")) {
                key = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (key == null) {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return;
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept(key) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        System.out.println("[noteserver] GET " + PATH + " -> 101");
        Store.Account account = null;
        DataInputStream frames = new DataInputStream(in);
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int first = frames.readUnsignedByte();
                int second = frames.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) {
                    length = frames.readUnsignedShort();
                } else if (length == 127) {
                    length = frames.readLong();
                }
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) {
                    frames.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                frames.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                // Text frames (opcode 1) are dropped here without a reply, although RFC 6455 lets
                // a client send them; only binary and continuation frames are collected into a
                // request.
                int opcode = first & 0x0f;
                if (opcode == 8) {
                    write(out, 8, payload);
                    return;
                } else if (opcode == 9) {
                    write(out, 10, payload);
                } else if (opcode == 0 || opcode == 2) {
                    message.write(payload);
                    if ((first & 0x80) != 0) {
                        account = request(account, message.toByteArray(), out);
                        message.reset();
                    }
                }
            }
        } catch (IOException | TException e) {
            // the socket closed, or the client sent what is no request
        } finally {
            if (account != null) {
                sockets.getOrDefault(account.id, new ArrayList<>()).remove(out);
                System.out.println("[noteserver] " + PATH + " closed [" + account + "]");
            }
        }
    }

    /** Answers a request; gives the account the socket is for. */
    private Store.Account request(Store.Account account, byte[] bytes, OutputStream out) throws TException, IOException {
        RealTimeRequest request = new RealTimeRequest();
        request.read(new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(bytes), null)));
        if (!request.isSetRealTimeAuthentication()) {
            return account;
        }
        Store.Account authenticated = store.byToken(request.getRealTimeAuthentication().getAuthenticationToken());
        System.out.println("[noteserver] " + PATH + " realTimeAuthentication" + (authenticated == null ? " -> INVALID_AUTH" : " [" + authenticated + "]"));
        if (authenticated == null) {
            write(out, 8, new byte[]{0x03, (byte) 0xf0});
            throw new IOException("unknown token");
        }
        RealTimeAuthenticationResult result = new RealTimeAuthenticationResult();
        result.setPingFrequency(PING_SECONDS);
        result.setUserMaxMessageEventId(authenticated.messageEventId);
        RealTimeNotification notification = new RealTimeNotification();
        notification.setAuthenticationResult(result);
        write(out, 2, bytes(notification));
        sockets.computeIfAbsent(authenticated.id, id -> new CopyOnWriteArrayList<>()).add(out);
        return authenticated;
    }

    @Override
    public void changed(Store.Account account, long previousEventId) {
        List<OutputStream> open = sockets.get(account.id);
        if (open == null || open.isEmpty()) {
            return;
        }
        MessageSyncChunk chunk = messages.chunk(account, previousEventId, Integer.MAX_VALUE);
        MessageNotification message = new MessageNotification();
        message.setSyncChunk(chunk);
        message.setPreviousEventId(previousEventId);
        RealTimeNotification notification = new RealTimeNotification();
        notification.setMessageNotification(message);
        for (OutputStream out : open) {
            try {
                write(out, 2, bytes(notification));
                System.out.println("[noteserver] " + PATH + " messageNotification " + previousEventId + ".."
                        + chunk.getChunkMaxEventId() + " [" + account + "]");
            } catch (IOException | TException e) {
                open.remove(out);
            }
        }
    }

    private static byte[] bytes(RealTimeNotification notification) throws TException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        notification.write(new TBinaryProtocol(new TIOStreamTransport(null, bytes)));
        return bytes.toByteArray();
    }

    /** One unmasked frame, as a server sends it. */
    private static void write(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else if (payload.length < 65536) {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        } else {
            frame.write(127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                frame.write((int) ((long) payload.length >> shift));
            }
        }
        frame.write(payload);
        synchronized (out) {
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static String accept(String key) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + ACCEPT_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

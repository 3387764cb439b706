/*
 * Checks the request layer on its own. LoginProtocol is sent to a local HttpServer that records
 * the posted form and the sign header, and then to a port that refuses the connection. A wrong
 * sign key is sent to BusinessServer, and the Encrypt helpers are checked against known values.
 * Answer collects whichever callback fires and notes the looper it ran on, and each test polls its
 * done flag with await.
 */
package com.quabevia.hula;

import android.os.Looper;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.app.SystemConfApp;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.LoginProtocol;
import com.quabevia.hula.protocol.RegCodeProtocol;
import com.quabevia.hula.protocol.pojo.BasePojo;
import com.quabevia.hula.protocol.pojo.LoginPojo;
import com.quabevia.hula.util.Encrypt;
import com.quabevia.stubs.server.BusinessServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProtocolTest extends AppTestBase {

    /** What a callback was given, and whether it ran on the main looper. */
    private static class Answer<T> implements IProviderCallback<T> {
        /**
         * Volatile because the callback may run on a different thread from the polling await; the
         * other fields are written before done, so they are visible once done reads true.
         */
        volatile boolean done;
        T pojo;
        int failed;
        boolean onMain;

        @Override
        public void onSuccess(T obj) {
            pojo = obj;
            finish();
        }

        @Override
        public void onFailed(int errCode, String errMsg, Object userData) {
            failed = errCode;
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

        private void finish() {
            // Recorded for every outcome, so tests can require that callbacks land on the main
            // looper.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the number non-negative, and %032x pads with leading zeros, so the result
        // is always 32 hex digits even when the digest starts with a zero byte.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void loginProtocolPostsSignedFormAndAnswersOnMainLooper() throws Exception {
        // A concurrent map and a one-slot array, because the handler runs on the server's thread
        // and a lambda can capture only effectively final locals.
        Map<String, String> form = new ConcurrentHashMap<>();
        String[] sign = new String[1];
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // The limit of 2 keeps a value that contains '=' whole.
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            sign[0] = ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("sign");
            byte[] reply = "{\"code\":0,\"msg\":\"ok\",\"phone\":\"13800000001\",\"uid\":\"10001\",\"vcode\":\"n\"}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            // Points the app at the local server, so the protocol's request reaches this handler.
            SystemConfApp.saveHttpUrl(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            Answer<LoginPojo> answer = new Answer<>();
            new LoginProtocol(PHONE, UID, PWD, "", answer).send();
            await(() -> answer.done);

            assertEquals(UID, form.get("uid"));
            // The password is sent as its MD5 hex, not as plain text.
            assertEquals(md5(PWD), form.get("pwd"));
            List<String> pairs = new ArrayList<>();
            form.forEach((k, v) -> pairs.add(k + "=" + v));
            pairs.sort(String::compareTo);
            // The expected sign is the MD5 of every k=v pair, sorted and joined without
            // separators, followed by the sign key; for example, uid=1 and pwd=a give pwd=auid=1
            // followed by the key.
            String plain = String.join("", pairs) + SystemConfApp.getSignKey(app);
            assertEquals("/user_login " + md5(plain), sign[0]);
            assertEquals(0, answer.pojo.code);
            assertEquals(PHONE, answer.pojo.phone);
            assertTrue(answer.onMain);
        } finally {
            server.stop(0);
        }

        int closed;
        // Opening and then closing a socket on port 0 yields a port that nothing listens on, so
        // the next request is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        SystemConfApp.saveHttpUrl(app, "http://127.0.0.1:" + closed + "/");
        Answer<LoginPojo> refused = new Answer<>();
        new LoginProtocol(PHONE, UID, PWD, "", refused).send();
        await(() -> refused.done);
        // A refused connection reaches onFailed with code -6, still on the main looper.
        assertEquals(-6, refused.failed);
        assertTrue(refused.onMain);
    }

    @Test
    public void wrongSignIsRefusedWithServerMsg() {
        // With a key the server does not share, the server answers with a nonzero code and its own
        // msg, and onSuccess still receives that pojo.
        SystemConfApp.saveSignKey(app, "wrong-key");
        Answer<BasePojo> answer = new Answer<>();
        new RegCodeProtocol(PHONE, answer).send();
        await(() -> answer.done);
        assertNotEquals(0, answer.pojo.code);
        assertEquals("签名错误", answer.pojo.msg);
        // No code was stored for the phone, so the refused request had no effect on the server.
        assertNull(BusinessServer.lastCode(PHONE));
    }

    @Test
    public void encryptRoundTripsAndStoredPasswordReadsBack() {
        // The MD5 of "abc" is a standard test vector.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Encrypt.getMD5Str("abc"));
        // the stand-in server encrypts with this class too, so RC4 is held to a published vector
        assertEquals("bbf316e8d940af0ad3", Encrypt.rc4toHex("Plaintext", "Key"));
        // Covers non-ASCII text in both the plaintext and the key, and the empty string, whose hex
        // is empty and still matches the pattern.
        for (String s : new String[] {"密码abc123", ""}) {
            String hex = Encrypt.rc4toHex(s, "密钥key");
            assertTrue(hex.matches("[0-9a-f]*"));
            assertEquals(s, Encrypt.decry_RC4(hex, "密钥key"));
        }
        // Non-ASCII characters survive storing and reading back through UserConfApp.
        UserConfApp.savePwd(app, "新密码x9");
        assertEquals("新密码x9", UserConfApp.getPwd(app));
    }
}

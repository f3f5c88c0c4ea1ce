package cn.dallevan.ftimpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.dallevan.SdkRun;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteObject;
import cn.dallevan.ftimpl.protocol.FtRequest;
import cn.dallevan.ftimpl.protocol.host.HostProvider;
import cn.dallevan.log.model.LogStructure;
import cn.dallevan.log.upload.LogUploadProtocol;
import cn.dallevan.log.upload.LogUploadResponse;
import cn.dallevan.stub.server.FtServerStub;

import static cn.dallevan.SdkRun.server;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The request encryption against the stand-in server, after a real init applied the keys.
 */
@RunWith(RobolectricTestRunner.class)
public class WireRulesTest {

    private static final String LOG = "log.collect.sdklog";

    @Before
    public void init() throws Exception {
        // Each test runs a real init first so the keys are applied before any request.
        SdkRun.init(SdkRun.activity()).close();
    }

    @After
    public void answerAgain() {
        server.setUpdate(0, null, null, false);
        // answer() points requests at files/, so the base URL is put back for the next test.
        pointAt(server.baseUrl());
    }

    private static void pointAt(final String host) {
        FtRequest.setHostProvider(new HostProvider() {
            @Override
            public String getHost(String key) {
                return host;
            }
        });
    }

    private static LogUploadProtocol logRequest(String logValue) {
        LogStructure logs = new LogStructure();
        logs.logValue = logValue;
        logs.contentType = 2;
        LogUploadProtocol request = new LogUploadProtocol();
        request.init(new SDKParams().put("dataStructure", logs));
        return request;
    }

    private static LogUploadResponse fetch(String name, LogUploadProtocol request) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<LogUploadResponse> result = new AtomicReference<LogUploadResponse>();
        new RemoteObject<LogUploadResponse>(name, request, LogUploadResponse.class)
                .fetchAsync(new RemoteObject.GetCallback<LogUploadResponse>() {
                    @Override
                    public void done(LogUploadResponse obj) {
                        result.set(obj);
                        done.countDown();
                    }
                });
        // Waits at most 20 s for the callback, which comes from another thread.
        assertTrue("no answer reached the callback", done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void bodyOver4096BytesGoesGzippedAndBothSidesDecodeIt() throws Exception {
        StringBuilder lines = new StringBuilder();
        // Each line is at least 30 bytes, so 200 lines give over 6000 bytes, above the 4096
        // threshold.
        for (int i = 0; i < 200; i++) {
            lines.append("wire`line ").append(i).append(" of a big upload`").append(i * 31).append('\n');
        }
        String logValue = lines.toString();
        LogUploadProtocol request = logRequest(logValue);

        LogUploadResponse response = fetch(LOG, request);

        // df=gz_ra in the URL marks a gzipped body.
        assertTrue(request.getURL(LOG), request.getURL(LOG).contains("df=gz_ra"));
        assertTrue(response.composeMsg(), response.success());
        boolean received = false;
        for (FtServerStub.Exchange e : server.exchanges(LOG)) {
            // Compared with the value the server decoded, which shows the server read the body.
            received |= logValue.equals(e.request.getAsJsonObject("data").get("logValue").getAsString());
        }
        assertTrue("the server did not decode the upload", received);
    }

    /**
     * The stand-in's update file URL serves the given bytes as they are: the answer to a request
     * built beforehand, so its key and iv are known.
     */
    private static LogUploadResponse answer(int c, boolean requestKey) throws Exception {
        LogUploadProtocol request = logRequest("wire`small\n");
        // The body is built first so the encrypt spec holds this request's key and iv.
        request.getBody();
        byte[] key = request.getEncryptSpec().getKey();
        if (!requestKey) {
            // A fresh random 16-byte key differs from the request's, so the answer cannot be
            // decrypted with the request key.
            key = new byte[16];
            new SecureRandom().nextBytes(key);
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(request.getEncryptSpec().getIv()));
        byte[] ok = "{\"state\":{\"code\":2000000,\"msg\":\"ok\"},\"data\":{}}".getBytes(StandardCharsets.UTF_8);
        // The envelope has a "c" field and, as "d", the Base64 of the AES/CBC ciphertext under the
        // request's iv.
        String envelope = "{\"c\":" + c + ",\"d\":\"" + Base64.getEncoder().encodeToString(aes.doFinal(ok)) + "\"}";
        // The bytes are served as the update file, and fetch's name "update.apk" plus the host
        // ".../files/" reaches that URL.
        server.setUpdate(2, envelope.getBytes(StandardCharsets.UTF_8), "", false);
        pointAt(server.baseUrl() + "files/");
        return fetch("update.apk", request);
    }

    @Test
    public void answerWithCOtherThanOneIsAFailedResponse() throws Exception {
        assertTrue(answer(1, true).success());
        // Same valid payload; only c differs, and 0 must fail.
        assertFalse(answer(0, true).success());
    }

    @Test
    public void answerNotEncryptedWithTheRequestKeyIsAFailedResponse() throws Exception {
        assertFalse(answer(1, false).success());
    }

    @Test
    public void bodyThatIsNoEnvelopeIsAFailedResponse() throws Exception {
        LogUploadProtocol request = logRequest("wire`small\n");
        request.getBody();
        // An HTML page and the JSON literal null must both parse to a failed response, not throw.
        for (String body : new String[]{"<html>busy</html>", "null"}) {
            LogUploadResponse response = new LogUploadResponse();
            response.parseBody(body.getBytes(StandardCharsets.UTF_8), request.getEncryptSpec());
            assertFalse(body, response.success());
        }
    }
}

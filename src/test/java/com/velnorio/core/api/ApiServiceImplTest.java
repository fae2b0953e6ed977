/*
 * Calls ApiServiceImpl directly and checks what reaches the callback. A portal refusal keeps its
 * code and message, while a non-JSON reply and a refused connection map to REPLY_UNREADABLE and
 * REQUEST_FAILED. Form values with reserved characters still arrive intact. Answer flattens each
 * callback into one string, and await pumps the main looper until that string is set.
 */
package com.velnorio.core.api;

import static com.velnorio.cloudwarm.TestPortal.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.TestPortal;

import java.net.ServerSocket;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceImplTest {

    /**
     * Keeps what the callback got, and checks that it got it on the main thread.
     */
    private static class Answer<T> implements ApiCallback<T> {
        String got;

        @Override
        public void onError(int errorCode, String errorMsg, boolean isServerError) {
            // Each callback must run on the main thread; this fails if the service calls back on
            // its worker thread.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            // The string holds the code, the server flag and the message, for example "1 true
            // Invalid token".
            got = errorCode + " " + isServerError + " " + errorMsg;
        }

        @Override
        public void onSuccess(T result) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            got = "ok " + result;
        }
    }

    private static <T> String await(Answer<T> answer) throws InterruptedException {
        waitUntil(() -> answer.got != null);
        return answer.got;
    }

    @Test
    public void deliversRefusalsAndFailures() throws Exception {
        PortalStub portal = TestPortal.start();
        try {
            ApiService api = new ApiServiceImpl();
            // The stub never issued this token, so the bind is refused with code 1, and the
            // callback marks it as a server error.
            ApiConfig.setToken("not-a-token");
            Answer<JSONObject> refused = new Answer<>();
            api.bindGateway("GW2002", refused);
            assertEquals("1 true Invalid token", await(refused));

            Answer<JSONObject> unreadable = new Answer<>();
            // The path prefix matches no context of the stub, so the JDK server answers 404 with
            // an HTML body. The callback then gets REPLY_UNREADABLE with the server flag false.
            api.checkUpdate(portal.url() + "/nothing-here", "1", unreadable);
            assertTrue(await(unreadable).startsWith(ApiServiceImpl.REPLY_UNREADABLE + " false "));
        } finally {
            portal.stop();
        }
        int closedPort;
        // Binding port 0 and then closing the socket gives a port that is briefly free, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Answer<JSONObject> failed = new Answer<>();
        new ApiServiceImpl().checkUpdate("http://127.0.0.1:" + closedPort, "1", failed);
        assertTrue(await(failed).startsWith(ApiServiceImpl.REQUEST_FAILED + " false "));
    }

    @Test
    public void encodesTheValuesItSends() throws Exception {
        // The account's password becomes one with &, = and +, which would split or change a form
        // field unless encoded. The stub decodes with URLDecoder, so a raw + would arrive as a
        // space and the login would fail.
        PortalStub portal = TestPortal.start("\"password\": \"caldaia\"", "\"password\": \"p&ss=word+\"");
        try {
            Answer<JSONObject> answer = new Answer<>();
            new ApiServiceImpl().login("mario", "p&ss=word+", answer);
            assertTrue(await(answer).startsWith("ok "));
        } finally {
            portal.stop();
        }
    }
}

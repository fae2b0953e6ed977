/*
 * Checks HttpEngine against a real HTTP server on the loopback interface. Before each test
 * startServer opens a server on a free port that records every request and answers by path, and
 * stopServer closes it afterwards. The tests cover where each method puts its parameters, and how
 * a refusal, an empty error reply and a multipart upload are read.
 */
package com.velnorio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {
    private static final Type OBJECT_RESPONSE = new TypeToken<ApiResponse<JSONObject>>(){}.getType();

    private HttpServer server;
    private String url;
    /** "METHOD /path?query body" of each request, in turn */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * These two hold only the latest request, which is enough since the upload check reads them
     * right after its own call.
     */
    private byte[] lastBody;
    private String lastContentType;

    /**
     * Answers /fail with a refusal, /empty with an error and no body, and anything else with its
     * method as the message.
     */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below, so runs do not clash over a
        // fixed one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read before replying, so the record is complete by the time HttpEngine
            // has its answer.
            lastBody = exchange.getRequestBody().readAllBytes();
            lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // The body is decoded as UTF-8, and an empty body leaves a trailing space, e.g. "GET
            // /get?a=1&b=2 ".
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(lastBody, StandardCharsets.UTF_8));
            if (exchange.getRequestURI().getPath().equals("/empty")) {
                // Length -1 sends the status with no body at all.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            String reply = fail ? "{\"status\":false,\"message\":\"No such thing\",\"error_code\":6}"
                    : "{\"status\":true,\"message\":{\"method\":\"" + exchange.getRequestMethod() + "\"},\"error_code\":0}";
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The refusal uses status 404, so the check also shows that an error status with a
            // JSON body is still parsed.
            exchange.sendResponseHeaders(fail ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Unlike ApiServiceImpl.params, values are not URL-encoded; the values used here need no
     * encoding.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    public void eachMethodReachesTheServerAndItsReplyIsParsed() throws Exception {
        ApiResponse<?> get = HttpEngine.doGet(url + "/get", params("a", "1", "b", "2"), OBJECT_RESPONSE);
        assertEquals("GET", ((JSONObject) get.getMessage()).getString("method"));
        ApiResponse<?> post = HttpEngine.doPost(url + "/post", params("a", "1"), OBJECT_RESPONSE);
        assertEquals(Boolean.TRUE, post.getStatus());
        HttpEngine.doPut(url + "/put", params("b", "2"), OBJECT_RESPONSE);
        // doDelete takes no reply type and its result is not checked; only its request line is.
        HttpEngine.doDelete(url + "/delete", params("id", "7"));
        // GET and DELETE put parameters in the query and send no body, while POST and PUT send
        // them as the body, e.g. "a=1".
        assertEquals("[GET /get?a=1&b=2 , POST /post a=1, PUT /put b=2, DELETE /delete?id=7 ]", received.toString());
    }

    @Test
    public void aRefusalIsReadAsText() throws Exception {
        Type arrayResponse = new TypeToken<ApiResponse<JSONArray>>(){}.getType();
        // Both the array and the object type are asked for, yet the text message of a refusal
        // comes back as a String.
        ApiResponse<?> get = HttpEngine.doGet(url + "/fail", params(), arrayResponse);
        ApiResponse<?> post = HttpEngine.doPost(url + "/fail", params(), OBJECT_RESPONSE);
        for (ApiResponse<?> refusal : new ApiResponse<?>[] {get, post}) {
            assertFalse(refusal.getStatus());
            assertEquals("No such thing", refusal.getMessage());
            assertEquals(6, refusal.getErrorCode());
        }
    }

    @Test
    public void anErrorWithNoBodyIsReadAsEmpty() throws Exception {
        // Each method returns null here, which ApiServiceImpl reports as REPLY_UNREADABLE.
        assertNull(HttpEngine.doGet(url + "/empty", params(), OBJECT_RESPONSE));
        assertNull(HttpEngine.doPost(url + "/empty", params(), OBJECT_RESPONSE));
        assertNull(HttpEngine.doPut(url + "/empty", params(), OBJECT_RESPONSE));
        // An empty file map is accepted.
        assertNull(HttpEngine.uploadFile(url + "/empty", params(), Collections.emptyMap(), OBJECT_RESPONSE));
    }

    @Test
    public void uploadsFieldsAndFilesAsMultipart() throws Exception {
        File file = File.createTempFile("portrait", ".jpg");
        byte[] content = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, 45, 45, (byte) 0xD9};
        Files.write(file.toPath(), content);

        ApiResponse<?> reply = HttpEngine.uploadFile(url + "/upload", params("name", "Caldaia è"),
                Collections.singletonMap("image", file), OBJECT_RESPONSE);

        assertEquals("POST", ((JSONObject) reply.getMessage()).getString("method"));
        // Parsing with the received Content-Type checks that the header names the boundary used in
        // the body.
        MimeMultipart parts = new MimeMultipart(new ByteArrayDataSource(lastBody, lastContentType));
        // One text field and one file part.
        assertEquals(2, parts.getCount());
        BodyPart field = parts.getBodyPart(0);
        assertEquals("name", new ContentDisposition(field.getHeader("Content-Disposition")[0]).getParameter("name"));
        // The non-ASCII letter checks that field values are sent as UTF-8.
        assertEquals("Caldaia è", new String(field.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        BodyPart image = parts.getBodyPart(1);
        assertEquals(file.getName(), image.getFileName());
        // ISO-8859-1 maps every byte to one char, so comparing the strings compares the bytes one
        // by one.
        assertEquals(new String(content, StandardCharsets.ISO_8859_1),
                new String(image.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
    }
}

/*
 * Drives RESTRequester's four calls against real sockets: either AppTestCase's recording
 * HttpServer or a hand-written socket server for broken answers. run starts a call, waits up to
 * five seconds for its task, then drains the main looper so that the listener storing into result
 * has run. The tests check how a body is sent, how 200 and error answers fill RESTResult, and how
 * a cut-off body or a refused connection ends as an exception in the error data.
 */
package edu.calteza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import edu.calteza.library.net.RESTRequester;
import edu.calteza.library.net.RESTResult;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

public class RESTRequesterTest extends AppTestCase {

    /**
     * Fixed port for serve; the broken-server tests use port 0 to get a free port instead.
     */
    private static final int PORT = 8089;
    private static final String URL = "http://localhost:" + PORT + "/items";

    private RESTResult result;

    /** Runs one call and hands back the result its listener got. */
    private RESTResult run(BiFunction<String, RESTRequester.RESTRequestCompletionListener, RESTRequester.RESTRequestTask> call,
                           String url) throws Exception {
        // get blocks until the task's work ends, but the listener is only seen to run after the
        // main looper is drained, so result is read last.
        call.apply(url, restResult -> result = restResult).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void postAndPutSendTheirJsonBody() throws Exception {
        serve(PORT, 200, "saved");
        RESTResult posted = run((url, listener) -> RESTRequester.restPOST(url, "{\"name\":\"José\"}", listener), URL);
        assertTrue(posted.isSuccessful());
        // The response text is expected back with a trailing newline.
        assertEquals("saved\n", posted.getSuccessData().getResponseData());
        // 16 is the byte length: the body has 15 characters, and é takes two bytes in UTF-8.
        // Cookie reads null because none was sent.
        assertEquals("POST /items null 16 {\"name\":\"José\"}", requests.get(0));

        run((url, listener) -> RESTRequester.restPUT(url, "{}", listener), URL);
        assertEquals("PUT /items null 2 {}", requests.get(1));
    }

    @Test
    public void getAndDeleteSendNoBody() throws Exception {
        serve(PORT, 200, "[]");
        assertEquals(200, run(RESTRequester::restGET, URL).getResponseCode());
        assertTrue(run(RESTRequester::restDELETE, URL).isSuccessful());
        // GET and DELETE send no Content-Length header, so it records as null and the body as
        // empty.
        assertEquals("GET /items null null ", requests.get(0));
        assertEquals("DELETE /items null null ", requests.get(1));
    }

    @Test
    public void anErrorAnswerGivesTheErrorFromItsBody() throws Exception {
        serve(PORT, 404, "{\"code\":40401,\"message\":\"No such item\"}");
        RESTResult missing = run(RESTRequester::restGET, URL);
        assertFalse(missing.isSuccessful());
        assertEquals(404, missing.getResponseCode());
        // The code comes from the JSON body and is separate from the 404 HTTP status.
        assertEquals(40401, missing.getErrorData().getErrorCode());
        assertEquals("No such item", missing.getErrorData().getMessage());
        // Plain text is not JSON, so it becomes the message, and null stays a null message.
        assertEquals("Bad gateway", RESTResult.RESTError.newRESTErrorFromJSON("Bad gateway").getMessage());
        assertNull(RESTResult.RESTError.newRESTErrorFromJSON(null).getMessage());
    }

    @Test
    public void aSuccessBodyCutOffGivesTheException() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads header lines up to the blank one, so the reply is written only after
                    // the whole request has arrived.
                    while (!request.readLine().isEmpty()) {
                        // read up to the end of the request's headers
                    }
                    // The chunk announces 9 bytes, but only 5 follow before the socket closes.
                    // Reading the body therefore fails midway even though the status was 200.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\n[{\"Ti"
                            .getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            RESTResult cutOff = run(RESTRequester::restGET, "http://localhost:" + server.getLocalPort() + "/items");
            assertFalse(cutOff.isSuccessful());
            assertTrue(cutOff.getErrorData().getException() instanceof IOException);
        }
    }

    @Test
    public void aRefusedConnectionGivesTheException() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // Closing the socket on leaving the block frees the port, so nothing listens there
            // when the request is made.
            closedPort = socket.getLocalPort();
        }
        RESTResult refused = run(RESTRequester::restGET, "http://localhost:" + closedPort + "/items");
        assertFalse(refused.isSuccessful());
        // With no HTTP answer, the status and the error code both hold the exception constant.
        assertEquals(RESTRequester.RESPONSE_STATUS_CODE_EXCEPTION, refused.getResponseCode());
        assertEquals(RESTRequester.RESPONSE_STATUS_CODE_EXCEPTION, refused.getErrorData().getErrorCode());
        assertTrue(refused.getErrorData().getException() instanceof ConnectException);
    }
}

package com.valvorio.reader.tsdq.tts;

import static com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskStatus.*;
import static org.junit.Assert.*;

import com.valvorio.reader.tsdq.tts.TtsFactory.*;
import java.io.IOException;
import java.util.concurrent.*;
import okhttp3.*;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TtsFactoryTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    /** Writes down what a task hands on, and completes when it ends. */
    private static class Recorder extends CompletableFuture<TtsTaskStatus> implements TtsTaskListener {
        private final StringBuilder heard = new StringBuilder();
        private Throwable error;

        public void onSessionId(String sessionId) { heard.append(sessionId).append(' '); }
        public void onAudio(byte[] buffer, int offset, int len, AudioType type) { heard.append(type).append(' ').append(new String(buffer, offset, len)); }
        public void onEnd(TtsTaskStatus status, Throwable ex) { error = ex; complete(status); }
    }

    private static Response startData() throws Exception {
        CompletableFuture<Response> answer = new CompletableFuture<>();
        TtsFactory.getStartData("baidu:4", new Callback() {
            public void onFailure(Call call, IOException e) { answer.completeExceptionally(e); }
            public void onResponse(Call call, Response response) { answer.complete(response); }
        });
        return answer.get(9, TimeUnit.SECONDS);
    }

    private Recorder speak(String vendor, String token) throws Exception {
        System.setProperty("tts." + vendor, server.url("/").toString());
        TtsTask task = TtsFactory.createTask(vendor, "4", token);
        Recorder recorder = new Recorder();
        assertTrue(task.start(recorder, "hello"));
        assertEquals(vendor, task.getVendor());
        recorder.get(9, TimeUnit.SECONDS);
        return recorder;
    }

    @Test
    public void startDataRetriesOnlyAfterDroppedConnections() throws Exception {
        System.setProperty("reader.server", "http://localhost:" + server.getPort());
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        }
        server.enqueue(new MockResponse().setResponseCode(500));
        assertThrows(ExecutionException.class, TtsFactoryTest::startData);
        assertEquals(3, server.getRequestCount());
        assertEquals(500, startData().code());
        assertEquals(6, server.getRequestCount());
    }

    @Test
    public void eachVendorsTaskSendsTokenAndTextAndStreamsTypedAudio() throws Exception {
        String[][] vendors = {{"iflytek", "pcm"}, {"soundAi", "pcm"}, {"baidu", "mp3"}, {"ali", "pcm"}, {"file-cache", "mp3"}};
        for (String[] vendor : vendors) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "audio/mpeg").setHeader("sid", "s1").setBody("AUDIO"));
            boolean cache = vendor[0].equals("file-cache");
            Recorder recorder = speak(vendor[0], cache ? server.url("/hello.mp3").toString() : "secret");
            assertEquals(success, recorder.get());
            assertEquals("s1 " + vendor[1] + " AUDIO", recorder.heard.toString());
            RecordedRequest request = server.takeRequest();
            String sent = request.getPath() + request.getBody().readUtf8();
            assertTrue(sent, cache ? sent.equals("/hello.mp3") : sent.contains("=secret") && sent.contains("=hello"));
        }
        assertNull(TtsFactory.createTask("google", "4", "t"));
        assertNull(TtsFactory.createTask("baidu", "four", "t"));
    }

    @Test
    public void errorAnswerAndNetworkFailureEndInFail() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"err_msg\":\"bad token\"}"));
        Recorder answered = speak("ali", "t");
        assertEquals(fail, answered.get());
        assertEquals("ali error: {\"err_msg\":\"bad token\"}", answered.error.getMessage());
        server.shutdown();
        assertEquals(fail, speak("ali", "t").get());
    }
}

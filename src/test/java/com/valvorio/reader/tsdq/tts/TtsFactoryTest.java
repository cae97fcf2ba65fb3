/*
 * Points TtsFactory, the vendor tasks and StatisticCenter at a MockWebServer through system
 * properties, then checks what they send and report. Recorder serves both as an okhttp Callback
 * for start data and as a TtsTaskListener, completing with the response body or a one-line
 * summary.
 */
package com.valvorio.reader.tsdq.tts;

import static org.junit.Assert.*;

import com.alibaba.fastjson.*;
import com.valvorio.reader.tsdq.statistic.StatisticCenter;
import com.valvorio.reader.tsdq.tts.TtsFactory.*;
import java.io.*;
import java.util.*;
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

    /**
     * As a CompletableFuture it keeps only the first completion, so later calls to onEnd or
     * onResponse have no effect.
     */
    public static class Recorder extends CompletableFuture<String> implements Callback, TtsTaskListener {
        public final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        private String heard = "";

        public void onFailure(Call call, IOException e) { completeExceptionally(e); }
        public void onResponse(Call call, Response response) throws IOException { complete(response.body().string()); }
        public void onSessionId(String sessionId) { heard += sessionId + " "; }
        public void onAudio(byte[] buffer, int offset, int len, AudioType type) { heard += type + " "; audio.write(buffer, offset, len); }
        /**
         * The summary is, for example, "s1 pcm success" or "fail ali error: bad token".
         */
        public void onEnd(TtsTaskStatus status, Throwable ex) { complete(heard + status + (ex == null ? "" : " " + ex.getMessage())); }
    }

    private String speak(String vendor, MockResponse answer) throws Exception {
        String url = "" + server.url("/");
        // Each vendor task reads tts.<vendor> in its constructor, so this must be set before
        // createTask.
        System.setProperty("tts." + vendor, url);
        server.enqueue(answer);
        Recorder recorder = new Recorder();
        // file-cache takes its URL as the token, so the query carries text and token. The other
        // vendors get "secret" and voice code "4".
        TtsFactory.createTask(vendor, "4", vendor.equals("file-cache") ? url + "?text=hello&token=secret" : "secret").start(recorder, "hello");
        RecordedRequest request = server.takeRequest();
        // Joining path and body covers both the GET query and the POST form. The regex needs the
        // hello value before the secret one.
        assertTrue((request.getPath() + request.getBody().readUtf8()).matches(".*=hello&.*=secret.*"));
        // The audio stream's toString appends the received bytes, so "AUDIO" follows the summary.
        return recorder.get(9, TimeUnit.SECONDS) + recorder.audio;
    }

    @Before
    public void pointAtServer() {
        // Start-data and statistic requests go to the mock server under this property, as the
        // request counts below depend on.
        System.setProperty("reader.server", "http://localhost:" + server.getPort());
    }

    @Test
    public void startDataFailsAfterThreeDroppedConnections() {
        // Three dropped connections; the test expects exactly three attempts before the answer
        // fails.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        }
        Recorder answer = new Recorder();
        TtsFactory.getStartData("baidu:4", answer);
        assertThrows(ExecutionException.class, () -> answer.get(9, TimeUnit.SECONDS));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void eachVendorsTaskSendsTokenAndTextAndGetsTypedAudio() throws Exception {
        for (String vendor : new String[] {"iflytek pcm", "soundAi pcm", "baidu mp3", "ali pcm", "file-cache mp3"}) {
            // audio/mpeg passes the audio/ check for every vendor, yet the listener reports each
            // vendor's own type, pcm or mp3.
            MockResponse audio = new MockResponse().addHeader("Content-Type: audio/mpeg").addHeader("sid: s1").setBody("AUDIO");
            assertEquals("s1 " + vendor.split(" ")[1] + " successAUDIO", speak(vendor.split(" ")[0], audio));
        }
        // With no audio content type, the body becomes the failure message.
        assertEquals("fail ali error: bad token", speak("ali", new MockResponse().setBody("bad token")));
        assertNull(TtsFactory.createTask("google", "4", "t"));
        assertNull(TtsFactory.createTask("baidu", "four", "t"));
    }

    @Test
    public void reportPostsTheTaskAsJson() throws Exception {
        StatisticCenter.reportTtsTask("book", 7, "baidu", "4", "baidu:4");
        RecordedRequest request = server.takeRequest();
        JSONObject json = JSON.parseObject(request.getBody().readUtf8());
        // time varies per call, so it is removed. A TreeMap then sorts the keys for a stable
        // comparison.
        assertNotNull(json.remove("time"));
        assertEquals("/api/tts/v2/log/tts_task {bookId=book, chapterId=7, vendor=baidu, vendorCode=4, voiceCode=baidu:4}",
                request.getPath() + " " + new TreeMap<>(json));
    }
}

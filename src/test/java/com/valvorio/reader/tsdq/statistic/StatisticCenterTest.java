package com.valvorio.reader.tsdq.statistic;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.*;
import java.util.TreeMap;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticCenterTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void reportPostsTheTaskAsJson() throws Exception {
        System.setProperty("reader.server", "http://localhost:" + server.getPort());
        server.enqueue(new MockResponse());
        StatisticCenter.reportTtsTask("book", 7, "baidu", "4", "baidu:4");
        RecordedRequest request = server.takeRequest();
        JSONObject json = JSON.parseObject(request.getBody().readUtf8());
        assertEquals(Long.class, json.remove("time").getClass());
        assertEquals("POST /api/tts/v2/log/tts_task {bookId=book, chapterId=7, vendor=baidu, vendorCode=4, voiceCode=baidu:4}",
                request.getMethod() + " " + request.getPath() + " " + new TreeMap<>(json));
    }
}

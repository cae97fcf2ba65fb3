/*
 * Sends a one-way usage report for each text-to-speech task to a reporting server. reportTtsTask
 * builds a JSON body from its arguments plus the current time and posts it asynchronously through
 * a shared client. A shared callback only logs the outcome. The server base comes from the
 * reader.server system property when it is set, and otherwise from the built-in address.
 */
package com.valvorio.reader.tsdq.statistic;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StatisticCenter {
    private static final String tag = "StatisticCenter";

    /**
     * One client is shared by every report and has a four-second connect timeout; its other
     * timeouts keep the library defaults.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(4, TimeUnit.SECONDS)
        .build();
    /**
     * This callback only logs, then closes the response. A failed report is neither retried nor passed back to the caller.
     */
    private static final Callback generalCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.d(tag, "report fail: " + call.request().url());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Log.d(tag, "report result: " + call.request().url() + ", " + response.code());
            // The body is never read, so closing here is what releases the connection.
            response.close();
        }
    };


    /**
     * Returns at once: the request runs on the client's dispatcher thread, and the caller never
     * learns whether the report arrived.
     */
    public static void reportTtsTask(String bookId, int chapterId, String vendor, String vendorCode, String voiceCode) {
        Log.d(tag, "tts task for (" + bookId + ", " + chapterId + ") with " + vendor + ":" + voiceCode);

        JSONObject json = new JSONObject();
        json.put("bookId", bookId);
        json.put("chapterId", chapterId);
        json.put("vendor", vendor);
        json.put("vendorCode", vendorCode);
        json.put("voiceCode", voiceCode);
        // Epoch milliseconds taken on the calling thread when the report is built, not when it is
        // sent.
        json.put("time", System.currentTimeMillis());

        Request request = new Request.Builder()
                .url(System.getProperty("reader.server", "https://api.reader.example") + "/api/tts/v2/log/tts_task")
                .header("pName", "com.valvorio.reader.tssq")
                .header("vCode", String.valueOf(31))
                .method("POST", RequestBody.create(json.toJSONString(), MediaType.parse("application/json")))
                .build();
        client.newCall(request).enqueue(generalCallback);
    }
}

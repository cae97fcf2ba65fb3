/*
 * Fetches start data for a voice and builds vendor-specific speech synthesis tasks, with one HTTP
 * client shared by the start request and every task it creates. getStartData sends a GET for a
 * voice code and retries failures before handing the result to the caller's callback. createTask
 * picks a task class from a vendor string. The nested interfaces and enums define how a task
 * reports its session id, audio chunks and final status to a listener.
 */
package com.valvorio.reader.tsdq.tts;

import android.util.Log;

import com.valvorio.reader.tsdq.tts.vendor.ali.TtsTaskAlibaba;
import com.valvorio.reader.tsdq.tts.vendor.baidu.TtsTaskBaidu;
import com.valvorio.reader.tsdq.tts.vendor.cache.TtsTaskCache;
import com.valvorio.reader.tsdq.tts.vendor.iflytek.TtsTaskIflytek;
import com.valvorio.reader.tsdq.tts.vendor.soundai.TtsTaskSoundAi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TtsFactory {
    private static final String tag = "TtsFactory";

    private static final String serverUrl = "https://api.reader.example";
    private static final OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(4, TimeUnit.SECONDS)
        .build();

    /**
     * The caller's callback gets either the first response or the failure of the last attempt; a
     * response with an error status is passed on as is and is not retried.
     */
    public static void getStartData(final String voiceCode, final Callback callback) {
        final Request request = new Request.Builder()
                .url(String.format("%s/api/tts/v2/start?voiceCode=%s", System.getProperty("reader.server", serverUrl), voiceCode))
                .method("GET", null)
                .header("pName", "com.valvorio.reader.tssq")
                .header("vCode", String.valueOf(31))
                .build();

        Callback myCallback = new Callback() {
            // The counter lives in this callback instance, so each getStartData call starts again
            // from zero.
            private int retryTimes = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                // Only the failure of the final attempt reaches the caller, because earlier
                // failures are absorbed by a retry.
                if (!this.doRetry()) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(call, response);
            }

            // Allows two retries, so a call makes at most three attempts: failures one and two
            // raise retryTimes to 1 and 2 and re-enqueue, and failure three sees 2 and returns
            // false. The 200 ms sleep runs on the thread that delivers the failure; an interrupt
            // is only printed, and the retry still goes ahead.
            private boolean doRetry() {
                if (this.retryTimes < 2) {
                    this.retryTimes ++;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A new call is made for the same request with this same callback, so the
                    // retry count carries over.
                    client.newCall(request).enqueue(this);
                    return true;
                }
                return false;
            }
        };
        client.newCall(request).enqueue(myCallback);
    }

    /**
     * Returns null for a vendor it does not know, which is matched case-sensitively, and for a
     * Baidu voice code that is not an integer.
     */
    public static TtsTask createTask(final String vendor, final String voiceCode, final String token) {
        if ("iflytek".equals(vendor)) {
            return new TtsTaskIflytek(client, voiceCode, token);
        }

        if ("soundAi".equals(vendor)) {
            return new TtsTaskSoundAi(client,voiceCode, token);
        }

        if ("baidu".equals(vendor)) {
            try {
                // For example, "4" becomes 4, while "abc" is logged and yields null.
                int per = Integer.parseInt(voiceCode);
                return new TtsTaskBaidu(client, per, token);
            } catch (NumberFormatException ex) {
                Log.d(tag, "baidu voice code invalid: " + voiceCode);
                return null;
            }
        }

        if ("ali".equals(vendor)) {
            return new TtsTaskAlibaba(client,voiceCode, token);
        }

        if ("file-cache".equals(vendor)) {
            // The cache vendor gets no voice code, only the shared client and the token.
            return new TtsTaskCache(client, token);
        }

        return null;
    }


    public interface TtsTask {
        boolean start(TtsTaskListener listener, String paragraph);

        AudioType getAudioType();

        String getVendor();
    }

    /** 回调接口 */
    public interface TtsTaskListener {
        /** 会话id通知 */
        void onSessionId(String sessionId);

        /** 音频数据 */
        void onAudio(byte[] buffer, int offset, int len, AudioType type) throws IOException;

        /** 结束状态 */
        void onEnd(TtsTaskStatus status, Throwable ex);
    }

    public enum TtsTaskStatus {
        loading,    // 加载中

        // 最终状态
        success,    // 成功
        fail,       // 失败
        cancel,     // 取消
    }

    /** 音频类型 */
    public enum AudioType {
        pcm,
        mp3,
    }
}

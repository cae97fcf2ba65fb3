/*
 * iFlytek task: POSTs text (the paragraph), voice and token to the tts.iflytek system property
 * URL, or the default, and labels its audio pcm.
 */
package com.valvorio.reader.tsdq.tts.vendor.iflytek;

import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.vendor.BaseTtsTask;

import okhttp3.OkHttpClient;

public class TtsTaskIflytek extends BaseTtsTask {
    public TtsTaskIflytek(OkHttpClient client, String voiceCode, String token) {
        super(client, "iflytek", AudioType.pcm, System.getProperty("tts.iflytek", "https://api.xfyun.cn/v1/service/v1/tts"),
                "text", null, "voice", voiceCode, "token", token);
    }
}

/*
 * Alibaba task: POSTs text (the paragraph), voice and token to the tts.ali system property URL, or
 * the default gateway, and labels its audio pcm.
 */
package com.valvorio.reader.tsdq.tts.vendor.ali;

import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.vendor.BaseTtsTask;

import okhttp3.OkHttpClient;

public class TtsTaskAlibaba extends BaseTtsTask {
    public TtsTaskAlibaba(OkHttpClient client, String voiceCode, String token) {
        super(client, "ali", AudioType.pcm,
                System.getProperty("tts.ali", "https://nls-gateway-cn-shanghai.aliyuncs.com/stream/v1/tts"),
                "text", null, "voice", voiceCode, "token", token);
    }
}

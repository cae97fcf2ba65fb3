/*
 * Baidu task: POSTs tex (the paragraph), tok and per, with per sent as a decimal string, to
 * tts.baidu or the default URL, and labels its audio mp3.
 */
package com.valvorio.reader.tsdq.tts.vendor.baidu;

import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.vendor.BaseTtsTask;

import okhttp3.OkHttpClient;

public class TtsTaskBaidu extends BaseTtsTask {
    public TtsTaskBaidu(OkHttpClient client, int per, String token) {
        super(client, "baidu", AudioType.mp3, System.getProperty("tts.baidu", "https://tsn.baidu.com/text2audio"),
                "tex", null, "tok", token, "per", String.valueOf(per));
    }
}

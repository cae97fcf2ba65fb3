/*
 * File-cache task: sends no fields, so it GETs the token itself as the URL and labels the result
 * mp3.
 */
package com.valvorio.reader.tsdq.tts.vendor.cache;

import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.vendor.BaseTtsTask;

import okhttp3.OkHttpClient;

public class TtsTaskCache extends BaseTtsTask {
    public TtsTaskCache(OkHttpClient client, String token) {
        super(client, "file-cache", AudioType.mp3, token);
    }
}

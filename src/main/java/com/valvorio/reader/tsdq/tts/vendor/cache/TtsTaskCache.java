package com.valvorio.reader.tsdq.tts.vendor.cache;

import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.vendor.BaseTtsTask;

import okhttp3.OkHttpClient;

/** Plays an audio file made earlier: the token is its address. */
public class TtsTaskCache extends BaseTtsTask {
    public TtsTaskCache(OkHttpClient client, String token) {
        super(client, "file-cache", AudioType.mp3, "GET", token);
    }
}

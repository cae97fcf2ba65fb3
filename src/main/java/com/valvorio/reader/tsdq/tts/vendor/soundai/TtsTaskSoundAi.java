/*
 * SoundAI task: POSTs text (the paragraph), voice and token to the tts.soundAi system property
 * URL, or the default, labeling audio pcm.
 */
package com.valvorio.reader.tsdq.tts.vendor.soundai;

import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.vendor.BaseTtsTask;

import okhttp3.OkHttpClient;

public class TtsTaskSoundAi extends BaseTtsTask {
    public TtsTaskSoundAi(OkHttpClient client, String voiceCode, String token) {
        super(client, "soundAi", AudioType.pcm, System.getProperty("tts.soundAi", "https://api.soundai.com/tts"),
                "text", null, "voice", voiceCode, "token", token);
    }
}

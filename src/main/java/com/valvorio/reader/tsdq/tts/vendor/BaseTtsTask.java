/*
 * Sends one paragraph to a speech vendor over HTTP and reports the outcome to a TtsTaskListener. A
 * subclass supplies the vendor name, audio type, URL and alternating name/value field pairs. start
 * builds a form from those pairs and sends it asynchronously. The okhttp callback then reports any
 * session id, the audio bytes and exactly one onEnd.
 */
package com.valvorio.reader.tsdq.tts.vendor;

import com.valvorio.reader.tsdq.tts.TtsFactory.*;

import java.io.IOException;

import okhttp3.*;

/** A vendor's task: it POSTs the fields (null is the paragraph) as a form, or GETs url when there are none. */
public abstract class BaseTtsTask implements TtsTask {
    private final OkHttpClient client;
    private final String vendor;
    private final AudioType audioType;
    private final String url;
    /**
     * Alternating name and value, so the length must be even, or fields[i + 1] throws; a null
     * value stands for the paragraph.
     */
    private final String[] fields;

    protected BaseTtsTask(OkHttpClient client, String vendor, AudioType audioType, String url, String... fields) {
        this.client = client;
        this.vendor = vendor;
        this.audioType = audioType;
        this.url = url;
        this.fields = fields;
    }

    @Override
    public boolean start(final TtsTaskListener listener, String paragraph) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            // For example "text", null with paragraph "hello" adds text=hello.
            form.add(fields[i], fields[i + 1] == null ? paragraph : fields[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(url);
        // With no fields the request stays a GET, so the URL alone must carry everything.
        if (fields.length > 0) {
            request.post(form.build());
        }
        // enqueue returns at once, so start reports true before any result; the listener is called
        // later on an okhttp thread.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onEnd(TtsTaskStatus.fail, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // The session id is reported before the content check, so even a failed reply
                    // passes it on.
                    String sid = response.header("sid");
                    if (sid != null) {
                        listener.onSessionId(sid);
                    }
                    // String.valueOf turns a missing content type into "null", which fails the
                    // check; the body text becomes the error, such as "ali error: bad token".
                    if (!String.valueOf(body.contentType()).startsWith("audio/")) {
                        throw new IOException(vendor + " error: " + body.string());
                    }
                    byte[] audio = body.bytes();
                    listener.onAudio(audio, 0, audio.length, audioType);
                    listener.onEnd(TtsTaskStatus.success, null);
                } catch (IOException ex) {
                    listener.onEnd(TtsTaskStatus.fail, ex);
                }
            }
        });
        return true;
    }

    @Override
    public AudioType getAudioType() {
        return audioType;
    }

    @Override
    public String getVendor() {
        return vendor;
    }
}

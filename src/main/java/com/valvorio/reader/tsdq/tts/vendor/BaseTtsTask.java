package com.valvorio.reader.tsdq.tts.vendor;

import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTask;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskListener;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskStatus;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A vendor's task: it sends the fields, name and value pairs where null stands for the paragraph, to url as a form
 * when the method is POST, else as a query, and streams the audio answer to the listener.
 */
public abstract class BaseTtsTask implements TtsTask {
    private final OkHttpClient client;
    private final String vendor;
    private final AudioType audioType;
    private final String method;
    private final String url;
    private final String[] fields;

    protected BaseTtsTask(OkHttpClient client, String vendor, AudioType audioType, String method, String url, String... fields) {
        this.client = client;
        this.vendor = vendor;
        this.audioType = audioType;
        this.method = method;
        this.url = url;
        this.fields = fields;
    }

    @Override
    public boolean start(final TtsTaskListener listener, String paragraph) {
        boolean post = method.equals("POST");
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            String value = fields[i + 1] == null ? paragraph : fields[i + 1];
            if (post) {
                form.add(fields[i], value);
            } else {
                query.addQueryParameter(fields[i], value);
            }
        }
        RequestBody payload = post ? form.build() : null;
        client.newCall(new Request.Builder().url(query.build()).method(method, payload).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onEnd(TtsTaskStatus.fail, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String sid = response.header("sid");
                    if (sid != null) {
                        listener.onSessionId(sid);
                    }
                    MediaType type = body.contentType();
                    if (type == null || !type.type().equals("audio")) {
                        throw new IOException(vendor + " error: " + body.string());
                    }
                    InputStream in = body.byteStream();
                    byte[] buffer = new byte[4096];
                    for (int len; (len = in.read(buffer)) != -1; ) {
                        listener.onAudio(buffer, 0, len, audioType);
                    }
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

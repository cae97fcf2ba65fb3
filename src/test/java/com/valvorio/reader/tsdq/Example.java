/*
 * Manual run that speaks the text property in the voice property. It fetches start data for the
 * voice and builds that vendor's task from its vendor, voiceCode and token. After reporting the
 * task, it writes the audio to target/speech.<type>.
 */
package com.valvorio.reader.tsdq;

import com.alibaba.fastjson.*;
import com.valvorio.reader.tsdq.statistic.StatisticCenter;
import com.valvorio.reader.tsdq.tts.TtsFactory;
import com.valvorio.reader.tsdq.tts.TtsFactoryTest.Recorder;
import java.nio.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Speaks -Dtext in -Dvoice, such as baidu:4; see README. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void speak() throws Exception {
        String voice = System.getProperty("voice");
        Recorder answer = new Recorder();
        TtsFactory.getStartData(voice, answer);
        // get blocks until the start-data callback completes with the response body.
        JSONObject start = JSON.parseObject(answer.get());
        String vendor = start.getString("vendor"), code = start.getString("voiceCode");
        var task = TtsFactory.createTask(vendor, code, start.getString("token"));
        // createTask gives null for an unknown vendor or a code it cannot use, such as "four" for
        // baidu.
        if (task == null) {
            System.out.println("no task could be made for " + voice);
            return;
        }
        StatisticCenter.reportTtsTask("example", 1, vendor, code, voice);
        Recorder recorder = new Recorder();
        task.start(recorder, System.getProperty("text"));
        // get blocks until onEnd, yielding the session ids, audio types and status heard.
        String heard = vendor + " " + recorder.get() + ", " + recorder.audio.size() + " bytes in ";
        System.out.println(heard + Files.write(Paths.get("target/speech." + task.getAudioType()), recorder.audio.toByteArray()));
    }
}

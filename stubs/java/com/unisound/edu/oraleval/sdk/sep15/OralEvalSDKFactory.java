// Stand-in for the Unisound oral-evaluation SDK's OralEvalSDKFactory (the speech-scoring cloud).
// start() records 16 kHz mono PCM through AudioRecord until stop(); then it scores the audio against
// the text and stores the recording as WAV in the stand-in server's object store, and reports
// {"version":..,"lines":[{"sample":text,"score":0..100,"begin":0,"end":ms}]} with that URL.
// The score compares the voiced time of the audio (20 ms frames above an energy floor) with the
// time the text takes to say (320 ms a word, 250 ms a Chinese character): 100 * min(r, 1/r).
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OralEvalSDKFactory {
    static final String STORE = "http://oss.tasks.example/oraleval/";
    private static final int RATE = 16000;
    private static final int FRAME = RATE * 2 / 50; // 20 ms of 16-bit samples
    private static final Pattern UNITS = Pattern.compile("[A-Za-z']+|[\\u4e00-\\u9fff]");

    /** Settings of one evaluation; this stand-in uses only the text (no VAD, WAV audio). */
    public static class StartConfig {
        final String text;

        public StartConfig(String text) {
            this.text = text;
        }

        public void setUid(String uid) {
        }

        public void setVadEnable(boolean enable) {
        }

        public void setVadAfterMs(int ms) {
        }

        public void setVadBeforeMs(int ms) {
        }

        public void setMp3Audio(boolean mp3) {
        }

        public void setScoreAdjuest(float adjust) {
        }

        public void setServiceType(String type) {
        }
    }

    public static IOralEvalSDK start(Context context, StartConfig cfg, IOralEvalSDK.ICallback callback) {
        Session session = new Session(cfg.text, callback);
        new Thread(session, "OralEval").start();
        return session;
    }

    private static class Session implements IOralEvalSDK, Runnable {
        private final String text;
        private final ICallback callback;
        private volatile boolean stopped;

        Session(String text, ICallback callback) {
            this.text = text;
            this.callback = callback;
        }

        @Override
        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            int expectedMs = 0;
            Matcher m = UNITS.matcher(text);
            while (m.find()) {
                expectedMs += m.group().charAt(0) >= 0x4e00 ? 250 : 320;
            }
            if (expectedMs == 0) {
                callback.onError(this, new SDKError(SDKError.Category.Unknown_word, new IllegalArgumentException(text)), null);
                return;
            }
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            AudioRecord recorder = null;
            try {
                int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME * 5);
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                recorder.startRecording();
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    throw new IllegalStateException("microphone not available");
                }
                byte[] buffer = new byte[size];
                while (!stopped) {
                    long t0 = System.nanoTime();
                    int n = recorder.read(buffer, 0, buffer.length);
                    if (n < 0) {
                        throw new IllegalStateException("AudioRecord.read " + n);
                    }
                    pcm.write(buffer, 0, n);
                    callback.onAudioData(this, buffer, 0, n);
                    // keep to the audio's pace when the source returns at once
                    long left = n * 1000L / (RATE * 2) - (System.nanoTime() - t0) / 1000000;
                    if (left > 0) {
                        Thread.sleep(left);
                    }
                }
            } catch (Exception e) {
                callback.onError(this, new SDKError(SDKError.Category.Device, e), null);
                return;
            } finally {
                if (recorder != null) {
                    recorder.release();
                }
            }
            byte[] audio = pcm.toByteArray();
            int voiced = 0;
            for (int f = 0; f + FRAME <= audio.length; f += FRAME) {
                double sum = 0;
                for (int i = f; i < f + FRAME; i += 2) {
                    int s = (short) ((audio[i] & 0xff) | (audio[i + 1] << 8));
                    sum += s * s;
                }
                if (Math.sqrt(sum / (FRAME / 2)) > 500) {
                    voiced++;
                }
            }
            double r = voiced * 20.0 / expectedMs;
            double score = r == 0 ? 0 : 100 * Math.min(r, 1 / r);
            String result = String.format(Locale.US, "{\"version\":\"1.0\",\"lines\":[{\"sample\":%s,\"score\":%.1f,\"begin\":0,\"end\":%d}]}",
                    JSONObject.quote(text), score, audio.length * 1000L / (RATE * 2));
            String url = STORE + UUID.randomUUID() + ".wav";
            try {
                ByteBuffer wav = ByteBuffer.allocate(44 + audio.length).order(ByteOrder.LITTLE_ENDIAN);
                wav.put("RIFF".getBytes()).putInt(36 + audio.length).put("WAVEfmt ".getBytes()).putInt(16)
                        .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                        .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(audio.length).put(audio);
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "audio/wav");
                OutputStream out = conn.getOutputStream();
                out.write(wav.array());
                out.close();
                int code = conn.getResponseCode();
                conn.disconnect();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
            } catch (IOException e) {
                callback.onError(this, new SDKError(SDKError.Category.Network, e), null);
                return;
            }
            callback.onStop(this, result, false, url, EndReason.UserAction);
        }
    }
}

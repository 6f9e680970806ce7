// Stand-in for com.czt.mp3recorder.MP3Recorder (not served by any registry): records the microphone through
// android.media.AudioRecord on its own thread into the given file until stop(). No MP3 encoder here: the file
// holds raw 16-bit mono PCM at 16000 Hz. getVolume() is the RMS level of the last buffer read.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private static final int RATE = 16000;
    private final File file;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;
    private volatile int volume;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        final int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final FileOutputStream out = new FileOutputStream(file);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[size];
                long total = 0, t0 = System.nanoTime();
                try {
                    while (recording) {
                        int n = audioRecord.read(buf, 0, size);
                        if (n <= 0) break;
                        out.write(buf, 0, n);
                        double sum = 0;
                        for (int i = 0; i + 1 < n; i += 2) {
                            short s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
                            sum += s * s;
                        }
                        volume = (int) Math.sqrt(sum / (n / 2));
                        // A device's read blocks until the sound is there; never run ahead of real time.
                        total += n;
                        long ahead = total * 1000 / (RATE * 2) - (System.nanoTime() - t0) / 1000000;
                        if (ahead > 0) Thread.sleep(ahead);
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    public int getVolume() {
        return volume;
    }

    public void stop() {
        recording = false;
        audioRecord.stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
    }
}

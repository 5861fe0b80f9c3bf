package us.dortenix.smoke.virtual.cigarette;

import android.media.MediaRecorder;

/**
 * Records from the microphone, output discarded, to read how loud it is: an amplitude above 3 to 6
 * is a breath on the microphone.
 */
public class SoundMeter {
    private MediaRecorder recorder;

    /**
     * Throws a RuntimeException when recording can't start.
     */
    public void start() {
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile("/dev/null");
            r.prepare();
            r.start();
        } catch (Exception e) {
            r.release();
            throw new RuntimeException(e);
        }
        recorder = r;
    }

    public void stop() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    public double getAmplitude() {
        return recorder == null ? 0 : recorder.getMaxAmplitude() / 2700.0;
    }
}

package com.peltatra.pro.hbr;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.R;
import com.peltatra.pro.models.HeartRateDetails;

import java.util.Calendar;
import java.util.List;

/**
 * Measures the heart rate from a fingertip held over the back camera with the flash on. Each
 * preview frame's average red level dips with every pulse; the dips over about ten seconds give
 * the beats per minute, which are stored as a HeartRateDetails reading before the screen closes
 * with RESULT_OK.
 */
public class HeartRateMonitor extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final long MEASURE_MILLIS = 10000;
    /** Frames averaged for the current red level, and earlier frames it is compared against. */
    private static final int SMOOTH_FRAMES = 4;
    private static final int AVERAGE_FRAMES = 12;
    private static final long MIN_BEAT_MILLIS = 300;

    private Camera camera;
    private SurfaceHolder previewHolder;
    private TextView textViewBpm;

    private final int[] smoothRed = new int[SMOOTH_FRAMES];
    private final int[] recentRed = new int[AVERAGE_FRAMES];
    private int frames;
    private boolean belowAverage;
    private int beats;
    private long startMillis, lastBeatMillis;
    private boolean done, surfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_heart_rate_monitor);
        textViewBpm = (TextView) findViewById(R.id.textview_heart_rate_bpm);
        previewHolder = ((SurfaceView) findViewById(R.id.surfaceview_heart_rate)).getHolder();
        previewHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e("HeartRateMonitor", "Camera.open", e);
        }
        if (camera == null) {
            Toast.makeText(this, "The camera is not available.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        reset();
        if (surfaceReady) startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) startPreview();
    }

    /**
     * Shows the preview on the surface with the flash on as a torch, and sends each frame here.
     */
    private void startPreview() {
        try {
            camera.setPreviewDisplay(previewHolder);
        } catch (Exception e) {
            Log.e("HeartRateMonitor", "setPreviewDisplay", e);
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private void reset() {
        frames = 0;
        beats = 0;
        belowAverage = false;
        startMillis = SystemClock.elapsedRealtime();
        lastBeatMillis = startMillis - MIN_BEAT_MILLIS;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null || cam == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        int width = size != null ? size.width : 0;
        int height = size != null ? size.height : 0;
        if (width * height == 0 || data.length < width * height * 3 / 2) return;

        int red = averageRed(data, width, height);
        // A frame all black or all red has no finger or light on the lens.
        if (red == 0 || red == 255) return;

        long now = SystemClock.elapsedRealtime();
        smoothRed[frames % SMOOTH_FRAMES] = red;
        if (frames >= AVERAGE_FRAMES) {
            int level = 0, average = 0;
            for (int value : smoothRed) level += value;
            for (int value : recentRed) average += value;
            // The level of the last few frames against the average of the frames before them.
            boolean below = level * AVERAGE_FRAMES < average * SMOOTH_FRAMES;
            // A beat is the moment the level falls below the average; a dip sooner than
            // MIN_BEAT_MILLIS after the last beat is noise (over 200 bpm).
            if (below && !belowAverage && now - lastBeatMillis >= MIN_BEAT_MILLIS) {
                beats++;
                lastBeatMillis = now;
            }
            belowAverage = below;
        }
        recentRed[frames % AVERAGE_FRAMES] = red;
        frames++;

        long elapsed = now - startMillis;
        int bpm = elapsed > 0 ? (int) (beats * 60000L / elapsed) : 0;
        textViewBpm.setText(bpm + " bpm");
        if (elapsed >= MEASURE_MILLIS) {
            if (bpm >= 30 && bpm <= 220) {
                saveHeartRate(bpm);
            } else {
                reset();
            }
        }
    }

    private void saveHeartRate(int bpm) {
        done = true;
        HeartRateDetails heartRateDetails = new HeartRateDetails();
        heartRateDetails.setHeartRateReading(bpm);
        heartRateDetails.setTimestamp(Calendar.getInstance().getTime());
        ApplicationEx.getInstance().getDatabaseHelper().upsertHearRate(heartRateDetails);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The mean red value (0..255) of an NV21 frame: a full-size Y plane followed by interleaved
     * V and U samples, one pair per 2x2 block of pixels.
     */
    static int averageRed(byte[] yuv, int width, int height) {
        int frameSize = width * height;
        long sum = 0;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = (0xff & yuv[j * width + i]) - 16;
                if (y < 0) y = 0;
                int v = (0xff & yuv[uvp + (i & ~1)]) - 128;
                int r = 1192 * y + 1634 * v;
                if (r < 0) r = 0;
                else if (r > 262143) r = 262143;
                sum += r >> 10;
            }
        }
        return (int) (sum / frameSize);
    }
}

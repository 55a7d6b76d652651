/*
 * Packs several deferred actions into one Runnable chosen by an integer kind: resuming a task on a
 * holder, flushing a cache, delivering a barcode scan result, and registering a back-press
 * callback. The scan branch can save the captured frame as a JPEG in the cache directory, builds a
 * result intent with the decoded text, format, raw bytes and selected metadata, then sets the
 * activity result and finishes the capture. Each kind relies on first and second being the types
 * its branch casts them to.
 */
package app.bridge;

import activity.ActivityConstants;
import activity.OnBackCallbackWrapper;
import activity.OnBackPressedCallbackAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;
import android.util.LongSparseArray;

import async.ResumableTask;

import cache.CacheOwner;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.lanbeno.client.MainActivity;

import common.CallbackHolder;

import compat.CacheFlusher;

import decoding.DecodedResult;
import decoding.MetadataKey;

import imaging.RawImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import scanner.CaptureController;
import scanner.ScanResult;
import scanner.UnreadNotice;

public final class DispatchRunnable implements Runnable {

    /**
     * Kinds 0 to 2 select specific actions; every other value takes the back-callback registration
     * branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        Object second = this.second;
        Object first = this.first;
        switch (this.kind) {
            // Resumes the captured task using the holder as its target.
            case 0:
                ((ResumableTask) first).resumeOn((EntryPointHolder) second);
                return;
            case 1:
                CacheFlusher.flush((CacheOwner) first, (LongSparseArray) second);
                return;
            case 2:
                // The controller is read from the callback holder's owner, and its returnImagePath
                // flag decides whether the frame is written to a file.
                CaptureController controller = (CaptureController) ((CallbackHolder) first).owner;
                CaptureActivity captureActivity = controller.activity;
                ScanResult scanResult = (ScanResult) second;
                boolean returnImagePath = controller.returnImagePath;
                String imagePath = null;
                // Stores the scanned frame as a JPEG in the cache directory when its path is requested
                if (returnImagePath) {
                    UnreadNotice source = scanResult.source;
                    // The crop rectangle spans the whole frame, so the entire YUV image is
                    // encoded.
                    Rect rect = new Rect(0, 0, source.image.width, source.image.height);
                    RawImage rawImage = source.image;
                    YuvImage yuvImage = new YuvImage(rawImage.data, source.format, rawImage.width, rawImage.height, null);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // This quality-90 JPEG only serves as an intermediate that BitmapFactory can
                    // decode.
                    yuvImage.compressToJpeg(rect, 90, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each dimension, so a 1920x1080 frame becomes
                    // 960x540 before rotation and saving.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    int rotation = source.rotation;
                    // A nonzero rotation is applied in degrees so the saved image matches the
                    // frame's orientation; zero skips the extra bitmap copy.
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                    try {
                        // Each scan creates a new, uniquely named file in the activity's cache
                        // directory.
                        File file = File.createTempFile("barcodeimage", ".jpg", captureActivity.getCacheDir());
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        imagePath = file.getAbsolutePath();
                    } catch (IOException exception) {
                        Log.w("j", "Unable to create temporary file and store bitmap! " + exception);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(524288);
                DecodedResult result = scanResult.result;
                intent.putExtra("SCAN_RESULT", result.text);
                intent.putExtra("SCAN_RESULT_FORMAT", result.format.toString());
                byte[] rawBytes = result.rawBytes;
                // Raw bytes are attached only when present and non-empty, so an empty array adds
                // no extra.
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                Map<MetadataKey, Object> metadata = result.metadata;
                if (metadata != null) {
                    MetadataKey extensionKey = MetadataKey.UPC_EAN_EXTENSION;
                    if (metadata.containsKey(extensionKey)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(extensionKey).toString());
                    }
                    // Orientation is optional and sent as an int; when the key is absent no extra
                    // is added.
                    Number number = (Number) metadata.get(MetadataKey.ORIENTATION);
                    if (number != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", number.intValue());
                    }
                    String errorLevel = (String) metadata.get(MetadataKey.ERROR_CORRECTION_LEVEL);
                    int segmentIndex = 0;
                    if (errorLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorLevel);
                    }
                    Iterable<byte[]> iterable = (Iterable) metadata.get(MetadataKey.BYTE_SEGMENTS);
                    if (iterable != null) {
                        // Each byte segment gets its own numbered extra,
                        // SCAN_RESULT_BYTE_SEGMENTS_0, _1 and so on, in iteration order.
                        for (byte[] segment : iterable) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + segmentIndex, segment);
                            segmentIndex++;
                        }
                    }
                }
                if (imagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
                }
                // The result is set before the controller finishes, so it is in place when the
                // capture activity closes.
                captureActivity.setResult(-1, intent);
                controller.finish();
                return;
            default:
                MainActivity mainActivity = (MainActivity) first;
                OnBackPressedCallbackAdapter callbackAdapter = (OnBackPressedCallbackAdapter) second;
                int defaultValue = ActivityConstants.DEFAULT;
                // Wraps the adapter together with this activity and registers the wrapper with the
                // activity's callback registry.
                OnBackCallbackWrapper callbackWrapper = new OnBackCallbackWrapper(callbackAdapter, mainActivity);
                mainActivity.callbackRegistry.register(callbackWrapper);
                return;
        }
    }
}

/*
 * Shows the live camera preview on a SurfaceView, getting its camera from a CameraProvider set by
 * the host and releasing it when the surface is destroyed. When the surface is created or changed
 * it opens the camera if needed and binds it. It then picks a landscape preview size near the
 * surface height and a picture size of matching ratio, and shrinks the view's layout to that ratio
 * once. setCallback must be called before the surface is created, since surfaceCreated asks the
 * provider for a camera.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.List;

/**
 * A basic Camera preview class
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final static String TAG = CameraPreview.class.getSimpleName();

    /**
     * Null until the provider yields a camera, and again after releaseCamera.
     */
    private Camera camera;

    private Rect viewRect;
    private Size pictureSize, previewSize;
    private Rect previewRect;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        // Push buffers is the surface type the legacy Camera preview needs on old API levels;
        // newer ones set it automatically.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private CameraProvider callback;

    public void setCallback(CameraProvider callback) {
        this.callback = callback;
    }

    public interface CameraProvider {
        Camera openCamera();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if(viewRect == null) {
            viewRect = new Rect(0, 0, width, height);
        }
        viewRect.set(0, 0, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(camera == null) {
            camera = callback.openCamera();
        }
        bindPreviewDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // If no camera could be opened in surfaceCreated, for example before permission was
        // granted, this retries and binds it here.
        if (camera == null) {
            camera = callback.openCamera();
            if (camera != null) {
                bindPreviewDisplay(holder);
            }
        }

        if (camera != null) {
            previewRect = new Rect(0, 0, width, height);
            Parameters cameraParams = camera.getParameters();

            // pictureSize, not previewSize, guards both choices, so once a picture size exists
            // both stay fixed for this view.
            if (pictureSize == null) {
                List<Size> sizes = cameraParams.getSupportedPreviewSizes();
                int dh = previewRect.height();
                previewSize = getOptimalPreviewSize(sizes, dh);
            }
            cameraParams.setPreviewSize(previewSize.width, previewSize.height);

            if (pictureSize == null) {
                List<Size> sizes = cameraParams.getSupportedPictureSizes();
                pictureSize = getOptimalPictureSize(sizes, previewSize);
                // Fits the picture ratio into the surface: for a 1080x1920 surface and a 4:3
                // picture (ratio 1.33), viewRatio is 0.5625, so the width stays 1080 and the
                // height becomes 810.
                final double previewRatio = (double) pictureSize.width / pictureSize.height;
                final double viewRatio = (double) previewRect.width() / previewRect.height();
                int viewWidth = 0, viewHeight = 0;
                if(viewRatio >= previewRatio) {
                    viewWidth = (int) (previewRect.height() * previewRatio);
                    viewHeight = previewRect.height();
                } else {
                    viewWidth = previewRect.width();
                    viewHeight = (int) (previewRect.width() / previewRatio);
                }
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // A resize can bring another surfaceChanged, which skips this block because
                // pictureSize is now set.
                if(viewWidth != layoutParams.width){
                    layoutParams.height = viewHeight;
                    layoutParams.width = viewWidth;
                    setLayoutParams(layoutParams);
                }
            }
            if (pictureSize != null) {
                cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
            }

            try {
                // A rejected parameter set is only logged, and the preview still starts.
                camera.setParameters(cameraParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * If the display can't be bound, the camera is released, so the next surfaceChanged opens it
     * again.
     */
    private void bindPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);

        } catch (Exception e) {
            Log.e(TAG, "Error while setting preview display", e);
            releaseCamera();
        }
    }

    private void releaseCamera() {
        // Nulling the field after release lets surfaceCreated or surfaceChanged open a new camera
        // later.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private static Size getOptimalPreviewSize(List<Size> sizes, int targetHeight) {
        if (sizes == null) return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Pick the landscape size whose height is closest to the target height;
        // once a size at least as tall as the target is found, smaller ones are skipped
        for (Size size : sizes) {

            double ratio = (double) size.width / size.height;

            // Portrait sizes are skipped, so the result is null if every size is portrait. For
            // target 1080 with heights 720, 1080 and 1200: 720 gives -360, 1080 gives 0 and wins,
            // and 1200's 120 is not closer.
            if (ratio < 1.0 ) continue;

            int difHeight = size.height - targetHeight;

            if (!(difHeight < 0 && minDiff >= 0 && minDiff != Double.MAX_VALUE)
                    && Math.abs(difHeight) < Math.abs(minDiff)) {
                optimalSize = size;
                minDiff = difHeight;
            }
        }

        return optimalSize;
    }
    /**
     * Picks the size whose ratio is closest to the preview's, breaking exact ties by larger area;
     * for a 1920x1080 preview, 3840x2160 beats 1920x1080 since both are exactly 16:9.
     */
    private static Size getOptimalPictureSize(List<Size> sizes, Size previewSize) {
        Size optimalSize = null;
        final double targetRatio = (double) previewSize.width / previewSize.height;
        double minRatio = Double.MAX_VALUE;
        int square = Integer.MIN_VALUE;

        for (Size size : sizes) {
            double ratio = Math.abs((double) (size.width) / size.height - targetRatio);
            int previewSquare = size.width * size.height;
            if (ratio < minRatio || ratio == minRatio && previewSquare > square) {
                optimalSize = size;
                square = previewSquare;
                minRatio = ratio;
            }
        }
        return optimalSize;
    }
}

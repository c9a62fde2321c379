/*
 * Base view for camera QR scanning, which stacks a full-size SurfaceView under a hidden scan-frame
 * overlay and hands preview frames to a subclass decoder. Preview starts only once the camera is
 * open and the surface exists, and these can happen in either order. Both startCamera and
 * surfaceCreated call startPreview, which returns early until the other step has happened.
 * Recognition is gated by mSpotAble, which startSpotAndShowRect sets and which a successful decode
 * or stopSpotAndHiddenRect clears. Brightness changes, results and camera errors all go to the
 * same Delegate.
 */
package jmg.comcom.utils.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * 扫码控件：相机预览（SurfaceView）加一个扫描框。开始识别后，每一帧预览数据交给processData解码，
 * 识别成功一次就回调Delegate.onScanQRCodeSuccess并停止识别，直到再次startSpotAndShowRect。
 * 预览回调在打开相机的线程（主线程）上执行，所以解码和回调都在主线程。
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {

    /** 平均亮度低于这个值视为环境过暗 */
    private static final int DARK_LIMIT = 60;

    protected Camera mCamera;
    protected Delegate mDelegate;
    private SurfaceView mSurfaceView;
    private ScanBoxView mScanBoxView;
    /**
     * startPreview requires this to be true, because setPreviewDisplay needs a live surface.
     */
    private boolean mSurfaceCreated = false;
    private boolean mSpotAble = false;
    /**
     * Stays null until the first frame is measured, so the first reading is always reported, and
     * after that only changes are.
     */
    private Boolean mIsDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceCreated = true;
                // If the camera is already open, preview begins now; otherwise startCamera starts
                // it later.
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceCreated = false;
                // The camera stays open when the surface goes away, and a new surface restarts
                // preview through surfaceCreated.
                if (mCamera != null) {
                    mCamera.stopPreview();
                }
            }
        });
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        // The frame stays hidden until recognition starts.
        mScanBoxView.setVisibility(View.GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 打开后置相机并开始预览；打开失败回调onScanQRCodeOpenCameraError
     */
    public void startCamera() {
        // A second call while the camera is open does nothing.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open() with no argument opens the first back-facing camera or returns null if
            // there is none. Null is turned into an exception here so that it takes the same error
            // path as other failures.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new RuntimeException("no back-facing camera");
            }
            // Rotates only the on-screen preview to portrait, while the byte data given to
            // onPreviewFrame stays in the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only where the camera supports it; otherwise the camera's
            // own focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Releasing and clearing the camera here lets a later startCamera try again, since
            // that method returns early while mCamera is set.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceCreated) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止识别并关闭相机
     */
    public void stopCamera() {
        stopSpotAndHiddenRect();
        if (mCamera != null) {
            // The callback is removed before release, so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 开始识别并显示扫描框
     */
    public void startSpotAndShowRect() {
        mSpotAble = true;
        mScanBoxView.setVisibility(View.VISIBLE);
    }

    /**
     * 停止识别并隐藏扫描框
     */
    public void stopSpotAndHiddenRect() {
        mSpotAble = false;
        mScanBoxView.setVisibility(View.GONE);
    }

    public void onDestroy() {
        stopCamera();
        // Dropping the delegate after stopCamera keeps any later callback from reaching the owner.
        mDelegate = null;
    }

    /**
     * 预览帧（NV21）。识别中才解码；成功一次后停止识别
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mSpotAble || data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        checkBrightness(data, size.width, size.height);
        String result = processData(data, size.width, size.height);
        // mSpotAble is checked again because the delegate, called from checkBrightness during this
        // same frame, may have stopped recognition.
        if (result != null && mSpotAble) {
            // Cleared before the callback, so startSpotAndShowRect must be called again to scan
            // another code.
            mSpotAble = false;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(result);
            }
        }
    }

    /**
     * 取亮度平面（前width*height字节）的抽样平均值，明暗变化时回调onCameraAmbientBrightnessChanged
     */
    private void checkBrightness(byte[] data, int width, int height) {
        // In NV21 the first width*height bytes are the luminance plane, one byte per pixel.
        int count = width * height;
        long sum = 0;
        int n = 0;
        // Every tenth luminance byte is sampled, bounded by the array length as well; for example,
        // a 640x480 frame gives 30720 samples.
        for (int i = 0; i < count && i < data.length; i += 10) {
            // The mask turns the signed byte into the range 0 to 255.
            sum += data[i] & 0xFF;
            n++;
        }
        if (n == 0) {
            return;
        }
        // Uses integer division, so an average of 59 counts as dark and an average of 60 does not.
        boolean isDark = sum / n < DARK_LIMIT;
        if (mIsDark == null || mIsDark != isDark) {
            mIsDark = isDark;
            if (mDelegate != null) {
                mDelegate.onCameraAmbientBrightnessChanged(isDark);
            }
        }
    }

    /**
     * 解码一帧NV21数据，识别不到返回null
     */
    protected abstract String processData(byte[] data, int width, int height);

    public interface Delegate {
        /** 识别成功 */
        void onScanQRCodeSuccess(String result);

        /** 环境明暗变化 */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /** 打开相机出错 */
        void onScanQRCodeOpenCameraError();
    }

    /**
     * 预览中央的正方形扫描框
     */
    private static class ScanBoxView extends View {
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanBoxView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The side is two thirds of the shorter dimension and the box is centred; a 1080x1920
            // view gives a side of 720, left 180 and top 600.
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mPaint);
        }
    }
}

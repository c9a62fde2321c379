/*
 * Supplies the decoder for QRCodeView. Each NV21 frame is wrapped as a luminance source over the
 * whole frame, binarised with HybridBinarizer, and passed to a zxing QR reader with a UTF-8
 * character set hint. A frame with no readable code returns null, which leaves recognition running
 * for the next frame.
 */
package jmg.comcom.utils.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

import jmg.comcom.utils.core.QRCodeView;

/**
 * 用zxing识别二维码的扫码控件
 */
public class ZXingView extends QRCodeView {

    /**
     * One reader is reused across frames, and the reset in finally clears its state after every
     * attempt, whether it succeeds or fails.
     */
    private QRCodeReader mReader = new QRCodeReader();
    private Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    public ZXingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHints.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        // Reads only the leading luminance plane of the buffer, cropped to the full frame and not
        // mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
            return result.getText();
        } catch (ReaderException e) {
            // ReaderException covers the not-found, checksum and format failures, and all of them
            // are treated as no code in this frame.
            return null;
        } finally {
            mReader.reset();
        }
    }
}

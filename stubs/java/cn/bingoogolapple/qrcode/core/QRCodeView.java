// Stand-in for cn.bingoogolapple.qrcode.core.QRCodeView of the BGAQRCode library (not served). The
// camera is a device, so this is a plain view: it draws the scan frame when shown, and 1.5 s after
// spotting starts it hands the delegate the text of the system property "qrcode.scan.text" as the
// scanned code (nothing when the property is unset, like a camera that sees no code). Spotting
// stops after each result, as the real scanner does until startSpot is called again.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public static final String SCAN_TEXT_PROPERTY = "qrcode.scan.text";
    private static final int SPOT_DELAY = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private Delegate delegate;
    private boolean showRect;

    private final Runnable spot = new Runnable() {
        @Override
        public void run() {
            String text = System.getProperty(SCAN_TEXT_PROPERTY);
            if (text != null && delegate != null) {
                delegate.onScanQRCodeSuccess(text);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
    }

    public void showScanRect() {
        showRect = true;
        invalidate();
    }

    public void hiddenScanRect() {
        showRect = false;
        invalidate();
    }

    public void startSpot() {
        handler.removeCallbacks(spot);
        handler.postDelayed(spot, SPOT_DELAY);
    }

    public void stopSpot() {
        handler.removeCallbacks(spot);
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        hiddenScanRect();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showRect) {
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, paint);
        }
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}

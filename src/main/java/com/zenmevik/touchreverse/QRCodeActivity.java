/*
 * Shows the "room_id" string from the starting intent as a square QR code whose side is 80% of the
 * screen width, with a close button that finishes the activity. textToImage uses ZXing to encode
 * the text into a bit matrix, then paints set cells black and the rest white into a bitmap. Any
 * exception thrown while building the image is only logged.
 */
package com.zenmevik.touchreverse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QRCodeActivity extends AppCompatActivity {

    private ImageView qrcodeCloseImageView;
    private TextView qrcodeTitleTextView;
    private ImageView qrCodeQRImageView;
    private String TAG = "QRCodeActivity";
    private Utility util = new Utility();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        qrcodeTitleTextView = findViewById(R.id.qrcodeTitleTextView);
        qrcodeCloseImageView = findViewById(R.id.qrcodeCloseImageView);
        qrCodeQRImageView = findViewById(R.id.qrCodeQRImageView);

        String roomId = getIntent().getStringExtra("room_id");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics measures the whole display, including the system bar areas.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        // For example, a display 1080 px wide gives round(864.0) = 864, used for both sides.
        int width = (int) Math.round(displayMetrics.widthPixels * 0.8);
        int height = width;

        Bitmap qrcode = null;
        try {
            qrcode = textToImage(roomId, width, height);
            qrCodeQRImageView.setImageBitmap(qrcode);
        } catch (Exception e) {
            Log.d(TAG, "textToImage error " + e.getLocalizedMessage());
        }

        qrcodeCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The null hints argument leaves ZXing's defaults in place. An IllegalArgumentException from
     * encode returns null instead of being thrown.
     */
    private Bitmap textToImage(String text, int width, int height)
            throws WriterException, NullPointerException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    text, BarcodeFormat.QR_CODE,
                    width, height, null
            );
        } catch (IllegalArgumentException e) {
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        // Row-major pixel array: cell (x, y) goes to index y * width + x, so (2, 1) in a 5-wide
        // matrix is index 7.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y)?
                        Color.BLACK:Color.WHITE;
            }
        }
        // ARGB_4444 uses two bytes per pixel, and pure black and white survive the lower
        // precision.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, width, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }
}

package cn.obribex.jsdljyrrs.homepage.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.obribex.jsdljyrrs.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码对话框
 * Shows a QR code of the fee-standard page (the page F2FPayActivity opens under 收费标准), so the
 * other party can open it on their own phone.
 */
public class QrCodeDialog extends DialogFragment {

    // The fee-standard page; F2FPayActivity's web view loads it through the server setting.
    public static final String CHARGING_STANDARD_URL = "https://pubwechat.example/kg_pidwx/hsrc/ChargingStandard";

    private View mView;
    private ImageView img_qrcode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_qrcode, container, false);
        img_qrcode = mView.findViewById(R.id.img_qrcode);
        int size = getResources().getDimensionPixelSize(R.dimen.qrcode_size);
        Bitmap bitmap = createQrCode(CHARGING_STANDARD_URL, size);
        if (bitmap != null) {
            img_qrcode.setImageBitmap(bitmap);
        }
        return mView;
    }

    /**
     * Encodes content as a size x size QR code, black modules on white. Returns null if zxing
     * cannot encode it.
     */
    private Bitmap createQrCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}

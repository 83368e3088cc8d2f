/*
 * Dialog that shows a given bitmap in a zoomable PhotoView and closes on a tap on the photo or
 * outside the dialog.
 */
package cn.obribex.jsdljyrrs.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import cn.obribex.jsdljyrrs.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgDialog extends Dialog {
    private Context mContext;
    private Bitmap loadedImage;
    private PhotoView iv_photo;
    private String path;

    /**
     * The bitmap is only stored here. It goes into the view in onCreate, which runs on the first
     * show().
     */
    public ImgDialog(Context context, int theme, Bitmap loadedImage) {
        super(context, theme);
        this.mContext = context;
        this.loadedImage = loadedImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_img);
        iv_photo = findViewById(R.id.iv_photo);
        iv_photo.setImageBitmap(loadedImage);
        iv_photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                ImgDialog.this.dismiss();
            }
        });
        // Outside taps cancel the dialog; taps on the photo dismiss it through the listener above.
        this.setCanceledOnTouchOutside(true);
    }


}

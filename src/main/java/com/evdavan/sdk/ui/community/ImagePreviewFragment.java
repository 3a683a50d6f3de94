/*
 * Decodes the image file named in the arguments into a fit-centred image view that fills the
 * fragment, and goes back when the image is tapped.
 */
package com.evdavan.sdk.ui.community;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * Shows the picture stored at the path given as BITMAP_PATH, whole, in the full frame.
 */
public class ImagePreviewFragment extends BaseFragment {

    @Override
    protected void onInitData() {
        super.onInitData();
        setFragmentSize(2);
    }

    @Override
    protected View onInitView(View rootView) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Without arguments or without a path, nothing is decoded and the view stays empty; a file
        // that fails to decode also leaves it blank.
        String path = getArguments() != null ? getArguments().getString("BITMAP_PATH") : null;
        if (path != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        // The whole image view is the tap target.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return imageView;
    }
}

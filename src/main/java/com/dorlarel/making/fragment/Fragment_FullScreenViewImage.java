package com.dorlarel.making.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dorlarel.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the image at argument "imagePath" full screen, or the no-image picture without one.
 */
public class Fragment_FullScreenViewImage extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imgFullScreen = (ImageView) inflater.inflate(R.layout.xml_full_screen_image, container, false);
        String imagePath = getArguments().getString("imagePath");
        // The placeholder slide of a product without an image hands on no path, and Picasso
        // draws nothing for a null path, so the no-image picture is shown directly.
        if (imagePath == null) {
            imgFullScreen.setImageResource(R.mipmap.noimage);
            return imgFullScreen;
        }
        Picasso.with(getActivity())
                .load(imagePath)
                .error(R.mipmap.noimage)
                .into(imgFullScreen);
        return imgFullScreen;
    }
}

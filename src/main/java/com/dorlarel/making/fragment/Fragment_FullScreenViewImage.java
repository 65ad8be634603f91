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
 * Shows the image at argument "imagePath" full screen.
 */
public class Fragment_FullScreenViewImage extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imgFullScreen = (ImageView) inflater.inflate(R.layout.xml_full_screen_image, container, false);
        Picasso.with(getActivity())
                .load(getArguments().getString("imagePath"))
                .error(R.mipmap.noimage)
                .into(imgFullScreen);
        return imgFullScreen;
    }
}

/*
 * Shows one image full screen in a zoomable PhotoView and removes itself from the activity when
 * the photo is tapped. newInstance packs a unit id and an image url into the arguments, and
 * onCreate reads them back. onCreateView loads the image from a cached file under that unit when
 * one exists, and from the url otherwise.
 */
package com.zalrino.sunnytask.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.utils.FileUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageFragment extends BaseFragment
{


    PhotoView image;

    /**
     * Bundle keys shared by newInstance and onCreate. Both sides must use the same strings, or the
     * values come back null.
     */
    private static final String IMAGE_URL = "image";
    private static final String UNITID = "unitId";
    private String imageUrl;
    private  String mUnitID;

    /**
     * Use this instead of the bare constructor, because onCreateView relies on the url placed in
     * the arguments here.
     */
    public static ImageFragment newInstance(String unitId,String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, url);
        args.putString(UNITID, unitId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, imageUrl and mUnitID stay null.
        if (getArguments() != null) {
            imageUrl = getArguments().getString(IMAGE_URL);
            mUnitID=getArguments().getString(UNITID);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_image, container, false);
        // The id comes from io.vov.vitamio.R, so fragment_image must declare the PhotoView under
        // that id.
        image = (PhotoView) view.findViewById(io.vov.vitamio.R.id.image);

        image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                // Removes the fragment registered under the tag imageFragment, so this fragment
                // must have been added with that tag for a tap to close it.
                // commitAllowingStateLoss lets this run even after the activity has saved its
                // state, at the cost of that change possibly not being restored.
                FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
                FragmentTransaction transaction=fragmentManager.beginTransaction();
                Fragment fragmemnt=fragmentManager.findFragmentByTag("imageFragment");
                transaction.remove(fragmemnt);
                transaction.commitAllowingStateLoss();
            }
        });

        // Prefer the locally cached copy of the image when it exists
        File file=new File(FileUtils.getQuesImgFilePath(mUnitID,imageUrl.substring(imageUrl.lastIndexOf("/")+1,imageUrl.length())));
        if(file.exists())
            MyApplication.imageLoader.displayImage("file://"+file.getAbsolutePath(), image, MyApplication.options);
        else
            MyApplication.imageLoader.displayImage(imageUrl, image, MyApplication.options);

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Both destroy hooks only delegate to BaseFragment and release nothing themselves.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}

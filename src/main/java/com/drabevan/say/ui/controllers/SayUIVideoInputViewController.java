package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.drabevan.say.ui.contentmodels.SayUIVideoInputReactorModel;

/**
 * Video question: as the image question, with one record button and a frame of the recorded
 * video as its preview.
 */
public class SayUIVideoInputViewController extends SayUIImageInputViewController {

    public SayUIVideoInputViewController(Context context, SayUIVideoInputReactorModel model) {
        super(context, model);
    }

    @Override
    protected void showPreview(String path) {
        previewView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
    }
}

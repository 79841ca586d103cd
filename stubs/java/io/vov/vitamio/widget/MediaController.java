package io.vov.vitamio.widget;

import android.content.Context;

/** Stand-in for Vitamio's MediaController: the platform's play/pause and seek bar controller. */
public class MediaController extends android.widget.MediaController {

    public MediaController(Context context) {
        super(context);
    }
}

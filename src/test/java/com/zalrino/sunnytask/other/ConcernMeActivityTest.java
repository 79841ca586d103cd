/*
 * Checks the QR-code screen for user 1001. With a network, the code image loads at 210 px wide,
 * and the save button writes ConcernMe.jpg into the public DCIM folder and toasts its path. With
 * no active network, only a toast and the image view's background placeholder appear. Both tests
 * read their results through Robolectric shadows of the toast and the connectivity manager.
 */
package com.zalrino.sunnytask.other;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.ConcernMeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ConcernMeActivityTest {

    @Before
    public void setUp() {
        OtherHost.signIn("1001");
    }

    @Test
    public void showsTheQrCodeAndSavesItToDcim() throws Exception {
        ConcernMeActivity screen = Host.start(ConcernMeActivity.class, null);
        ImageView qr = screen.findViewById(R.id.qr_code_iv);
        Host.waitFor(() -> qr.getDrawable() != null, 10000);
        assertEquals(210, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        screen.findViewById(R.id.saveimage_bt).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ConcernMe.jpg");
        // Saving ends after the click returns, so the test waits for the exact toast (prefix,
        // newline, full path) before checking the file is non-empty.
        Host.waitFor(() -> ("已保存到\n" + saved.getPath()).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(saved.length() > 0);
    }

    @Test
    public void withoutNetworkOnlyThePlaceholderShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is what the screen treats as offline; it must be set before
        // start, because the toast is read right after the screen opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        ConcernMeActivity screen = Host.start(ConcernMeActivity.class, null);
        ImageView qr = screen.findViewById(R.id.qr_code_iv);
        assertEquals(screen.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // No bitmap is set at all; the placeholder comes only from the view's background.
        assertNull(qr.getDrawable());
        assertTrue(qr.getBackground() != null);
    }
}

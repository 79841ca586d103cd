/*
 * Tests the personal tab, fragment 3 of MainActivity: the pupil's name, user id and avatar, the
 * four menu rows, and changing the avatar from the album or the camera. Native graphics mode makes
 * bitmaps really encode, decode and scale. Every test picture is one colour, PHOTO, so the shown
 * avatar can be checked by sampling its centre pixel. Both avatar paths end in assertUploaded,
 * which requires the server's AvatarUrl, the saved preference and the uploaded 350 by 350 image to
 * agree.
 */
package com.zalrino.sunnytask.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.FeedBackActivity;
import com.zalrino.sunnytask.activity.HelpActivity;
import com.zalrino.sunnytask.activity.MainActivity;
import com.zalrino.sunnytask.activity.SystemActivity;
import com.zalrino.sunnytask.activity.UserManageActivity;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import stubserver.FileRoutes;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonFragmentTest {
    /**
     * The single colour filling every test picture; isPhotoColour compares against it.
     */
    private static final int PHOTO = Color.rgb(40, 120, 200);
    private Map<String, Object> pupil;
    private MainActivity main;
    private View page;

    @Before
    public void setUp() {
        pupil = SignedIn.pupil01();
        main = Host.start(MainActivity.class, null);
        main.findViewById(R.id.tab_rb_d).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page = main.fragments.get(3).getView();
    }

    @Test
    public void showsThePupilAndOpensEachMenuRow() throws Exception {
        assertEquals("李小明:", ((TextView) page.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("pupil01", ((TextView) page.findViewById(R.id.user_id)).getText().toString());
        // The avatar loads asynchronously; the wait ends once the view shows the exact bitmap the
        // image loader cached for the pupil's AvatarUrl.
        Host.waitFor(() -> showsAvatarFrom((String) pupil.get("AvatarUrl")), 10000);

        ListView menu = page.findViewById(R.id.personalCenterlist);
        shadowOf(menu).populateItems();
        Class<?>[] screens = {UserManageActivity.class, HelpActivity.class, FeedBackActivity.class, SystemActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Thread.sleep(i == 0 ? 0 : 1600); // the menu ignores a tap within 1.5 s of the last one
            menu.performItemClick(menu.getChildAt(i), i, i);
            // Row i must start screens[i], so the order of the menu rows is fixed by this array.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        ShadowActivity.IntentForResult pick = choose(1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked URI is served a 640 by 480 PNG, wider than tall, so the crop to a square is
        // exercised.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(picture(640, 480)));
        // Delivers the album's answer to the request the app started; the app then crops and
        // uploads the picture.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertUploaded();
    }

    @Test
    public void cameraOpensOnceItsPermissionIsAllowed() throws Exception {
        // CAMERA is not yet granted, so item 0 starts the permission request intent instead of the
        // camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", choose(0).intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // the user allows it: the system answers the activity that asked
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is handed to the activity directly, since the test is the only thing playing
        // the system's part here.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera app writes its picture to the file behind the app's FileProvider URI (path "external" = external storage)
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The part of the URI path after "/external/" is taken as relative to external storage; a
        // 480 by 640 picture, taller than wide, is written there before the result arrives.
        try (OutputStream o = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length())))) {
            o.write(picture(480, 640));
        }
        // The data intent is null because the camera's picture is already in the output file.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertUploaded();
    }

    /** Taps the avatar, then 拍照 (0) or 从相册选择 (1); answers what the app started for a result. */
    private ShadowActivity.IntentForResult choose(int item) {
        page.findViewById(R.id.head_image).performClick();
        // Item 0 is the camera choice and item 1 the album choice. The looper is idled so the
        // app's startActivityForResult has run before it is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void assertUploaded() throws Exception {
        Host.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        String url = (String) pupil.get("AvatarUrl");
        // A new upload must replace the URL the pupil started with.
        assertNotEquals("http://oss.tasks.example/avatar/1001.png", url);
        assertEquals(url, SharedPreferencesUtil.getAvatarUrl());
        // The upload is keyed by the URL with FileRoutes.BASE removed. Whether the source was 640
        // by 480 or 480 by 640, the stored image must decode to 350 by 350.
        byte[] stored = (byte[]) StandInServer.map("uploads").get(url.substring(FileRoutes.BASE.length()));
        Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(350, avatar.getWidth());
        assertEquals(350, avatar.getHeight());
        // The avatar view is reloaded asynchronously and must end up showing the uploaded colour.
        Host.waitFor(() -> isPhotoColour(((BitmapDrawable) ((ImageView) page.findViewById(R.id.head_image)).getDrawable()).getBitmap()), 10000);
    }

    /** True when the avatar view shows the bitmap the image loader fetched from url. */
    private boolean showsAvatarFrom(String url) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.head_image)).getDrawable()).getBitmap();
        for (String key : MyApplication.imageLoader.getMemoryCache().keys()) {
            // Memory-cache keys for a URL start with the URL and "_". The comparison is by
            // reference, so only the very bitmap in the view counts.
            if (key.startsWith(url + "_") && MyApplication.imageLoader.getMemoryCache().get(key) == shown) return true;
        }
        return false;
    }

    private static boolean isPhotoColour(Bitmap b) {
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // The sum of the channel differences must stay under 20. For example, a pixel of (45, 118,
        // 200) gives 5 + 2 + 0 = 7 and passes. This allows for small shifts from scaling and
        // re-encoding.
        return Math.abs(Color.red(p) - Color.red(PHOTO)) + Math.abs(Color.green(p) - Color.green(PHOTO))
                + Math.abs(Color.blue(p) - Color.blue(PHOTO)) < 20;
    }

    private static byte[] picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(PHOTO);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the bytes decode back to exactly PHOTO before the app touches them.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The page's view is made anew (the fragment itself kept): the menu still has its four rows. */
    @Test
    public void menuKeepsFourRowsWhenTheViewIsMadeAgain() {
        Fragment person = main.fragments.get(3);
        // Detach then attach with commitNow destroys and rebuilds the fragment's view at once
        // while keeping the fragment. The adapter must then report 4 rows, no more and no fewer.
        main.getSupportFragmentManager().beginTransaction().detach(person).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(person).commitNow();
        ListView menu = person.getView().findViewById(R.id.personalCenterlist);
        assertEquals(4, menu.getAdapter().getCount());
    }
}

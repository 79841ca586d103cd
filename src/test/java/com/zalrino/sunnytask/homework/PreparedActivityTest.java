/*
 * Opens PreparedActivity for hw-103 and checks two results: its WebView loads the preview address
 * built from that id, and the server record's StuTaskState then reads "2", the same value the
 * submit test expects after a homework is handed in.
 */
package com.zalrino.sunnytask.homework;

import android.content.Intent;
import android.webkit.WebView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.PreparedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** D2: a preview opens the page the server names, and counts as done. */
@RunWith(AppTestRunner.class)
public class PreparedActivityTest {

    @Before
    public void setUp() {
        Homework.signIn();
    }

    @Test
    public void previewLoadsItsPage() throws Exception {
        PreparedActivity a = Homework.start(PreparedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreparedActivity.class).putExtra("id", "hw-103"));
        WebView web = (WebView) a.findViewById(R.id.web);
        // The page loads only after the activity has worked, so the test polls getLastLoadedUrl
        // rather than reading it once.
        Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        assertEquals("http://st.tasks.example/homework/preview/hw-103", shadowOf(web).getLastLoadedUrl());
        assertEquals("2", Homework.homework("hw-103").get("StuTaskState"));
    }
}

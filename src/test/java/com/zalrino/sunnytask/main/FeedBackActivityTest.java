/*
 * Drives the feedback screen by typing into its text box and pressing commit, then checks both the
 * toast and what StandInServer kept in its feedbacks list. setUp signs pupil01 in first, so the
 * request carries UserID 1001 and the token the server holds. The pupil map is the server's own
 * record, so changing its Token makes the app's next request stale.
 */
package com.zalrino.sunnytask.main;

import android.widget.EditText;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.FeedBackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class FeedBackActivityTest {
    private Map<String, Object> pupil;
    private FeedBackActivity screen;

    @Before
    public void setUp() {
        pupil = SignedIn.pupil01();
        screen = Host.start(FeedBackActivity.class, null);
    }

    /**
     * Replaces the whole text and taps commit; the screen's checks run on that click.
     */
    private void send(String text) {
        ((EditText) screen.findViewById(R.id.feedback_edt)).setText(text);
        screen.findViewById(R.id.commit).performClick();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        send("希望能多一些英语听力作业");
        Host.waitFor(() -> screen.isFinishing(), 10000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> kept = StandInServer.list("feedbacks").get(0);
        assertEquals("1001", kept.get("UserID"));
        assertEquals("希望能多一些英语听力作业", kept.get("Feedback"));
    }

    @Test
    public void blankAndTooLongAreNotSent() {
        send("   ");
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        // new char[301] is 301 '\0' characters and replace turns each one into 好, one character
        // over the 300 limit named in the toast.
        send(new String(new char[301]).replace('\0', '好'));
        assertEquals("当前字数大于300!", ShadowToast.getTextOfLatestToast());
        // Neither the blank nor the over-long text reaches the server.
        assertTrue(StandInServer.list("feedbacks").isEmpty());
    }

    @Test
    public void refusedWhenTheTokenIsStale() throws Exception {
        // The app still sends token-1001 while the server now expects "another", so the server
        // refuses and the screen must stay open.
        pupil.put("Token", "another");
        send("意见");
        Host.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(screen.isFinishing());
        assertTrue(StandInServer.list("feedbacks").isEmpty());
    }
}

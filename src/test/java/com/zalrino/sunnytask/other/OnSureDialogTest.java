/*
 * Checks the question-picking dialog. It lists each question as book, unit and the tail of its
 * title, and its sure button posts an EventMessage with code 1001 and the chosen index over the
 * default EventBus, then closes. The test instance subscribes to collect posted events as
 * code:data strings, registering before each test and unregistering after it. setUp builds two
 * questions from JSON with Gson, shows the list dialog and keeps its ListView for pick, which
 * clicks a row by position.
 */
package com.zalrino.sunnytask.other;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.bean.EventMessage;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunytask.dialog.OnSureDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class OnSureDialogTest {
    private final List<String> posted = new ArrayList<>();
    private OnSureDialog dialog;
    private ListView list;
    private List<Question> questions;

    @Subscribe
    public void on(EventMessage<String> event) {
        // Each event becomes "code:data", so a whole test's posts can be compared as one list
        // string, e.g. "[1001:1]".
        posted.add(event.getCode() + ":" + event.getData());
    }

    @Before
    public void setUp() {
        // Registration must happen before the dialog can post; unregistering in tearDown stops a
        // finished test instance from still receiving events.
        EventBus.getDefault().register(this);
        questions = new Gson().fromJson("[{\"bkns\":\"人教版PEP\",\"Unit\":\"Starter\",\"QuestionTitle\":\"Follow me. Key Words\"},"
                + "{\"bkns\":\"人教版PEP\",\"Unit\":\"Starter\",\"QuestionTitle\":\"Reading 朗读对话\"}]", new TypeToken<List<Question>>() { }.getType());
        dialog = new OnSureDialog(Host.start(FragmentActivity.class, null));
        dialog.showListDialog(0, 0, questions);
        list = dialog.findViewById(R.id.listView);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void pick(int position) {
        list.performItemClick(null, position, position);
    }

    @Test
    public void pickingAQuestionPosts1001WithItsIndex() {
        View row = list.getAdapter().getView(1, null, list);
        // The row joins book and unit with '>' and then shows only the part of the title after
        // "Reading", not the whole title.
        assertEquals("人教版PEP>Starter> 朗读对话", ((TextView) row.findViewById(R.id.details_item_title)).getText().toString());
        pick(1);
        dialog.findViewById(R.id.tvSure).performClick();
        // A single post whose data is the picked position 1, and the dialog is then dismissed.
        assertEquals("[1001:1]", posted.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sureWithoutAChoiceKeepsTheDialogOpen() {
        dialog.findViewById(R.id.tvSure).performClick();
        // The first sure click comes before any pick. Picking row 0 twice leaves no choice, so the
        // second sure click posts nothing either.
        pick(0);
        pick(0);
        dialog.findViewById(R.id.tvSure).performClick();
        assertTrue(posted.isEmpty());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void shownAgainItStartsWithNoChoice() {
        pick(1);
        dialog.findViewById(R.id.tvSure).performClick();
        // Showing the dialog again clears the earlier pick, so this sure click adds nothing and
        // the dialog stays open; only the first post is in the list.
        dialog.showListDialog(0, 0, questions);
        dialog.findViewById(R.id.tvSure).performClick();
        assertEquals("[1001:1]", posted.toString());
        assertTrue(dialog.isShowing());
    }
}

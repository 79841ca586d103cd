/*
 * Opens the help list, checks that it has one row per entry in HelpWord's asklist, then taps row 4
 * and feeds the started intent into AnswerActivity. The expected answer is answerlist entry 4 with
 * a leading newline, so the question and answer lists must stay index-aligned.
 */
package com.zalrino.sunnytask.main;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.AnswerActivity;
import com.zalrino.sunnytask.activity.HelpActivity;
import com.zalrino.sunnytask.utils.HelpWord;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HelpActivityTest {

    @Test
    public void questionOpensItsAnswer() {
        HelpActivity help = Host.start(HelpActivity.class, null);
        ListView list = help.findViewById(R.id.help_list);
        // Robolectric lays out no list rows by itself; populateItems creates them so getChildAt(4)
        // exists.
        shadowOf(list).populateItems();
        assertEquals(HelpWord.getHelpword().asklist.size(), list.getCount());
        list.getChildAt(4).performClick();

        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), next.getComponent().getClassName());
        // The intent from the tap is reused as the start intent, so whatever extras the list puts
        // in it are what AnswerActivity reads.
        AnswerActivity answer = Host.start(AnswerActivity.class, next);
        assertEquals("怎样更换头像？", ((TextView) answer.findViewById(R.id.ask_tv)).getText().toString());
        assertEquals("\n" + HelpWord.getHelpword().answerlist.get(4),
                ((TextView) answer.findViewById(R.id.answer_tv)).getText().toString());
    }
}

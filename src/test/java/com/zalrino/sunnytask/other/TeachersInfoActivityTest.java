/*
 * Checks the teachers screen for a signed-in pupil. The screen loads the class's teachers and then
 * shows the list, the ll_isnull panel or the ll_fail panel, and its reload button fetches again.
 * open starts the screen and waits for ll_loading to become GONE, which each of these outcomes
 * reaches. Rows are read by inflating them through the list's adapter.
 */
package com.zalrino.sunnytask.other;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.TeachersInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class TeachersInfoActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Starts the screen and waits until the loading panel gives way to another view. */
    private static TeachersInfoActivity open() throws Exception {
        TeachersInfoActivity screen = Host.start(TeachersInfoActivity.class, null);
        View loading = screen.findViewById(R.id.ll_loading);
        Host.waitFor(() -> loading.getVisibility() == View.GONE, 10000);
        return screen;
    }

    @Test
    public void listsTheTeachersOfThePupilsClass() throws Exception {
        OtherHost.signIn("1001");
        ListView list = open().findViewById(R.id.s_t_listview);
        ListAdapter adapter = list.getAdapter();
        assertEquals(View.VISIBLE, list.getVisibility());
        // User 1001 has two teachers; row 0 shows the name and ID with their label prefixes and
        // the subject as plain text.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("姓名 ：张老师", text(row, R.id.s_t_name));
        assertEquals("英语老师", text(row, R.id.s_t_type));
        assertEquals("ID ：teacher01", text(row, R.id.s_t_id));
    }

    @Test
    public void refusedAndEmptyAnswersShowTheirPanels() throws Exception {
        OtherHost.signIn("9999");
        // The unknown user 9999 gets the ll_isnull panel.
        assertEquals(View.VISIBLE, open().findViewById(R.id.ll_isnull).getVisibility());

        OtherHost.signIn("1001");
        // Clearing the server's teachers list makes the next load return no rows, which shows
        // ll_fail.
        StandInServer.list("teachers").clear();
        assertEquals(View.VISIBLE, open().findViewById(R.id.ll_fail).getVisibility());
    }

    @Test
    public void reloadAfterANullListShowsTheTeachers() throws Exception {
        OtherHost.signIn("1001");
        TeachersInfoActivity screen = open();
        ReflectionHelpers.setField(screen, "list", null); // what an answer with a null Data leaves
        screen.findViewById(R.id.reload).performClick();
        // The wait ends once the reload stores a list again; the adapter count then confirms both
        // teachers reached the view.
        Host.waitFor(() -> ReflectionHelpers.getField(screen, "list") != null, 10000);
        assertEquals(2, ((ListView) screen.findViewById(R.id.s_t_listview)).getAdapter().getCount());
    }
}

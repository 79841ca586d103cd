/*
 * Shared helpers for the homework tests. signIn seeds the preferences from the StandInServer book
 * list. start and taskFragment bring up screens through Host. questions, show, choose and type
 * drive TaskDetailActivity's pager pages. Every test calls signIn first, because it initialises
 * SharedPreferencesUtil before anything is saved to it. A page is found by its view id matching
 * its pager position, so show waits until the pager has built that page before choose or type
 * search it for views.
 */
package com.zalrino.sunnytask.homework;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.fragment.TaskFragment;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

/** The homework tests' host part: the signed-in pupil, screens started as the code starts them, and taps on question pages. */
final class Homework {
    private Homework() {
    }

    /** What log-in leaves in the preferences for pupil 1001: its ID and its books. */
    static void signIn() {
        // View animations run as on a device, frame by frame when drawn, not stepped to their end (the input cursor blinks 10^6 times)
        ShadowView.setUseRealViewAnimations(true);
        // the device plays the app's own sounds (assets)
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(600, 0));
        // initPreferences must run before the two saves below, which write through
        // SharedPreferencesUtil.
        SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
        SharedPreferencesUtil.savaUserID("1001");
        List<Map<String, Object>> books = new ArrayList<>();
        // Only BookID and BookName of each homeworkBooks entry are copied, in the server's order,
        // and the LinkedHashMap keeps that key order in the JSON; an empty server list saves "[]".
        for (Map<String, Object> b : StandInServer.list("homeworkBooks")) {
            Map<String, Object> book = new LinkedHashMap<>();
            book.put("BookID", b.get("BookID"));
            book.put("BookName", b.get("BookName"));
            books.add(book);
        }
        SharedPreferencesUtil.saveBookList(new Gson().toJson(books));
    }

    /**
     * Returns the homework record whose StuTaskID equals id, so tests can read what the app wrote
     * back (StuTaskState, StuScore, Answers) or edit the record before a screen opens.
     */
    static Map<String, Object> homework(String id) {
        return StandInServer.find("homework", "StuTaskID", id);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Host.start(type, intent);
    }

    /** TaskFragment in a plain FragmentActivity. */
    static FragmentActivity taskFragment() {
        // commitNow attaches the fragment synchronously, so its views exist in the host's content
        // area when this returns.
        FragmentActivity host = start(FragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TaskFragment()).commitNow();
        return host;
    }

    /** TaskDetailActivity as TaskFragment and TaskReportActivity start it, once its first shown page is built. */
    static TaskDetailActivity questions(String id, String type) throws Exception {
        // The type extra selects the mode used in these tests: StuDoWork to answer, StuDetails to
        // review, GetQuestionInfo for a book exercise.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("id", id).putExtra("type", type);
        final TaskDetailActivity a = start(TaskDetailActivity.class, intent);
        // Polls until the pager exists, has an adapter and has built the page at its current item,
        // with 10000 passed to Host.waitFor as the limit.
        Host.waitFor(() -> a.viewPager != null && a.viewPager.getAdapter() != null && page(a, a.viewPager.getCurrentItem()) != null, 10000);
        return a;
    }

    /** The built page at a position, or null. */
    static View page(TaskDetailActivity a, int position) {
        // A child counts as the page at position when its id equals position; the children are
        // only the pages currently built, so any other position gives null.
        for (int i = 0; i < a.viewPager.getChildCount(); i++) {
            if (a.viewPager.getChildAt(i).getId() == position) return a.viewPager.getChildAt(i);
        }
        return null;
    }

    static View show(final TaskDetailActivity a, final int position) throws Exception {
        // Passing false switches pages without a scroll animation, and the wait then covers the
        // pager building the new page.
        a.viewPager.setCurrentItem(position, false);
        Host.waitFor(() -> page(a, position) != null, 5000);
        return page(a, position);
    }

    /** Taps an option of a small question on a choice page (QuesType18Holder). */
    static void choose(TaskDetailActivity a, int position, int row, int option) throws Exception {
        // row picks the small question in the list and option picks the answer in its grid; for
        // example, choose(a, 0, 0, 1) taps the second option of the first small question on page
        // 0.
        final ListView list = (ListView) show(a, position).findViewById(R.id.item_homework_type18_listview);
        // The list fills its rows after layout, so waiting for more than row children keeps
        // getChildAt(row) from returning null.
        Host.waitFor(() -> list.getChildCount() > row, 5000);
        GridView grid = (GridView) list.getChildAt(row).findViewById(R.id.item_homework_type18_listview_gridView_selects);
        // The view passed in is built fresh from the adapter rather than taken from the grid, and
        // both position and id are the option index.
        grid.performItemClick(grid.getAdapter().getView(option, null, grid), option, option);
    }

    /** Taps keys on the keyboard of an input page (QueTypeS24Holder), e.g. "4", "2", "确定". */
    static void type(TaskDetailActivity a, int position, String... keys) throws Exception {
        final GridView keyboard = (GridView) show(a, position).findViewById(R.id.gv_keyboard);
        // Taps go to getChildAt(i) by adapter index, so every key must be laid out as a child
        // first.
        Host.waitFor(() -> keyboard.getChildCount() == keyboard.getAdapter().getCount(), 5000);
        for (String key : keys) {
            // Each label is compared with every adapter item and every match is clicked; a label
            // matching no item taps nothing.
            for (int i = 0; i < keyboard.getAdapter().getCount(); i++) {
                if (keyboard.getAdapter().getItem(i).equals(key)) keyboard.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Casts without a check, so an id that is absent or is not a TextView throws.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so views of fragments placed in the activity are found too.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}

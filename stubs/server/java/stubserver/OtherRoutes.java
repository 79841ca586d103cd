/*
 * Reads a pupil's class teachers, trimmed to three fields, and a stored task evaluation from
 * shared state, failing with a message when either is absent.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StandInServer.find;
import static stubserver.StandInServer.list;

/**
 * Stand-in server routes for the other version's screens: a pupil's teachers (state "teachers":
 * the teachers of each class) and the teacher's evaluation of a pupil's task (state
 * "stuJobEvaluations": StuTaskID, EvaluateContent, EvaList of label groups, QueList of answers).
 */
final class OtherRoutes {
    private OtherRoutes() {
    }

    static void register() {
        Routes.add("/api/Account/GetTeachersByStuID", OtherRoutes::teachers, "school.example");
        Routes.add("/api/TeacherTask/GetStuJobEvaluateView", OtherRoutes::evaluation, "app.example");
    }

    /** GET ?UserID: Data is the teachers of the pupil's class (UserName, TrueName, SubjectName). */
    static void teachers(Call c) throws Exception {
        Map<String, Object> pupil = find("pupils", "UserID", c.p("UserID"));
        if (pupil == null) {
            c.fail("用户不存在");
            return;
        }
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> t : list("teachers")) {
            if (t.get("ClassID").equals(pupil.get("ClassID"))) {
                Map<String, Object> v = new LinkedHashMap<>();
                for (String k : new String[]{"UserName", "TrueName", "SubjectName"}) v.put(k, t.get(k));
                mine.add(v);
            }
        }
        c.ok(mine);
    }

    /** GET ?StutaskID: Data is the stored evaluation of that pupil's task. */
    static void evaluation(Call c) throws Exception {
        Map<String, Object> e = find("stuJobEvaluations", "StuTaskID", c.p("StutaskID"));
        if (e == null) c.fail("该作业还没有点评");
        else c.ok(e);
    }
}

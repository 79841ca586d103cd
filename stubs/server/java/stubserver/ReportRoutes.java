package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StandInServer.find;

/**
 * Stand-in server routes for a finished task's report, its redo of the questions under 60, the
 * teacher's comment page and the share page of one question, all read from the answers stored in
 * state "stuTasks" (see TaskRoutes). State "taskComments" holds the teachers' comments:
 * {StuTaskID, Comment}; a task with one counts as commented (IsEvaluate 1).
 */
final class ReportRoutes {
    private ReportRoutes() {
    }

    static void register() {
        Routes.add("/api/StudentTask/GetStuTaskHistoryDetails", ReportRoutes::report, "tasks.example");
        Routes.add("/api/StudentTask/GetStuTaskErrDetails", ReportRoutes::errDetails, "st.tasks.example");
        Routes.add("/api/StudentTask/RestStuTaskAnswer", ReportRoutes::redo, "st.tasks.example");
        Routes.add("/html/ShareStudy.html", ReportRoutes::commentPage, "tasks.example");
        Routes.add("/share/index.html", ReportRoutes::sharePage, "tasks.example");
    }

    /** GET ?StuTaskID: Data {sendDate, ys (ms spent), sc (-1 awaits the teacher), IsEvaluate, Qlist}. */
    static void report(Call c) throws Exception {
        Map<String, Object> t = find("stuTasks", "ID", c.p("StuTaskID"));
        if (t == null) {
            c.fail("作业不存在");
            return;
        }
        // the task's bkns is "<book> <unit>", e.g. "三年级上册 Unit 1"
        String[] book = String.valueOf(t.get("bkns")).split(" ", 2);
        List<Map<String, Object>> qlist = new ArrayList<>();
        for (Map<String, Object> q : questions(t)) {
            Map<String, Object> row = new LinkedHashMap<>(q);
            row.put("bkns", book[0]);
            row.put("Unit", book.length > 1 ? book[1] : "");
            if ("".equals(q.get("ParentID"))) row.put("IsRight", num(q.get("Score")) >= 60 ? 1 : 0);
            qlist.add(row);
        }
        Object finish = t.get("FinishTime");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sendDate", finish == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong((String) finish))));
        data.put("ys", String.valueOf(num(t.get("SpendTime"))));
        data.put("sc", String.valueOf(num(t.get("Score"))));
        data.put("IsEvaluate", find("taskComments", "StuTaskID", t.get("ID")) == null ? 0 : 1);
        data.put("Qlist", qlist);
        c.ok(data);
    }

    /** GET ?StuTaskID: Data is the read-aloud parents (M1, M2, M35) scored under 60, each with its children. */
    static void errDetails(Call c) throws Exception {
        Map<String, Object> t = find("stuTasks", "ID", c.p("StuTaskID"));
        if (t == null) {
            c.fail("作业不存在");
            return;
        }
        List<String> low = new ArrayList<>();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> q : questions(t)) {
            if ("".equals(q.get("ParentID")) && String.valueOf(q.get("QuestionModel")).matches("M1|M2|M35")
                    && num(q.get("Score")) >= 0 && num(q.get("Score")) < 60) {
                low.add((String) q.get("QuestionID"));
            }
        }
        for (Map<String, Object> q : questions(t)) {
            if (low.contains(q.get("QuestionID")) || low.contains(q.get("ParentID"))) found.add(q);
        }
        c.ok(found);
    }

    /**
     * POST JSON {StuTaskID, QuestionIDs "id,id,"}: the named questions were redone to 60 or more, so
     * each one scored under 60 is raised to 60 and counts as mastered; the task's score is computed again.
     */
    static void redo(Call c) throws Exception {
        Map<String, Object> t = find("stuTasks", "ID", c.p("StuTaskID"));
        if (t == null || c.p("QuestionIDs") == null) {
            c.fail("作业不存在");
            return;
        }
        for (String id : c.p("QuestionIDs").split(",")) {
            for (Map<String, Object> q : questions(t)) {
                if (q.get("QuestionID").equals(id) && num(q.get("Score")) >= 0 && num(q.get("Score")) < 60) {
                    q.put("Score", 60);
                    q.put("IsRight", 1);
                }
            }
        }
        int sum = 0, n = 0;
        boolean waiting = false;
        for (Map<String, Object> q : questions(t)) {
            if ("".equals(q.get("ParentID"))) {
                waiting |= num(q.get("Score")) < 0;
                sum += num(q.get("Score"));
                n++;
            }
        }
        t.put("Score", waiting || n == 0 ? -1 : Math.round((float) sum / n));
        c.ok("");
    }

    /** GET ?StuTaskID: the teacher's comment; its back link calls the app's bridge handler goBackPreview_n. */
    static void commentPage(Call c) throws Exception {
        Map<String, Object> t = find("stuTasks", "ID", c.p("StuTaskID"));
        Map<String, Object> comment = find("taskComments", "StuTaskID", c.p("StuTaskID"));
        if (t == null || comment == null) {
            page(c, 404, "老师还未点评", "<p>老师还未点评！</p>");
            return;
        }
        page(c, 200, "查看点评", "<h3>" + t.get("TaskTitle") + "</h3><p>得分：" + t.get("Score") + "</p>"
                + "<p>" + t.get("tcName") + "：" + comment.get("Comment") + "</p>"
                + "<button id=\"back\" onclick=\"WebViewJavascriptBridge.callHandler('goBackPreview_n', '', '')\">返回</button>");
    }

    /** GET ?StuTaskID&Question: one shared question with the pupil's score and recordings. */
    static void sharePage(Call c) throws Exception {
        Map<String, Object> t = find("stuTasks", "ID", c.p("StuTaskID"));
        Map<String, Object> q = t == null ? null : question(t, c.p("Question"));
        if (q == null) {
            page(c, 404, "分享", "<p>分享的内容不存在</p>");
            return;
        }
        Map<String, Object> pupil = find("pupils", "UserID", t.get("StudentID"));
        StringBuilder body = new StringBuilder("<h3>" + pupil.get("TrueName") + "：" + t.get("TaskTitle") + "</h3><p>"
                + q.get("QuestionTitle") + " 得分：" + num(q.get("Score")) + "</p>");
        String tag = "M38".equals(q.get("QuestionModel")) ? "video" : "audio";
        for (Map<String, Object> child : questions(t)) {
            if (q.get("QuestionID").equals(child.get("ParentID")) && child.get("Url") != null) {
                body.append("<p><").append(tag).append(" controls src=\"").append(child.get("Url")).append("\"></").append(tag).append("></p>");
            }
        }
        page(c, 200, "分享", body.toString());
    }

    private static void page(Call c, int status, String title, String body) throws Exception {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        c.send(status, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> questions(Map<String, Object> t) {
        return (List<Map<String, Object>>) t.get("Questions");
    }

    private static Map<String, Object> question(Map<String, Object> t, Object id) {
        for (Map<String, Object> q : questions(t)) {
            if (q.get("QuestionID").equals(id)) return q;
        }
        return null;
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : o == null ? 0 : (int) Double.parseDouble(String.valueOf(o));
    }
}

package stubserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StandInServer.find;
import static stubserver.StandInServer.list;

/**
 * Stand-in server routes for the pupils' tasks: the task lists, a task's questions, saving answers
 * and submitting, and the task media under http://oss.tasks.example/task/.
 *
 * Data: state "stuTasks" lists every pupil's tasks (one entry per pupil and task), each
 *   {ID (the StuTaskID), StudentID, TaskID, TaskTitle, TaskType, SubjectID, tcName, Edition, bkns, UnitIDs,
 *    SendTime and Deadline (ms as text), StuTaskState (2 unfinished, 4 finished), Score (-1 awaits the
 *    teacher), SpendTime (ms), FinishTime (ms as text, set on submit), Questions: [Question, ...]}
 * Questions is flat: a parent has ParentID "" and no page; its children name it in ParentID. A question
 * has the keys of the app's bean Question (QuestionID, ParentID, QuestionModel M1/M2/M35/M36/M37/M38,
 * QuestionTitle, QuestionContent, ImgUrl, Mp3Url, Mp4Url, UnitID, QuestionTime, Sort, ...) and the answer
 * keys that SaveStuTaskAnswer stores (ANSWER below). A parent's Score is the integer mean of its
 * children's Scores, an unanswered child counting 0; a submitted task's Score is the rounded mean of its
 * parents' Scores, or -1 while a parent's Score is below 0.
 * Media: GET oss.tasks.example/task/<name>.png is a picture, .../<name>.wav one second of a tone.
 */
final class TaskRoutes {
    private static final String[] ANSWER = {"Url", "CurrScoreUrl", "StuContent", "Score", "OnceTimeScore", "IsRight", "SpendTime", "IsDone"};

    private TaskRoutes() {
    }

    static void register() {
        Routes.add("/api/StudentTask/GetNEWStuTasks", TaskRoutes::tasks, "st.tasks.example");
        Routes.add("/api/StudentTask/GetStuTaskDetails", TaskRoutes::details, "st.tasks.example");
        Routes.add("/api/StudentTask/SaveStuTaskAnswer", TaskRoutes::save, "st.tasks.example");
        Routes.add("/task/*", TaskRoutes::media, "oss.tasks.example");
    }

    /** GET ?StudentID&StuTaskState&skip&limit[&date=yyyy-MM-dd]: Data {StuTaskList: newest first}. */
    static void tasks(Call c) throws Exception {
        List<Map<String, Object>> found = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (Map<String, Object> t : list("stuTasks")) {
            if (t.get("StudentID").equals(c.p("StudentID")) && String.valueOf(t.get("StuTaskState")).equals(c.p("StuTaskState"))
                    && (c.p("date") == null || day.format(new Date(Long.parseLong((String) t.get("SendTime")))).equals(c.p("date")))) {
                found.add(t);
            }
        }
        Collections.sort(found, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Long.parseLong((String) b.get("SendTime")), Long.parseLong((String) a.get("SendTime")));
            }
        });
        int skip = Integer.parseInt(c.p("skip")), limit = Integer.parseInt(c.p("limit"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = skip; i < found.size() && i < skip + limit; i++) {
            Map<String, Object> row = new LinkedHashMap<>(found.get(i));
            row.remove("Questions");
            row.put("StuTaskID", row.get("ID"));
            page.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("StuTaskList", page);
        c.ok(data);
    }

    /** GET ?StuTaskID: Data is the task's questions with their stored answers. */
    static void details(Call c) throws Exception {
        Map<String, Object> t = find("stuTasks", "ID", c.p("StuTaskID"));
        if (t == null) {
            c.fail("作业不存在");
            return;
        }
        c.ok(t.get("Questions"));
    }

    /**
     * POST JSON {StuTaskID, IsFinish "0"/"1", date (ms spent), AnswerList: [Question, ...]}: stores each
     * answer, recomputes the parents of the answered questions; IsFinish "1" finishes the task with its score.
     */
    @SuppressWarnings("unchecked")
    static void save(Call c) throws Exception {
        Map<String, Object> t = find("stuTasks", "ID", c.p("StuTaskID"));
        if (t == null || !(c.json instanceof Map)) {
            c.fail("作业不存在");
            return;
        }
        List<Map<String, Object>> questions = (List<Map<String, Object>>) t.get("Questions");
        Object answers = ((Map<String, Object>) c.json).get("AnswerList");
        List<String> parents = new ArrayList<>();
        if (answers instanceof List) {
            for (Object o : (List<Object>) answers) {
                Map<String, Object> a = (Map<String, Object>) o;
                Map<String, Object> q = question(questions, a.get("QuestionID"));
                if (q == null) continue;
                for (String k : ANSWER) {
                    if (a.containsKey(k)) q.put(k, a.get(k));
                }
                String parent = "".equals(q.get("ParentID")) ? (String) q.get("QuestionID") : (String) q.get("ParentID");
                if (!parents.contains(parent)) parents.add(parent);
            }
        }
        for (String id : parents) {
            int sum = 0, n = 0;
            for (Map<String, Object> q : questions) {
                if (id.equals(q.get("ParentID"))) {
                    if (Boolean.TRUE.equals(q.get("IsDone"))) sum += num(q.get("Score"));
                    n++;
                }
            }
            if (n > 0) question(questions, id).put("Score", sum / n);
        }
        if (c.p("date") != null && c.p("date").matches("\\d+")) {
            t.put("SpendTime", num(t.get("SpendTime")) + Long.parseLong(c.p("date")));
        }
        if ("1".equals(c.p("IsFinish"))) {
            int sum = 0, n = 0;
            boolean waiting = false;
            for (Map<String, Object> q : questions) {
                if ("".equals(q.get("ParentID"))) {
                    waiting |= num(q.get("Score")) < 0;
                    sum += num(q.get("Score"));
                    n++;
                }
            }
            t.put("Score", waiting || n == 0 ? -1 : Math.round((float) sum / n));
            t.put("StuTaskState", 4);
            t.put("FinishTime", String.valueOf(System.currentTimeMillis()));
        }
        c.ok("");
    }

    static void media(Call c) throws Exception {
        String name = c.path.substring(c.path.lastIndexOf('/') + 1);
        if (name.endsWith(".png")) {
            c.send(200, "image/png", FileRoutes.picture(name, 8, 20));
        } else if (name.endsWith(".wav")) {
            c.send(200, "audio/wav", tone(name.hashCode() % 400 + 600));
        } else {
            c.send(404, "text/plain", ("no file " + name).getBytes("UTF-8"));
        }
    }

    private static Map<String, Object> question(List<Map<String, Object>> questions, Object id) {
        for (Map<String, Object> q : questions) {
            if (q.get("QuestionID").equals(id)) return q;
        }
        return null;
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : o == null ? 0 : (int) Double.parseDouble(String.valueOf(o));
    }

    /** One second of a sine tone as 8 kHz 16-bit mono WAV. */
    private static byte[] tone(int hz) {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(rate * 2);
        for (int i = 0; i < rate; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return b.array();
    }
}

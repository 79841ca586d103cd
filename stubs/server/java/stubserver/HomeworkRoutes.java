/*
 * Serves homework and preview routes from the shared state lists. It reads the question bank
 * through questions(), which returns JSON copies with each part's stored answer attached as
 * StuAnswer, so handlers can edit them without touching the bank. parts() treats a question with
 * no small questions as its own single part, and every scoring, wrong-list and rate loop walks
 * those parts. upload scores keyed parts by option Sort or first blank, keeps the client's verdict
 * for the others, and moves a new homework to state 1. submit sums the stored part scores over the
 * question count, records the wrong part IDs and closes the homework; report, wrongQuestions and
 * wrongRates read that result, while the redo routes only remove IDs from Wrong.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StandInServer.find;
import static stubserver.StandInServer.list;
import static stubserver.StandInServer.map;

/**
 * Stand-in server routes for the question-page homework and previews (the other version's
 * TaskFragment, TaskDetailActivity, TaskReportActivity, EcriseActivity): lists, unit resource zips,
 * preview pages, questions with stored answers, answer uploads, submit, report and wrong questions.
 *
 * Data: "homeworkQuestions" is the question bank, each with the keys of the app's bean Question and
 *   its SmallQuestions nested; a question without small questions is answered on itself.
 * "homework": one pupil's homework (TaskType "3") or preview ("1") each: {StuTaskID, TaskID, StudentID,
 *   TaskTitle, SubjectID, Semester, DueInDays (the Deadline is set that many days after the first
 *   request), UnitIDs, StuTaskState ("0" new, "1" begun, "2" done; past the deadline and not done
 *   it is answered as "3"), QuestionIDs, PreviewContent, Answers {QuestionID: StuAnswer}, StuScore,
 *   SpendTime (s), SubmitDate, Wrong [QuestionID]}.
 * A part is right when its answer is the Sort of an option with IsAnswer 1, or equals its first
 *   BlankAnswer; it scores 100 / (the parts of its question) when right. A homework's score is the
 *   rounded mean of its questions' scores.
 * "homeworkUnits": {UnitID, KeyWord, Files}: zipped (pictures named by Files) to
 *   oss.tasks.example/units/<UnitID>.zip when first listed. "homeworkBooks": {BookID, BookName,
 *   Units [{UnitId, UnitName, QuestionIDs}]}.
 */
final class HomeworkRoutes {
    private static final String ST = "st.tasks.example", API = "/api/StudentTask/";

    private HomeworkRoutes() {
    }

    /** Registered after TaskRoutes: GetStuTaskDetails answers homework IDs and passes the others to TaskRoutes. */
    static void register() {
        final Routes.Handler tasks = Routes.find(ST, API + "GetStuTaskDetails");
        Routes.add(API + "GetStuTaskDetails", c -> {
            if (homework(c.p("StuTaskID")) != null) c.ok(questions(homework(c.p("StuTaskID"))));
            else if (tasks != null) tasks.handle(c);
            else c.fail("作业不存在");
        }, ST);
        Routes.add(API + "GetStuTasks", HomeworkRoutes::tasks, ST);
        Routes.add(API + "GetUnitResourceList", HomeworkRoutes::units, ST);
        Routes.add(API + "GetStuPreview", HomeworkRoutes::preview, ST);
        Routes.add("/homework/preview/*", HomeworkRoutes::previewPage, ST);
        Routes.add(API + "GetQuestionInfo", HomeworkRoutes::questionInfo, ST);
        Routes.add(API + "GetBookUnitQuestions", HomeworkRoutes::book, ST);
        Routes.add(API + "AndroidUploadStuAnswerList", HomeworkRoutes::upload, ST);
        Routes.add(API + "ConfirmSubmitTask", HomeworkRoutes::submit, ST);
        Routes.add(API + "AndroidSaveStuWrongQue", HomeworkRoutes::wrongDone, ST);
        Routes.add(API + "AndroidSaveStuSplitWrongQue", HomeworkRoutes::splitWrongDone, "school-api.example");
        Routes.add(API + "GetStuTaskReport", HomeworkRoutes::report, "school.example");
        Routes.add(API + "GetStuWrongQuestions", HomeworkRoutes::wrongQuestions, "tasks.example");
        Routes.add(API + "GetWrongQuestions", HomeworkRoutes::wrongRates, "tasks.example");
    }

    /** GET ?StudentID&StuTaskState (2 unfinished, 4 finished)&Semester&SubjectID (0 all)&PageIndex&PageCount. */
    static void tasks(Call c) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        int unfinished = 0;
        for (Map<String, Object> h : list("homework")) {
            if (!h.get("StudentID").equals(c.p("StudentID")) || !h.get("Semester").equals(c.p("Semester"))
                    || !"0".equals(c.p("SubjectID")) && !h.get("SubjectID").equals(c.p("SubjectID"))) continue;
            boolean done = "2".equals(h.get("StuTaskState"));
            if (!done) unfinished++;
            if (done != "4".equals(c.p("StuTaskState"))) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"StuTaskID", "TaskTitle", "TaskType", "SubjectID", "UnitIDs", "StuScore"}) row.put(k, h.get(k));
            long left = deadline(h) - System.currentTimeMillis();
            row.put("Deadline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(deadline(h))));
            row.put("StuTaskState", done || left > 0 ? h.get("StuTaskState") : "3");
            row.put("RemainTime", left > 0 ? left / 86400000 + "天" + left / 3600000 % 24 + "小时" : "");
            rows.add(row);
        }
        int from = Integer.parseInt(c.p("PageIndex")) * Integer.parseInt(c.p("PageCount"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("UnFinishCount", String.valueOf(unfinished));
        data.put("StuTaskList", rows.subList(Math.min(from, rows.size()), Math.min(from + Integer.parseInt(c.p("PageCount")), rows.size())));
        c.ok(data);
    }

    /** GET ?UnitIDs=a,b: Data [{UnitID, KeyWord, Url, MD5}], each zip stored on first listing. */
    static void units(Call c) throws Exception {
        List<Object> data = new ArrayList<>();
        for (String id : c.p("UnitIDs").split(",")) {
            Map<String, Object> unit = find("homeworkUnits", "UnitID", id);
            if (unit == null) continue;
            String key = "units/" + id + ".zip";
            if (!map("uploads").containsKey(key)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (Object name : (List<?>) unit.get("Files")) {
                        zip.putNextEntry(new ZipEntry((String) name));
                        zip.write(FileRoutes.picture(id + name, 8, 8));
                    }
                }
                FileRoutes.store(key, bytes.toByteArray());
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("UnitID", id);
            row.put("KeyWord", unit.get("KeyWord"));
            row.put("Url", FileRoutes.BASE + key);
            row.put("MD5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest((byte[]) map("uploads").get(key)))));
            data.add(row);
        }
        c.ok(data);
    }

    /** POST StuTaskID of a preview: marks it read; Data is its page's URL. */
    static void preview(Call c) throws Exception {
        Map<String, Object> h = homework(c.p("StuTaskID"));
        if (h == null || !"1".equals(h.get("TaskType"))) {
            c.fail("预习不存在");
            return;
        }
        h.put("StuTaskState", "2");
        c.ok("http://" + ST + "/homework/preview/" + h.get("StuTaskID"));
    }

    static void previewPage(Call c) throws Exception {
        Map<String, Object> h = homework(c.path.substring(c.path.lastIndexOf('/') + 1));
        if (h == null) {
            c.send(404, "text/plain", "no page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        c.send(200, "text/html; charset=utf-8", ("<html><body>" + h.get("PreviewContent") + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static void questionInfo(Call c) throws Exception {
        Map<String, Object> q = find("homeworkQuestions", "QuestionID", c.p("QuestionID"));
        if (q == null) c.fail("题目不存在");
        else c.ok(Collections.singletonList(q));
    }

    /** GET ?BookID: Data [{UnitId, UnitName, QuestionList [{QuestionID, QuestionTitle}]}]. */
    @SuppressWarnings("unchecked")
    static void book(Call c) throws Exception {
        Map<String, Object> book = find("homeworkBooks", "BookID", c.p("BookID"));
        if (book == null) {
            c.fail("没有这本书");
            return;
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> u : (List<Map<String, Object>>) book.get("Units")) {
            List<Object> qs = new ArrayList<>();
            for (Object id : (List<?>) u.get("QuestionIDs")) {
                Map<String, Object> q = new LinkedHashMap<>();
                q.put("QuestionID", id);
                q.put("QuestionTitle", find("homeworkQuestions", "QuestionID", id).get("QuestionTitle"));
                qs.add(q);
            }
            Map<String, Object> unit = new LinkedHashMap<>();
            unit.put("UnitId", u.get("UnitId"));
            unit.put("UnitName", u.get("UnitName"));
            unit.put("QuestionList", qs);
            data.add(unit);
        }
        c.ok(data);
    }

    /** POST FormData {StudentID, StuTaskID, AnswerList [{QuestionID, StuAnswer, StuScore, IsRight, SpendTime, AnswerDate}], ReadList}: stores and scores each answer. */
    @SuppressWarnings("unchecked")
    static void upload(Call c) throws Exception {
        Object form = StandInServer.parse(String.valueOf(c.p("FormData")));
        Map<String, Object> h = form instanceof Map ? homework(((Map<String, Object>) form).get("StuTaskID")) : null;
        if (h == null || !h.get("StudentID").equals(((Map<String, Object>) form).get("StudentID"))) {
            c.fail("作业不存在");
            return;
        }
        for (Object o : (List<Object>) ((Map<String, Object>) form).get("AnswerList")) {
            Map<String, Object> a = (Map<String, Object>) o;
            for (Map<String, Object> q : questions(h)) {
                for (Map<String, Object> p : parts(q)) {
                    if (!p.get("QuestionID").equals(a.get("QuestionID"))) continue;
                    // a part with no options and no blanks (read aloud, a photo) keeps the app's own judgement
                    List<?> blanks = (List<?>) p.get("BlankAnswer");
                    boolean keyed = p.get("SelectList") != null || blanks != null && !blanks.isEmpty();
                    boolean right = keyed ? right(p, String.valueOf(a.get("StuAnswer"))) : Integer.valueOf(1).equals(a.get("IsRight"));
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("Answer", a.get("StuAnswer"));
                    answer.put("StuScore", keyed ? String.valueOf(right ? 100 / parts(q).size() : 0) : String.valueOf(a.get("StuScore")));
                    answer.put("SpendTime", String.valueOf(a.get("SpendTime")));
                    answer.put("IsRight", right ? 1 : 0);
                    answer.put("AnswerDate", a.get("AnswerDate"));
                    answer.put("IsDone", "1");
                    answers(h).put((String) p.get("QuestionID"), answer);
                }
            }
        }
        Object reads = ((Map<String, Object>) form).get("ReadList");
        if (reads instanceof List) items(h, "ReadList").addAll((List<Object>) reads);
        if ("0".equals(h.get("StuTaskState"))) h.put("StuTaskState", "1");
        c.ok("");
    }

    /** POST StuTaskID: scores the stored answers, keeps the parts not right as wrong questions, finishes the homework. */
    @SuppressWarnings("unchecked")
    static void submit(Call c) throws Exception {
        Map<String, Object> h = homework(c.p("StuTaskID"));
        if (h == null || "2".equals(h.get("StuTaskState"))) {
            c.fail(h == null ? "作业不存在" : "作业已提交");
            return;
        }
        int sum = 0;
        double time = 0;
        List<Object> wrong = new ArrayList<>();
        List<Map<String, Object>> questions = questions(h);
        for (Map<String, Object> q : questions) {
            for (Map<String, Object> p : parts(q)) {
                Map<String, Object> a = (Map<String, Object>) p.get("StuAnswer");
                if (a == null || !Integer.valueOf(1).equals(a.get("IsRight"))) wrong.add(p.get("QuestionID"));
                if (a != null) {
                    sum += Integer.parseInt((String) a.get("StuScore"));
                    time += Double.parseDouble((String) a.get("SpendTime"));
                }
            }
        }
        h.put("StuScore", String.valueOf(Math.round((float) sum / questions.size())));
        h.put("SpendTime", String.valueOf(Math.round(time)));
        h.put("SubmitDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        h.put("Wrong", wrong);
        h.put("StuTaskState", "2");
        c.ok("");
    }

    /** GET ?StuTaskID of a submitted homework: Data {TrueName, StuScore, SpendTime, SubmitDate, HasWrongQue, QuestionList}. */
    @SuppressWarnings("unchecked")
    static void report(Call c) throws Exception {
        Map<String, Object> h = homework(c.p("StuTaskID"));
        if (h == null || !"2".equals(h.get("StuTaskState"))) {
            c.fail("作业还没有提交");
            return;
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> q : questions(h)) {
            int score = 0;
            boolean finished = true;
            for (Map<String, Object> p : parts(q)) {
                Map<String, Object> a = (Map<String, Object>) p.get("StuAnswer");
                finished &= a != null;
                score += a == null ? 0 : Integer.parseInt((String) a.get("StuScore"));
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("QuestionID", q.get("QuestionID"));
            row.put("QuestionTitle", q.get("QuestionTitle"));
            row.put("IsFinish", finished ? "1" : "0");
            row.put("QuestionScore", String.valueOf(score));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("TrueName", find("pupils", "UserID", h.get("StudentID")).get("TrueName"));
        for (String k : new String[]{"StuScore", "SpendTime", "SubmitDate"}) data.put(k, h.get(k));
        data.put("HasWrongQue", !items(h, "Wrong").isEmpty());
        data.put("QuestionList", rows);
        c.ok(data);
    }

    /** GET ?StuTaskID: Data is the questions holding wrong parts, with only those small questions and no answers. */
    static void wrongQuestions(Call c) throws Exception {
        Map<String, Object> h = homework(c.p("StuTaskID"));
        if (h == null) {
            c.fail("作业不存在");
            return;
        }
        List<Object> data = new ArrayList<>();
        for (Object id : (List<?>) h.get("QuestionIDs")) {
            Map<String, Object> q = copy(find("homeworkQuestions", "QuestionID", id));
            List<Map<String, Object>> parts = parts(q);
            parts.removeIf(p -> !items(h, "Wrong").contains(p.get("QuestionID")));
            if (!parts.isEmpty()) data.add(q);
        }
        c.ok(data);
    }

    /** POST StuTaskID, QuestionID, IsRight: a question redone right is no longer wrong (nor its small questions). */
    static void wrongDone(Call c) throws Exception {
        Map<String, Object> h = homework(c.p("StuTaskID"));
        Map<String, Object> q = find("homeworkQuestions", "QuestionID", c.p("QuestionID"));
        if (h == null || q == null) {
            c.fail("作业不存在");
            return;
        }
        if ("1".equals(c.p("IsRight"))) {
            for (Map<String, Object> p : parts(q)) items(h, "Wrong").remove(p.get("QuestionID"));
        }
        c.ok("");
    }

    /** POST FormData {StuTaskID, SplitAnswerList [{QuestionID, IsRight}]}: small questions redone right are no longer wrong. */
    @SuppressWarnings("unchecked")
    static void splitWrongDone(Call c) throws Exception {
        Object form = StandInServer.parse(String.valueOf(c.p("FormData")));
        Map<String, Object> h = form instanceof Map ? homework(((Map<String, Object>) form).get("StuTaskID")) : null;
        if (h == null) {
            c.fail("作业不存在");
            return;
        }
        for (Object o : (List<Object>) ((Map<String, Object>) form).get("SplitAnswerList")) {
            Map<String, Object> a = (Map<String, Object>) o;
            if (Integer.valueOf(1).equals(a.get("IsRight"))) items(h, "Wrong").remove(a.get("QuestionID"));
        }
        c.ok("");
    }

    /** GET ?TaskID (a StuTaskID): its questions, each part with the percent of the task's submitted homework that got it wrong. */
    static void wrongRates(Call c) throws Exception {
        Map<String, Object> h = homework(c.p("TaskID"));
        if (h == null) {
            c.fail("作业不存在");
            return;
        }
        List<Map<String, Object>> questions = questions(h);
        for (Map<String, Object> q : questions) {
            for (Map<String, Object> p : parts(q)) {
                int done = 0, wrong = 0;
                for (Map<String, Object> other : list("homework")) {
                    if (other.get("TaskID").equals(h.get("TaskID")) && "2".equals(other.get("StuTaskState"))) {
                        done++;
                        if (items(other, "Wrong").contains(p.get("QuestionID"))) wrong++;
                    }
                }
                p.remove("StuAnswer");
                p.put("WrongRate", done == 0 ? 0 : Math.round(100f * wrong / done));
            }
        }
        c.ok(questions);
    }

    private static Map<String, Object> homework(Object id) {
        return find("homework", "StuTaskID", id);
    }

    /** The homework's questions (copies) with the stored answers as StuAnswer on their parts. */
    private static List<Map<String, Object>> questions(Map<String, Object> h) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object id : (List<?>) h.get("QuestionIDs")) {
            Map<String, Object> q = copy(find("homeworkQuestions", "QuestionID", id));
            for (Map<String, Object> p : parts(q)) {
                if (answers(h).containsKey(p.get("QuestionID"))) p.put("StuAnswer", answers(h).get(p.get("QuestionID")));
            }
            list.add(q);
        }
        return list;
    }

    /** The small questions, or the question itself when it has none. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> parts(Map<String, Object> q) {
        List<Map<String, Object>> small = (List<Map<String, Object>>) q.get("SmallQuestions");
        return small == null || small.isEmpty() ? new ArrayList<>(Collections.singletonList(q)) : small;
    }

    @SuppressWarnings("unchecked")
    private static boolean right(Map<String, Object> part, String answer) {
        if (part.get("SelectList") != null) {
            for (Map<String, Object> s : (List<Map<String, Object>>) part.get("SelectList")) {
                if (String.valueOf(s.get("Sort")).equals(answer)) return Integer.valueOf(1).equals(s.get("IsAnswer"));
            }
            return false;
        }
        List<Map<String, Object>> blanks = (List<Map<String, Object>>) part.get("BlankAnswer");
        return blanks != null && !blanks.isEmpty() && answer.equals(blanks.get(0).get("Answer"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> answers(Map<String, Object> h) {
        if (!(h.get("Answers") instanceof Map)) h.put("Answers", new LinkedHashMap<String, Object>());
        return (Map<String, Object>) h.get("Answers");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> items(Map<String, Object> h, String key) {
        if (!(h.get(key) instanceof List)) h.put(key, new ArrayList<Object>());
        return (List<Object>) h.get(key);
    }

    /** The deadline in ms, fixed DueInDays after the first request. */
    private static long deadline(Map<String, Object> h) {
        if (h.get("Deadline") == null) {
            h.put("Deadline", System.currentTimeMillis() + ((Number) h.get("DueInDays")).longValue() * 86400000L);
        }
        return ((Number) h.get("Deadline")).longValue();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> q) {
        return (Map<String, Object>) StandInServer.parse(StandInServer.GSON.toJson(q));
    }
}

/*
 * Answers a user's notices from the shared "messages" list and sets isr on one. It also stores an
 * uploaded avatar under a timestamped key and points the pupil's AvatarUrl at it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StandInServer.find;
import static stubserver.StandInServer.list;

/** Stand-in server routes for the main screen: school notices and the avatar upload. */
final class MainRoutes {
    private MainRoutes() {
    }

    static void register() {
        Routes.add("/api/StudentTask/GetmsgS", MainRoutes::messages, "st.school.example");
        Routes.add("/api/StudentTask/UpdateMsgS", MainRoutes::markRead, "st.school.example");
        Routes.add("/api/Account/UploadAvatar/*", MainRoutes::uploadAvatar, "st.app.example");
    }

    static void messages(Call c) throws Exception {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> m : list("messages")) {
            if (m.get("uid").equals(c.p("uid"))) mine.add(m);
        }
        c.ok(mine);
    }

    static void markRead(Call c) throws Exception {
        Map<String, Object> m = find("messages", "_id", c.p("msgid"));
        if (m == null) {
            c.fail("消息不存在");
            return;
        }
        m.put("isr", 1);
        c.ok("");
    }

    /** POST multipart .../UploadAvatar/<UserID>: stores the picture, answers its URL as Data. */
    static void uploadAvatar(Call c) throws Exception {
        String userId = c.path.substring(c.path.lastIndexOf('/') + 1);
        Map<String, Object> pupil = find("pupils", "UserID", userId);
        if (pupil == null || c.files.isEmpty()) {
            c.fail(pupil == null ? "用户不存在" : "没有收到图片");
            return;
        }
        String field = c.files.keySet().iterator().next();
        String name = c.fileNames.get(field);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String url = FileRoutes.store("avatar/" + userId + "/" + System.currentTimeMillis() + ext, c.files.get(field));
        pupil.put("AvatarUrl", url);
        c.ok(url);
    }
}

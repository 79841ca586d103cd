package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static stubserver.StandInServer.find;
import static stubserver.StandInServer.list;
import static stubserver.StandInServer.map;

/** Stand-in server routes for the app version, log-in, school tree, verification codes, phone binding, passwords, feedback and log-out. */
final class AccountRoutes {
    private static final Random random = new Random();

    private AccountRoutes() {
    }

    static void register() {
        Routes.add("/api/AppVersion/GetNewVersion", AccountRoutes::newVersion, "st.tasks.example");
        Routes.add("/api/StudentTask/LoginByUserName", AccountRoutes::loginByUserName, "st.server.example");
        Routes.add("/api/StudentTask/Account/LoginByTrueName", AccountRoutes::loginByTrueName, "st.taskserver.example");
        Routes.add("/api/Account/GetSchoolInfo", AccountRoutes::schoolInfo, "st.tasks.example");
        Routes.add("/api/Account/SendVerifyCodeByPhone", AccountRoutes::sendCode, "st.app.example", "api.tasks.example");
        Routes.add("/api/Account/VerifyAndGetUser", AccountRoutes::verifyAndGetUser, "st.app.example");
        Routes.add("/api/Account/ModifyByPhone", AccountRoutes::modifyByPhone, "service.example");
        Routes.add("/api/Account/VerifyAndBind", AccountRoutes::verifyAndBind, "api.tasks.example");
        Routes.add("/api/StudentTask/Account/ConfirmBind", AccountRoutes::confirmBind, "api.tasks.example");
        Routes.add("/api/StudentTask/Account/GetUserByUserName", AccountRoutes::userByUserName, "api.homework.example");
        Routes.add("/api/Account/ModifyPassword", AccountRoutes::modifyPassword, "st.homework.example");
        Routes.add("/api/Account/SendFeedback", AccountRoutes::sendFeedback, "api.homework.example");
        Routes.add("/api/Account/Logout", AccountRoutes::logout, "st.homework.example");
    }

    static void newVersion(Call c) throws Exception {
        Map<String, Object> v = find("appVersions", "AppID", c.p("AppID"));
        if (v == null) {
            c.fail("没有该应用的版本信息");
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ApkUrl", v.get("ApkUrl"));
        data.put("AppVersion", v.get("AppVersion"));
        data.put("IsMustUpdate", v.get("IsMustUpdate"));
        c.ok(data);
    }

    /** UserName is the account name or the bound phone (LoginActivity fills in the saved bound phone). */
    static void loginByUserName(Call c) throws Exception {
        Map<String, Object> pupil = find("pupils", "UserName", c.p("UserName"));
        if (pupil == null) pupil = find("pupils", "SecurityPhone", c.p("UserName"));
        if (pupil == null || !pupil.get("Password").equals(c.p("Password"))) {
            c.fail("用户名或密码错误");
            return;
        }
        c.ok(logIn(pupil));
    }

    static void loginByTrueName(Call c) throws Exception {
        for (Map<String, Object> pupil : list("pupils")) {
            Map<String, Object> cls = find("classes", "ClassID", pupil.get("ClassID"));
            if (cls != null && String.valueOf(cls.get("SchoolID")).equals(c.p("SchoolID"))
                    && pupil.get("TrueName").equals(c.p("TrueName")) && pupil.get("Password").equals(c.p("Password"))) {
                c.ok(logIn(pupil));
                return;
            }
        }
        c.fail("姓名或密码错误");
    }

    static void schoolInfo(Call c) throws Exception {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Provinces", list("provinces"));
        c.ok(data);
    }

    static void sendCode(Call c) throws Exception {
        String phone = c.p("Phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            c.fail("手机号码不正确");
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        map("codes").put(phone, code);
        System.out.println("[server] code for " + phone + ": " + code);
        c.ok("");
    }

    /** Forgot password: the code proves the phone; the pupil bound to it may then set a new password. */
    static void verifyAndGetUser(Call c) throws Exception {
        String phone = c.p("Phone");
        if (!codeOk(phone, c.p("VerifyCode"))) {
            c.fail("验证码错误");
            return;
        }
        Map<String, Object> pupil = find("pupils", "SecurityPhone", phone);
        if (pupil == null) {
            c.fail("该手机号未绑定账号");
            return;
        }
        map("verifiedPhones").put(phone, pupil.get("UserID"));
        c.ok(view(pupil));
    }

    /** The pupil whose phone was verified gets the new password; a UserID, when sent, must be that pupil. */
    static void modifyByPhone(Call c) throws Exception {
        Object userId = map("verifiedPhones").remove(c.p("Phone"));
        String asked = c.p("UserID");
        Map<String, Object> pupil = asked == null || asked.isEmpty() || asked.equals(String.valueOf(userId))
                ? find("pupils", "UserID", userId) : null;
        if (pupil == null) {
            c.fail("请先验证手机号");
            return;
        }
        pupil.put("Password", c.p("NewPassword"));
        c.ok("");
    }

    /** Data "" when bound; a question as Data when the phone is bound to another pupil (the app then asks and calls ConfirmBind). */
    static void verifyAndBind(Call c) throws Exception {
        Map<String, Object> pupil = signedIn(c);
        String phone = c.p("Phone");
        if (pupil == null) {
            c.fail("登录已失效，请重新登录");
        } else if (!codeOk(phone, c.p("VerifyCode"))) {
            c.fail("验证码错误");
        } else {
            Map<String, Object> other = find("pupils", "SecurityPhone", phone);
            if (other != null && other != pupil) {
                map("verifiedPhones").put(phone, pupil.get("UserID"));
                c.ok("该手机号已绑定账号" + other.get("UserName") + "，是否解除原绑定并绑定到当前账号？");
            } else {
                pupil.put("SecurityPhone", phone);
                c.ok("");
            }
        }
    }

    static void confirmBind(Call c) throws Exception {
        Map<String, Object> pupil = signedIn(c);
        String phone = c.p("Phone");
        if (pupil == null) {
            c.fail("登录已失效，请重新登录");
        } else if (!pupil.get("UserID").equals(map("verifiedPhones").get(phone))) {
            c.fail("请先验证手机号");
        } else {
            map("verifiedPhones").remove(phone);
            for (Map<String, Object> p : list("pupils")) {
                if (phone.equals(p.get("SecurityPhone"))) p.put("SecurityPhone", null);
            }
            pupil.put("SecurityPhone", phone);
            c.ok("绑定成功");
        }
    }

    static void userByUserName(Call c) throws Exception {
        Map<String, Object> pupil = find("pupils", "UserName", c.p("UserName"));
        if (pupil == null) c.fail("用户名不存在");
        else c.ok(view(pupil));
    }

    static void modifyPassword(Call c) throws Exception {
        Map<String, Object> pupil = signedIn(c);
        if (pupil == null) {
            c.fail("登录已失效，请重新登录");
        } else if (!pupil.get("Password").equals(c.p("OldPassword"))) {
            c.fail("原密码错误");
        } else {
            pupil.put("Password", c.p("Password"));
            c.ok("");
        }
    }

    static void sendFeedback(Call c) throws Exception {
        Map<String, Object> pupil = signedIn(c);
        if (pupil == null) {
            c.fail("登录已失效，请重新登录");
            return;
        }
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("UserID", pupil.get("UserID"));
        f.put("Feedback", c.p("Feedback"));
        f.put("AppVersion", c.p("AppVersion"));
        f.put("Date", now());
        list("feedbacks").add(f);
        c.ok("");
    }

    static void logout(Call c) throws Exception {
        Map<String, Object> pupil = find("pupils", "UserID", c.p("UserID"));
        if (pupil != null) pupil.remove("Token");
        c.ok("");
    }

    /** Gives the pupil a token (kept until log-out) and answers the UserBean fields. */
    private static Map<String, Object> logIn(Map<String, Object> pupil) {
        if (pupil.get("Token") == null) pupil.put("Token", UUID.randomUUID().toString());
        pupil.put("LastLoginDate", now());
        Map<String, Object> v = view(pupil);
        v.put("Token", pupil.get("Token"));
        return v;
    }

    /** A pupil as UserBean fields: no password or token, class fields filled in, Phone is the bound phone. */
    static Map<String, Object> view(Map<String, Object> pupil) {
        Map<String, Object> v = new LinkedHashMap<>(pupil);
        v.remove("Password");
        v.remove("Token");
        Map<String, Object> cls = find("classes", "ClassID", pupil.get("ClassID"));
        if (cls != null) {
            for (String k : new String[]{"ClassName", "GradeID", "GradeName", "SchoolID"}) v.put(k, cls.get(k));
        }
        v.put("Phone", pupil.get("SecurityPhone"));
        return v;
    }

    /** The pupil named by UserID when Token is the one it got at log-in, else null. */
    static Map<String, Object> signedIn(Call c) {
        Map<String, Object> pupil = find("pupils", "UserID", c.p("UserID"));
        return pupil != null && pupil.get("Token") != null && pupil.get("Token").equals(c.p("Token")) ? pupil : null;
    }

    /** True, and the code is used up, when it is the last one sent to the phone. */
    private static boolean codeOk(String phone, String code) {
        if (phone == null || code == null || !code.equals(map("codes").get(phone))) return false;
        map("codes").remove(phone);
        return true;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

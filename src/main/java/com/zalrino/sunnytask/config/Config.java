/*
 * Holds the server base address and the endpoint URLs built from it; every endpoint is Host plus a
 * fixed api path, so changing Host moves all of them at once.
 */
package com.zalrino.sunnytask.config;

/**
 * 服务器地址
 */
public class Config {
    /**
     * Must end with a slash, because each path below is appended directly with no separator, as in
     * Host + "api/AppVersion/GetNewVersion".
     */
    public static final String Host = "http://st.tasks.example/";

    public static final String AppUpdateUrl = Host + "api/AppVersion/GetNewVersion";
    public static final String GetNEWStuTasks = Host + "api/StudentTask/GetNEWStuTasks";
    public static final String GetStuTaskDetails = Host + "api/StudentTask/GetStuTaskDetails";
    public static final String GetStuTaskErrDetails = Host + "api/StudentTask/GetStuTaskErrDetails";
    public static final String saveStuTaskAnswer = Host + "api/StudentTask/SaveStuTaskAnswer";
    public static final String restStuTaskAnswer = Host + "api/StudentTask/RestStuTaskAnswer";
    public static final String GetStuTasks = Host + "api/StudentTask/GetStuTasks";
    public static final String GetUnitResourceList = Host + "api/StudentTask/GetUnitResourceList";
    public static final String GetStuPreview = Host + "api/StudentTask/GetStuPreview";
    public static final String GetQuestionInfo = Host + "api/StudentTask/GetQuestionInfo";
    public static final String ConfirmSubmitTask = Host + "api/StudentTask/ConfirmSubmitTask";
    public static final String GetSchoolInfo = Host + "api/Account/GetSchoolInfo";
}

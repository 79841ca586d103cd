/*
 * Groups five request values, each with a direct getter and setter: Flag, Info, FunName and Key as
 * Strings, and FunWay as an int. Two static nested holders with their own String fields follow.
 * Fields are declared after their accessors, which Java allows because method bodies may refer to
 * fields declared later. The nested classes need no TestBean instance, and no TestBean field has
 * their types, so each is filled and read on its own.
 */
package com.zalrino.sunnytask.bean;

public class TestBean {

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag =flag;
    }

    private String Flag;

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    private String Info;

    public String getFunName() {
        return FunName;
    }

    public void setFunName(String funName) {
        FunName = funName;
    }

    private String FunName;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    private String Key;

    public int getFunWay() {
        return FunWay;
    }

    public void setFunWay(int funWay) {
        FunWay = funWay;
    }

    /**
     * FunWay is an int, so it reads 0 until setFunWay runs, and a zero cannot be told apart from
     * an unset value.
     */
    private int FunWay;


    /**
     * Holds a user ID, app version number, app ID and market book ID as Strings, each written and
     * read unchanged.
     */
    public static class FlagClass
    {
        private String UserID;
        private String APPVersionNumber;
        private String APPID;
        private String MarketBookID;

        public String getUserID() {
            return UserID;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public String getAPPVersionNumber() {
            return APPVersionNumber;
        }

        public void setAPPVersionNumber(String APPVersionNumber) {
            this.APPVersionNumber = APPVersionNumber;
        }

        public String getAPPID() {
            return APPID;
        }

        public void setAPPID(String APPID) {
            this.APPID = APPID;
        }

        public String getMarketBookID() {
            return MarketBookID;
        }

        public void setMarketBookID(String marketBookID) {
            MarketBookID = marketBookID;
        }
    }


    /**
     * Holds app ID, version number, app type, user ID, PKey and RTime as Strings. Some of its
     * property names differ from FlagClass's, such as getAppID against getAPPID and
     * getVersionNumber against getAPPVersionNumber, so those values do not carry across between
     * the two classes by name.
     */
    public static class InfoClass
    {
        private String appID;
        private String versionNumber;
        private String appType;
        private String userID;
        private String PKey;
        private String RTime;

        public String getAppID() {
            return appID;
        }

        public void setAppID(String appID) {
            this.appID = appID;
        }

        public String getVersionNumber() {
            return versionNumber;
        }

        public void setVersionNumber(String versionNumber) {
            this.versionNumber = versionNumber;
        }

        public String getAppType() {
            return appType;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public String getUserID() {
            return userID;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }

        public String getPKey() {
            return PKey;
        }

        public void setPKey(String PKey) {
            this.PKey = PKey;
        }

        public String getRTime() {
            return RTime;
        }

        public void setRTime(String RTime) {
            this.RTime = RTime;
        }
    }
}

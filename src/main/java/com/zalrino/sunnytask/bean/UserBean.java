/*
 * Holds a user's profile: identity and contact fields, role, school, stage, award and source
 * codes, last login date and token. It also holds the grade, class, edition and publisher choices
 * and a list of the user's books. Every field is public, so code can use it directly or through
 * its getter and setter, and both see the same value. Accessors do no checking or conversion; int
 * fields start at 0 and all others at null.
 */
package com.zalrino.sunnytask.bean;

import java.util.ArrayList;

public class UserBean {

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing books through the result
     * changes this bean's list. It is null until setBookList runs.
     */
    public ArrayList<StuBook> getBookList() {
        return BookList;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setBookList(ArrayList<StuBook> bookList) {
        BookList = bookList;
    }

    public String BookReelID;

    /**
     * 出版
     */
    public String MOD_ED;

    /**
     * 年级名称
     */
    public String GradeName;

    /**
     * 年级code
     */
    public String GradeID;

    /**
     * 出版社
     */
    public String MOD_EDName;

    /**
     * 班级
     */
    public String ClassID;
    /**
     * 班级名称
     */
    public String ClassName;

    public ArrayList<StuBook> BookList;



    public String getMOD_EDName() {
        return MOD_EDName;
    }

    public void setMOD_EDName(String MOD_EDName) {
        this.MOD_EDName = MOD_EDName;
    }


    public String getGradeID() {
        return GradeID;
    }

    public void setGradeID(String gradeID) {
        GradeID = gradeID;
    }

    public String getGradeName() {
        return GradeName;
    }

    public void setGradeName(String gradeName) {
        GradeName = gradeName;
    }


    public String getBookReelID() {
        return BookReelID;
    }

    public void setBookReelID(String bookReelID) {
        BookReelID = bookReelID;
    }

    /**
     * Phone, SecurityPhone and TelPhone are three independent fields, and setting one does not
     * fill the others.
     */
    public String Phone;

    public String UserCount;

    public String UserID;
    public String getMOD_ED() {
        return MOD_ED;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setMOD_ED(String MOD_ED) {
        this.MOD_ED = MOD_ED;
    }

    public String getUserCount() {
        return UserCount;
    }

    public void setUserCount(String UserCount) {
        this.UserCount = UserCount;
    }

    /**
     * An alias for MOD_ED: getEditionID and getMOD_ED return the same field, and setEditionID and
     * setMOD_ED overwrite the same value, so whichever setter runs last wins.
     */
    public String getEditionID() {
        return MOD_ED;
    }

    public void setEditionID(String EditionID) {
        this.MOD_ED = EditionID;
    }


    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }




    public String UserName;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }


    /**
     * UserRoles, SchoolID, Award and Source are ints, so each reads 0 until set, and a 0 cannot be
     * told apart from a missing value.
     */
    public int UserRoles;

    public int getUserRoles() {
        return UserRoles;
    }

    public void setUserRoles(int UserRoles) {
        this.UserRoles = UserRoles;
    }


    public String TrueName;

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String TrueName) {
        this.TrueName = TrueName;
    }


    public String AvatarUrl;

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public void setAvatarUrl(String AvatarUrl) {
        this.AvatarUrl = AvatarUrl;
    }


    public int SchoolID;

    public int getSchoolID() {
        return SchoolID;
    }

    public void setSchoolID(int SchoolID) {
        this.SchoolID = SchoolID;
    }


    public String Stage;

    public String getStage() {
        return Stage;
    }

    public void setStage(String Stage) {
        this.Stage = Stage;
    }


    public int Award;

    public int getAward() {
        return Award;
    }

    public void setAward(int Award) {
        this.Award = Award;
    }


    public String SecurityPhone;

    public String getSecurityPhone() {
        return SecurityPhone;
    }

    public void setSecurityPhone(String SecurityPhone) {
        this.SecurityPhone = SecurityPhone;
    }


    public String TelPhone;

    public String getTelPhone() {
        return TelPhone;
    }

    public void setTelPhone(String TelPhone) {
        this.TelPhone = TelPhone;
    }


    public int Source;

    public int getSource() {
        return Source;
    }

    public void setSource(int Source) {
        this.Source = Source;
    }


    public String LastLoginDate;

    public String getLastLoginDate() {
        return LastLoginDate;
    }

    public void setLastLoginDate(String LastLoginDate) {
        this.LastLoginDate = LastLoginDate;
    }


    /**
     * Token is stored and returned as given, with no format or expiry check here.
     */
    public String Token;

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }
}

/*
 * Pairs one video question record, held in the nested TaskInfo, with a list of ratings in eval;
 * both the outer class and TaskInfo implement Serializable. TaskInfo holds the video URL, student
 * task ID, question ID, student content and requirement text as Strings, set and returned
 * unchanged.
 */
package com.zalrino.sunnytask.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VedioBean implements Serializable {


    private TaskInfo que;

    /**
     * Java serialization writes each list element, so serializing a VedioBean succeeds only when
     * every ratingBean in eval is itself serializable. A null list is written as null.
     */
    private ArrayList<ratingBean> eval;

    public TaskInfo getQue() {
        return que;
    }

    public void setQue(TaskInfo que) {
        this.que = que;
    }

    public ArrayList<ratingBean> getEval() {
        return eval;
    }

    public void setEval(ArrayList<ratingBean> eval) {
        this.eval = eval;
    }

    public static class TaskInfo implements Serializable
    {
        private String VideoUrl;

        private String StutaskID;

        private String QuestionID;

        private String StuContent;

        private String Require;

        public String getVideoUrl() {
            return VideoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            VideoUrl = videoUrl;
        }

        public String getStutaskID() {
            return StutaskID;
        }

        public void setStutaskID(String stutaskID) {
            StutaskID = stutaskID;
        }

        public String getQuestionID() {
            return QuestionID;
        }

        public void setQuestionID(String questionID) {
            QuestionID = questionID;
        }

        public String getStuContent() {
            return StuContent;
        }

        public void setStuContent(String stuContent) {
            StuContent = stuContent;
        }

        public String getRequire() {
            return Require;
        }

        public void setRequire(String require) {
            Require = require;
        }
    }

}

/*
 * Serializable together with its nested Leval, so a whole group with its label lists can be
 * serialized at once; each page reads only the pair of fields it was sent.
 */
package com.zalrino.sunnytask.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of teacher's rating labels. The task review sends Type with Eval; the comment page sends
 * TypeName with EvaList. IsS is 1 for a label the teacher chose.
 */
public class ratingBean implements Serializable {
    private String Type;
    private ArrayList<Leval> Eval;
    private String TypeName;
    private ArrayList<Leval> EvaList;

    public String getType() {
        return Type;
    }

    public ArrayList<Leval> getEval() {
        return Eval;
    }

    public String getTypeName() {
        return TypeName;
    }

    public ArrayList<Leval> getEvaList() {
        return EvaList;
    }

    /**
     * One label; it must be Serializable too because the outer lists hold it, and setIsS lets a
     * page change the selection in place.
     */
    public static class Leval implements Serializable {
        private String Label;
        private String EvaluateName;
        private int IsS;

        public String getLabel() {
            return Label;
        }

        public String getEvaluateName() {
            return EvaluateName;
        }

        public int getIsS() {
            return IsS;
        }

        public void setIsS(int isS) {
            IsS = isS;
        }
    }
}

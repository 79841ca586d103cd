/*
 * Has only a getter, so score is filled by parsing, never by this class.
 */
package com.zalrino.sunnytask.bean;

/**
 * Score (0 to 100) of one evaluated line, read by Gson from the "lines" of the result JSON.
 */
public class LineResult {
    private float score;

    public float getScore() {
        return score;
    }
}

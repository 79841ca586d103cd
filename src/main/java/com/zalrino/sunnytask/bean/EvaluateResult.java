/*
 * Holds a parsed speech-scoring result. Callers read each line's score through getLines, and the
 * version is only set.
 */
package com.zalrino.sunnytask.bean;

import java.util.List;

/**
 * A parsed speech-scoring result: one LineResult per evaluated line.
 */
public class EvaluateResult {
    private String version;
    private List<LineResult> lines;

    public void setVersion(String version) {
        this.version = version;
    }

    public List<LineResult> getLines() {
        return lines;
    }

    public void setLines(List<LineResult> lines) {
        this.lines = lines;
    }
}

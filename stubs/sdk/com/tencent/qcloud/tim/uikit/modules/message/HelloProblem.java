/* Stand-in for the customised TUIKit module's HelloProblem (not published): one suggested question of a greeting message, read by Gson. */
package com.tencent.qcloud.tim.uikit.modules.message;

public class HelloProblem {
    private String problemId;
    private String problemTitle;

    public String getProblemId() {
        return problemId;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    public String getProblemTitle() {
        return problemTitle;
    }

    public void setProblemTitle(String problemTitle) {
        this.problemTitle = problemTitle;
    }
}

/*
 * Read-only view of a complaint. status and handleType are int codes, and statusText and
 * handleTypeText hold their display text. Times stay as strings. Any field the JSON omits stays
 * null, or 0 for the two ints.
 */
package net.melvelin.zkb.component;

/**
 * A complaint on an order and its handling.
 */
public class ComplaintInfoBean {

    private int status;
    private String statusText;
    private String typeText;
    private String content;
    private String createTime;
    private String reply;
    private String handleTime;
    private int handleType;
    private String handleTypeText;

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTypeText() {
        return typeText;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReply() {
        return reply;
    }

    public String getHandleTime() {
        return handleTime;
    }

    /**
     * 0 is also what an absent field yields, so callers cannot tell it from an explicit 0.
     */
    public int getHandleType() {
        return handleType;
    }

    public String getHandleTypeText() {
        return handleTypeText;
    }
}

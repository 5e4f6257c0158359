/*
 * Plain holder for one system message parsed from JSON. Only the read flag has a setter, so a
 * message can be marked read locally.
 */
package net.melvelin.coproject.component;

/**
 * One system message. is_read is "1" once read.
 */
public class MessageBean {

    private String id;
    private String title;
    private String content;
    /**
     * Kept as the raw string from the reply; no date parsing happens here.
     */
    private String create_time;
    private String is_read;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }
}

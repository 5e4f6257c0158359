/*
 * Carries one feed entry as read-only data: an id, creation time and read count, plus a nested
 * sender and content. Every value, counts and times included, is a String, so callers parse any
 * number themselves.
 */
package net.melvelin.zkb.component;

/**
 * A feed (大学) entry: a video lesson with its sender.
 */
public class FeedBean {

    private String feedId;
    private String createTime;
    private String readCount;
    private Sender sender;
    private Content content;

    public String getFeedId() {
        return feedId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReadCount() {
        return readCount;
    }

    public Sender getSender() {
        return sender;
    }

    public Content getContent() {
        return content;
    }

    public static class Sender {

        private String nick;
        private String avatar;

        public String getNick() {
            return nick;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * Video part of the entry: title and cover for display, with videoId and videoPlayAuth carried
     * as opaque strings for playback.
     */
    public static class Content {

        private String title;
        private String cover;
        private String videoId;
        private String videoPlayAuth;

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getVideoId() {
            return videoId;
        }

        public String getVideoPlayAuth() {
            return videoPlayAuth;
        }
    }
}

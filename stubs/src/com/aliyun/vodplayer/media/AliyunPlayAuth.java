// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.media.AliyunPlayAuth): the video id,
// play credential and quality of one VOD source.
package com.aliyun.vodplayer.media;

public class AliyunPlayAuth {

    private final String vid;
    private final String playAuth;
    private final String quality;

    private AliyunPlayAuth(String vid, String playAuth, String quality) {
        this.vid = vid;
        this.playAuth = playAuth;
        this.quality = quality;
    }

    String getVid() {
        return vid;
    }

    String getPlayAuth() {
        return playAuth;
    }

    @Override
    public String toString() {
        return "vid=" + vid + " quality=" + quality;
    }

    public static class AliyunPlayAuthBuilder {
        private String vid;
        private String playAuth;
        private String quality;

        public void setVid(String vid) {
            this.vid = vid;
        }

        public void setPlayAuth(String playAuth) {
            this.playAuth = playAuth;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public AliyunPlayAuth build() {
            return new AliyunPlayAuth(vid, playAuth, quality);
        }
    }
}

/*
 * Defines integer codes for each decoder and view pairing, taken from IjkVideoViewForTest.Type,
 * plus two enums. VideoUrl pairs each test video address with a display label, and Player pairs a
 * player choice with one of those codes and a label.
 */
package com.talrizo.tool.check;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoViewForTest;

public interface IPlayerConstants {

    /**
     * Each code is read from the Type enum's getValue, so it follows whatever value that enum
     * assigns rather than a fixed number here.
     */
    int ANDROID_MEDIA_SURFACE = IjkVideoViewForTest.Type.androidMediaPlayer_surfaceview.getValue();
    int ANDROID_MEDIA_TEXTURE = IjkVideoViewForTest.Type.androidMediaPlayer_textureview.getValue();

    int MEDIACODEC_SURFACE = IjkVideoViewForTest.Type.mediacodec_surfaceview.getValue();
    int MEDIACODEC_TEXTURE = IjkVideoViewForTest.Type.mediacodec_textureview.getValue();

    int SOFT_SURFACE = IjkVideoViewForTest.Type.soft_surfaceview.getValue();
    int SOFT_TEXTURE = IjkVideoViewForTest.Type.soft_textureview.getValue();


    enum VideoUrl {

        H264_HD("http://cdn.example/t_h264_4568kbps_1080_src.mp4","超高清"),
        H264_HD2("http://cdn.example/t_h264_1568kbps_1080_ffmpeg.mp4","高清"),
        H264_NM(
                "http://cdn.example/t_h264_409kbps_540.mp4","普清"),
        /**
         * The trailing comma before the semicolon is allowed in Java and adds no extra constant.
         */
        Mpeg4_NM("http://cdn.example/t_mpeg4_407kbps_540.mp4","Mpeg4"),;

        private String url;
        private String videoDesc;


        VideoUrl(String url, String videoDesc) {
            this.videoDesc = videoDesc;
            this.url = url;
        }

        public String getVideoDesc() {
            return videoDesc;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Player refers to the interface constants above, so its codes stay tied to the Type values.
     */
    enum Player {

        /**
         * System and SOFT both use -1 instead of a Type value, so getType alone cannot tell these
         * two apart; only their labels differ.
         */
        System(-1, "系统"),
        HW(MEDIACODEC_SURFACE, "硬解"),
        campat1(ANDROID_MEDIA_SURFACE, "兼容1"),
        campat2(ANDROID_MEDIA_TEXTURE, "兼容2"),
        SOFT(-1, "软解"),
        ;

        int type;
        String playerDesc;


        Player(int type, String playerDesc) {
            this.type = type;
            this.playerDesc = playerDesc;
        }

        public int getType() {
            return type;
        }

        public String getPlayerDesc() {
            return playerDesc;
        }
    }

}

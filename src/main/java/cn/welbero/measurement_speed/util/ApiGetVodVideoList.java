/*
 * Holds a video list result shaped like ApiGetVodTutorialList: an int code and a Serializable
 * DataBean with a Total string, a VodStsBean of four access strings and a list of VideoListBean
 * entries. Its VideoListBean adds like, is_like and comment_count to the tutorial fields. Setters
 * store arguments as given and getters hand back the same references, so lists and nested beans
 * are shared with the caller, not copied.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetVodVideoList implements Serializable {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable{

        private String Total;
        private VodStsBean VodSts;
        /**
         * Null until setVideoList runs. Entries keep the order and any duplicates of the list
         * passed in, and nothing requires the list's size to match Total.
         */
        private List<VideoListBean> VideoList;

        public String getTotal() {
            return Total;
        }

        public List<VideoListBean> getVideoList() {
            return VideoList;
        }

        public VodStsBean getVodSts() {
            return VodSts;
        }

        public void setTotal(String Total) {
            this.Total = Total;
        }

        public void setVideoList(List<VideoListBean> VideoList) {
            this.VideoList = VideoList;
        }

        public void setVodSts(VodStsBean VodSts) {
            this.VodSts = VodSts;
        }

        /**
         * Has the same four String fields as the tutorial list's VodStsBean but is a separate
         * type, so an instance of one can't be assigned to the other.
         */
        public static class VodStsBean implements Serializable{

            private String AccessKeyId;
            private String AccessKeySecret;
            private String SecurityToken;
            private String Expiration;

            public String getAccessKeyId() {
                return AccessKeyId;
            }

            public String getAccessKeySecret() {
                return AccessKeySecret;
            }

            public String getExpiration() {
                return Expiration;
            }

            public String getSecurityToken() {
                return SecurityToken;
            }

            public void setAccessKeyId(String AccessKeyId) {
                this.AccessKeyId = AccessKeyId;
            }

            public void setAccessKeySecret(String AccessKeySecret) {
                this.AccessKeySecret = AccessKeySecret;
            }

            public void setExpiration(String Expiration) {
                this.Expiration = Expiration;
            }

            public void setSecurityToken(String SecurityToken) {
                this.SecurityToken = SecurityToken;
            }
        }

        public static class VideoListBean implements Serializable{

            private String id;
            private String VideoId;
            private String Title;
            private String Duration;
            private String CoverURL;
            /**
             * like and comment_count are counts kept as text. Adding one means
             * Integer.parseInt(like) + 1, which gives 6 from "5". Integer.parseInt throws
             * NumberFormatException when like is null or non-numeric.
             */
            private String like;
            /**
             * is_like is a String, not a boolean, so a test must compare it with the expected text
             * using equals. Written constant-first, as "x".equals(is_like), the call avoids a
             * NullPointerException when the field is unset.
             */
            private String is_like;
            private String comment_count;

            /**
             * This is the only constructor, so no no-arg one exists. It sets seven fields but not
             * comment_count, which stays null until setComment_count is called. Parameters that
             * differ from their fields only by case assign without this., while id, like and
             * is_like share exact names and need it.
             */
            public VideoListBean(String id, String videoId, String title, String duration, String coverURL, String like, String is_like) {
                this.id = id;
                VideoId = videoId;
                Title = title;
                Duration = duration;
                CoverURL = coverURL;
                this.like = like;
                this.is_like = is_like;
            }

            public String getComment_count() {
                return comment_count;
            }

            public String getCoverURL() {
                return CoverURL;
            }

            public String getDuration() {
                return Duration;
            }

            public String getId() {
                return id;
            }

            public String getIs_like() {
                return is_like;
            }

            public String getLike() {
                return like;
            }

            public String getTitle() {
                return Title;
            }

            public String getVideoId() {
                return VideoId;
            }

            public void setComment_count(String comment_count) {
                this.comment_count = comment_count;
            }

            public void setCoverURL(String CoverURL) {
                this.CoverURL = CoverURL;
            }

            public void setDuration(String Duration) {
                this.Duration = Duration;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIs_like(String is_like) {
                this.is_like = is_like;
            }

            public void setLike(String like) {
                this.like = like;
            }

            public void setTitle(String Title) {
                this.Title = Title;
            }

            public void setVideoId(String VideoId) {
                this.VideoId = VideoId;
            }
        }
    }
}

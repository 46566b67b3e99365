/*
 * Holds a video tutorial list result: an int code and a DataBean with a Total string, a VodStsBean
 * of four access strings and a list of VideoListBean entries. Every class here implements
 * Serializable. Each setter stores its argument as given and each getter returns the same
 * reference. Fields in DataBean and the nested beans start with capital letters, so their setters
 * use this. to tell a same-named parameter apart from the field.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetVodTutorialList implements Serializable {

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

        /**
         * Total is text and is not derived from VideoList. The two can differ, and nothing here
         * checks one against the other.
         */
        private String Total;
        private VodStsBean VodSts;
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
         * Stores AccessKeyId, AccessKeySecret, SecurityToken and Expiration as plain Strings.
         * Nothing here parses Expiration or compares it with the clock. Because the class is
         * Serializable, these values are written out with the bean whenever it is serialized.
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
             * This is the only constructor, so Java adds no no-arg one and every instance needs
             * all five values. Most parameters differ from their fields only by case, so VideoId =
             * videoId assigns the field without this., while id shares its field's exact name and
             * needs this.id.
             */
            public VideoListBean(String id, String videoId, String title, String duration, String coverURL) {
                this.id = id;
                VideoId = videoId;
                Title = title;
                Duration = duration;
                CoverURL = coverURL;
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

            public String getTitle() {
                return Title;
            }

            public String getVideoId() {
                return VideoId;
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

            public void setTitle(String Title) {
                this.Title = Title;
            }

            public void setVideoId(String VideoId) {
                this.VideoId = VideoId;
            }
        }
    }
}

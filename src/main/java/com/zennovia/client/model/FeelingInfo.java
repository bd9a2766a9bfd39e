/*
 * Holds a text item with a title, content, an int number, the postsfrom and fromid strings, and
 * banner and story picture and description strings. All string fields start null and number starts
 * at 0. Each setter just replaces the value with no checks.
 */
package com.zennovia.client.model;

public class FeelingInfo extends BaseBean {
    private String title;
    private String content;
    /**
     * number is the only numeric field; 0 is both its default and a value a setter can store, so a
     * 0 alone does not show whether it was ever set.
     */
    private int number;
    private String postsfrom;
    private String fromid;
    private String banner_pic;
    private String story_desc;
    private String story_pic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getPostsfrom() {
        return postsfrom;
    }

    public void setPostsfrom(String postsfrom) {
        this.postsfrom = postsfrom;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getBanner_pic() {
        return banner_pic;
    }

    public void setBanner_pic(String banner_pic) {
        this.banner_pic = banner_pic;
    }

    public String getStory_desc() {
        return story_desc;
    }

    public void setStory_desc(String story_desc) {
        this.story_desc = story_desc;
    }

    public String getStory_pic() {
        return story_pic;
    }

    public void setStory_pic(String story_pic) {
        this.story_pic = story_pic;
    }
}

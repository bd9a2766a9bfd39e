/*
 * Holds a total plus separate int counts per content kind. Nothing computes or checks the total
 * against their sum, so callers must set it themselves.
 */
package com.zennovia.client.model;

public class ContainInfo extends BaseInfo {

    private int total;

    private int article;

    private int timeline;

    private int ting;

    private int music;

    /**
     * Returns the stored total, not a sum; after setArticle(3) alone, it still reads 0.
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getArticle() {
        return article;
    }

    public void setArticle(int article) {
        this.article = article;
    }

    public int getTimeline() {
        return timeline;
    }

    public void setTimeline(int timeline) {
        this.timeline = timeline;
    }

    public int getTing() {
        return ting;
    }

    public void setTing(int ting) {
        this.ting = ting;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
        this.music = music;
    }

}

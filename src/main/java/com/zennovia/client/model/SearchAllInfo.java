/*
 * Groups the results of a search across every category: a total count plus one holder per
 * category. Users, serials and radio each have their own type, while articles, topics and music
 * share SearchContentInfo.
 */
package com.zennovia.client.model;

public class SearchAllInfo extends BaseInfo {

    /**
     * Defaults to 0. It is stored on its own and is not summed from the category holders.
     */
    private long total;
    private SearchUserInfo user;// 用户信息
    private SearchEssaysInfo collection;// 连载
    private SearchTingInfo ting;// 电台
    /**
     * Three fields share this type, so the only way to tell which category a SearchContentInfo
     * came from is the field it sits in.
     */
    private SearchContentInfo article;// 文章
    private SearchContentInfo topic;// 话题
    private SearchContentInfo music;// 歌单

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public SearchUserInfo getUser() {
        return user;
    }

    public void setUser(SearchUserInfo user) {
        this.user = user;
    }

    public SearchEssaysInfo getCollection() {
        return collection;
    }

    public void setCollection(SearchEssaysInfo collection) {
        this.collection = collection;
    }

    public SearchTingInfo getTing() {
        return ting;
    }

    public void setTing(SearchTingInfo ting) {
        this.ting = ting;
    }

    public SearchContentInfo getArticle() {
        return article;
    }

    public void setArticle(SearchContentInfo article) {
        this.article = article;
    }

    public SearchContentInfo getTopic() {
        return topic;
    }

    public void setTopic(SearchContentInfo topic) {
        this.topic = topic;
    }

    public SearchContentInfo getMusic() {
        return music;
    }

    public void setMusic(SearchContentInfo music) {
        this.music = music;
    }

}

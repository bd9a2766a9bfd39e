/*
 * Groups content and social tallies as a mutable bean with one getter and setter per counter.
 * Every counter is an int that defaults to 0, so a count that was never set reads the same as a
 * real zero. No setter rejects negative values or derives one count from another.
 */
package com.zennovia.client.model;

public class CountInfo extends BaseInfo {

    /**
     * Counts are ints, so each is capped at Integer.MAX_VALUE (2147483647), and a larger incoming
     * figure cannot be held here.
     */
    private int articles;

    private int timelines;

    private int topics;

    private int likes;

    private int contains;

    private int musics;

    private int fans;

    private int visitors;

    private int stars;

    /**
     * points is stored and returned exactly as given, like the plain tallies around it, with no
     * arithmetic applied here.
     */
    private int points;

    private int tings;

    public int getTings() {
        return tings;
    }

    public void setTings(int tings) {
        this.tings = tings;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getVisitors() {
        return visitors;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }

    public int getArticles() {
        return articles;
    }

    public void setArticles(int articles) {
        this.articles = articles;
    }

    public int getTimelines() {
        return timelines;
    }

    public void setTimelines(int timelines) {
        this.timelines = timelines;
    }

    public int getMusics() {
        return musics;
    }

    public void setMusics(int musics) {
        this.musics = musics;
    }

    public int getTopics() {
        return topics;
    }

    public void setTopics(int topics) {
        this.topics = topics;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getContains() {
        return contains;
    }

    public void setContains(int contains) {
        this.contains = contains;
    }

}

/*
 * Models a call's reply: a success flag, a data string, an error message, a total count and an
 * optional Points object, each with accessors. The nested Points class pairs a message with an int
 * amount of points.
 */
package com.zennovia.client.model;

/**
 * 接口返回的统一结构: success, data (JSON 字符串，再按各接口解析), errorMsg.
 */
public class ResultInfo extends BaseInfo {

    /**
     * A boolean that defaults to false, so a reply whose flag was never set reads as not
     * successful.
     */
    private boolean success;

    private String data;

    private String errorMsg;

    // 列表接口返回的总数
    private int total;

    // 操作所得积分及提示
    private Points points;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Points getPoints() {
        return points;
    }

    public void setPoints(Points points) {
        this.points = points;
    }

    /**
     * 积分信息.
     */
    public static class Points extends BaseInfo {

        private String msg;

        /**
         * This int shares its name with the outer ResultInfo.points field but lives inside the
         * nested object, so it is reached as getPoints().getPoints(), which throws
         * NullPointerException while the outer field is null.
         */
        private int points;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }
    }
}

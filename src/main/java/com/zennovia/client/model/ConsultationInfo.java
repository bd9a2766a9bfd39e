/*
 * Holds three strings, productName, problem and answer, plus an int count. The setters store
 * values without checks, so answer stays null and count stays 0 until they are set.
 */
package com.zennovia.client.model;

/**
 * 商品咨询.
 */
public class ConsultationInfo extends BaseInfo {

    private String productName;

    private int count;

    private String problem;

    private String answer;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}

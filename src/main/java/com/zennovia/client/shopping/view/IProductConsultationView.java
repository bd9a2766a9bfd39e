/*
 * Callback contract for a consultation screen: showing a list of consultations and confirming that
 * one was added or submitted.
 */
package com.zennovia.client.shopping.view;

import com.zennovia.client.model.ConsultationInfo;

import java.util.List;

public interface IProductConsultationView {

    void showConsultationList(List<ConsultationInfo> infos);

    /**
     * 留言成功
     */
    void addConsultationSuccess();

    /**
     * 提交留言成功
     */
    void showSuccess();

}

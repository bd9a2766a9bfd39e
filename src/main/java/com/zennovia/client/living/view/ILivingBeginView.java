/*
 * Callbacks a live-room screen implements to receive broadcast details, light state and
 * conversation-list updates.
 */
package com.zennovia.client.living.view;

import com.zennovia.client.model.LivingInfo;

public interface ILivingBeginView





{

    void livingInfo(LivingInfo livingInfo);

    void lightState(boolean turnOn);

    void conversationList();
}

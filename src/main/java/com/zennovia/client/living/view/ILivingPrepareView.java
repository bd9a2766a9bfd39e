/*
 * Callbacks a pre-broadcast screen implements to receive broadcast details, light state and
 * author-works updates.
 */
package com.zennovia.client.living.view;

import com.zennovia.client.model.LivingInfo;

public interface ILivingPrepareView {

    void livingInfo(LivingInfo livingInfo);

    void lightState(boolean turnOn);

    void authorOtherOpus();
}

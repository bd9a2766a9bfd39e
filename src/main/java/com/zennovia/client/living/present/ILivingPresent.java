/*
 * Presenter entry point that starts loading live-broadcast details for a content id.
 */
package com.zennovia.client.living.present;

public interface ILivingPresent {

    void getLivingInfo(String contentId);
}

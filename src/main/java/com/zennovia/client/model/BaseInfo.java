package com.zennovia.client.model;

import java.io.Serializable;

/**
 * 
 * 封装bean类.
 * 
 */
public class BaseInfo implements Serializable {

}

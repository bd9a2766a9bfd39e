/*
 * Common Serializable base class that these model beans extend.
 */
package com.zennovia.client.model;

import java.io.Serializable;

/**
 * 
 * 基础bean
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

}

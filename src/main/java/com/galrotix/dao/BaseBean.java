/*
 * Empty serializable root for bean classes, with a fixed serialVersionUID.
 */
package com.galrotix.dao;

import java.io.Serializable;

public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}

package com.dornemex.eas.common;

/**
 * Stand-in for the ERP platform's checked business exception.
 */
public class EASBizException extends Exception {
	private static final long serialVersionUID = 1L;

	public EASBizException(String message) {
		super(message);
	}
}

package com.dornemex.bos.dao;

/**
 * Stand-in for the platform's primary key type.
 */
public interface IObjectPK {
	String toString();
}

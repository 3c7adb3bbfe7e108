package com.cydavik.protocol.rdm;

/**
 * The service that provide access to Paragon target devices.
 * 
 *
 */
public interface ParagonCoreService extends Service {
	
}

// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), written from the app's callers.
package com.baidu.location;

/**
 * Told each position that a started LocationClient finds.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

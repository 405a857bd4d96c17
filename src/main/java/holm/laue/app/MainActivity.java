/*
 * Subclasses Capacitor's BridgeActivity without overriding anything, so all of its behaviour is
 * inherited.
 */
package holm.laue.app;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}

/*
 * Callback that receives a connection state and a reason text.
 */
package com.garbeno.jdzjj.service;

public interface IConnectionStatusCallback {

    public void connectionStatusChanged(int connectedState, String reason);

}

/*
 * Single callback raised when remote support state changes.
 */
package com.drarato.compass.application.remotesupport;

public interface RemoteSupportListener {
    void onRemoteSupportChanged();
}

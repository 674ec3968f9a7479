// Stand-in for the Brightcove Android player SDK (not served): an emitter that starts enabled.
package com.brightcove.player.event;

public class EventEmitterImpl implements EventEmitter {
    private volatile boolean enabled = true;

    @Override
    public void disable() {
        enabled = false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}

// Stand-in for the Brightcove Android player SDK (not served): the emitter a catalogue reports
// through; once disabled, results still in flight are dropped.
package com.brightcove.player.event;

public interface EventEmitter {
    void disable();

    boolean isEnabled();
}

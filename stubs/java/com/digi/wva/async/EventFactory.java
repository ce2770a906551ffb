// Stand-in for the Digi WVA library's EventFactory (com.digi.wva.async, wvalib 2.x, not served): the event kinds of the event channel.
package com.digi.wva.async;

public final class EventFactory {
    public enum Type { ALARM, SUBSCRIPTION }

    private EventFactory() {
    }
}

/*
 * Holds no state. Both constructors do nothing, and the name passed to the second is ignored.
 */
package downloader.asdlibs.database;

/**
 * Base of the engine's events and listeners.
 */
public class BaseEvent {
    public BaseEvent() {
    }

    public BaseEvent(String name) {
    }
}

package downloader.asdlibs.database;

/**
 * Base of the engine's events and listeners; an event may carry a name.
 */
public class BaseEvent {
    private final String name;

    public BaseEvent() {
        this(null);
    }

    public BaseEvent(String name) {
        this.name = name;
    }
}

package downloader.asdlibs.database;

/**
 * Base of the engine's task types.
 */
public abstract class BaseTask {
}

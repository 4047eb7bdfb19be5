/*
 * Declares abstract start and stop controls for a unit of work, left to subclasses.
 */
package downloader.asdlibs.task.listener;

public abstract class TaskControl {
    public abstract void start();

    public abstract void stop();
}

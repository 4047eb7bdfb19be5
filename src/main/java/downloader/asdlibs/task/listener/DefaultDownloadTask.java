/*
 * A concrete BaseTask subclass that adds no fields or methods of its own.
 */
package downloader.asdlibs.task.listener;

import downloader.asdlibs.database.BaseTask;

public class DefaultDownloadTask extends BaseTask {

}

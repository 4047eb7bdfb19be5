/*
 * Carries a FileDownloadTransferModel as an event under the fixed name it passes to BaseEvent.
 */
package downloader.asdlibs.mainWorker;

import downloader.asdlibs.database.BaseEvent;

public class TransferEvent extends BaseEvent {
    private FileDownloadTransferModel model;

    public TransferEvent(FileDownloadTransferModel model) {
        super("event.download.transfer");
        this.model = model;
    }
}

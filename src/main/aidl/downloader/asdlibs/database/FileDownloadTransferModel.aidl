package downloader.asdlibs.database;

parcelable FileDownloadTransferModel;

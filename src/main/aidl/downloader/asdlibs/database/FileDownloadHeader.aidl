package downloader.asdlibs.database;

parcelable FileDownloadHeader;

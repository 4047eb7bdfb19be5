/*
 * Carries a snapshot of a DownloadTask's stored fields over the binder as a Parcelable. The task
 * constructor copies each field at that moment, writeToParcel sends them in a fixed order, and the
 * Parcel constructor reads them back in the same order. Later changes to the task are not
 * reflected in the model.
 */
package downloader.asdlibs.database;

import android.os.Parcel;
import android.os.Parcelable;

import downloader.asdlibs.database.model.DownloadTask;

/**
 * A task's stored fields as they cross the binder; DownloadTask(model) and updateFrom copy them
 * back. id is the task's downloadId, the id that TaskStore.getTask and the service's calls take.
 */
public class FileDownloadTransferModel implements Parcelable {
    /**
     * Filled from computeTaskId, not from the task's row id.
     */
    public int id;
    public String name;
    public long size;
    public int state;
    public String url;
    public String siteUrl;
    public int percent;
    public int chunks;
    public boolean notify;
    public boolean resumable;
    /**
     * Holds the task's saveDirectory, while savePath below holds the task's savePath.
     */
    public String saveAddress;
    public String savePath;
    public String extension;
    public boolean priority;
    public String type;
    public String title;
    public String desc;
    public String urlImage;

    public FileDownloadTransferModel(DownloadTask task) {
        id = task.computeTaskId();
        name = task.fileName;
        size = task.totalSize;
        state = task.state;
        url = task.url;
        siteUrl = task.siteUrl;
        percent = task.percent;
        chunks = task.chunkCount;
        notify = task.notify;
        resumable = task.resumable;
        saveAddress = task.saveDirectory;
        savePath = task.savePath;
        extension = task.extension;
        priority = task.priority;
        type = task.type;
        title = task.title;
        desc = task.desc;
        urlImage = task.urlImage;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected FileDownloadTransferModel(Parcel in) {
        // Any change of order or type here must also be made in writeToParcel, or every later
        // field is read from the wrong bytes.
        id = in.readInt();
        name = in.readString();
        size = in.readLong();
        state = in.readInt();
        url = in.readString();
        siteUrl = in.readString();
        percent = in.readInt();
        chunks = in.readInt();
        // Booleans cross as one byte each, written as 1 for true. Any nonzero byte reads as true.
        notify = in.readByte() != 0;
        resumable = in.readByte() != 0;
        saveAddress = in.readString();
        savePath = in.readString();
        extension = in.readString();
        priority = in.readByte() != 0;
        type = in.readString();
        title = in.readString();
        desc = in.readString();
        urlImage = in.readString();
    }

    public static final Creator<FileDownloadTransferModel> CREATOR = new Creator<FileDownloadTransferModel>() {
        @Override
        public FileDownloadTransferModel createFromParcel(Parcel in) {
            return new FileDownloadTransferModel(in);
        }

        @Override
        public FileDownloadTransferModel[] newArray(int size) {
            return new FileDownloadTransferModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, name, size and state first, then the strings and flags below. The Parcel
        // constructor mirrors this order line by line.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeInt(state);
        dest.writeString(url);
        dest.writeString(siteUrl);
        dest.writeInt(percent);
        dest.writeInt(chunks);
        dest.writeByte((byte) (notify ? 1 : 0));
        dest.writeByte((byte) (resumable ? 1 : 0));
        dest.writeString(saveAddress);
        dest.writeString(savePath);
        dest.writeString(extension);
        dest.writeByte((byte) (priority ? 1 : 0));
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(urlImage);
    }
}

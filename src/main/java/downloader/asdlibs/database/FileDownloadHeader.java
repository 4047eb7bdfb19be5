/*
 * Keeps header names and values in one map, which add fills in a chain and prepare hands out.
 * writeToParcel and the Parcel constructor carry the whole map as a single Parcel map.
 */
package downloader.asdlibs.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Request headers that a client sends with a task (DownloadServiceStub.addTaskWithHeader); the
 * task puts them on each of its connections.
 */
public class FileDownloadHeader implements Parcelable {
    /**
     * Adding a name that is already present replaces its value, so each name is sent once.
     */
    private final HashMap<String, String> headers = new HashMap<>();

    public FileDownloadHeader() {
    }

    protected FileDownloadHeader(Parcel in) {
        // String's class loader is enough here because the map holds only strings.
        in.readMap(headers, String.class.getClassLoader());
    }

    public static final Creator<FileDownloadHeader> CREATOR = new Creator<FileDownloadHeader>() {
        @Override
        public FileDownloadHeader createFromParcel(Parcel in) {
            return new FileDownloadHeader(in);
        }

        @Override
        public FileDownloadHeader[] newArray(int size) {
            return new FileDownloadHeader[size];
        }
    };

    public FileDownloadHeader add(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * The header names and values to set on a connection.
     */
    public HashMap<String, String> prepare() {
        // Returns the live map, so changes made to it change this header.
        return headers;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(headers);
    }
}

/*
 * A Parcelable snapshot of a transfer that writes only the fields its state byte needs. state and
 * errorCode always go first; then each known state adds its own fields, for example bytes and
 * total for 1, or bytes, error and retry count for 5. The parcel constructor reads with the same
 * switch, so it and writeToParcel must change together: a field added to one case but not the
 * other shifts every later read. Unknown states carry only state and errorCode.
 */
package downloader.asdlibs.mainWorker;

import android.os.Parcel;
import android.os.Parcelable;

public class FileDownloadTransferModel implements Parcelable {
    private byte state = 0;
    /**
     * Starts at -1 and is written for every state.
     */
    private int errorCode = -1;
    private long bytes = 0;
    private long totalBytes = 0;
    private Throwable error;
    private int retries;
    private boolean resumable;
    private String etag = "";
    private boolean finished;

    public FileDownloadTransferModel() {
    }

    protected FileDownloadTransferModel(Parcel in) {
        state = in.readByte();
        errorCode = in.readInt();
        switch (state) {
            case -3:
                totalBytes = in.readLong();
                // Booleans travel as a byte, where 1 means true.
                finished = in.readByte() == 1;
                break;
            case -1:
                bytes = in.readLong();
                // The error goes through Java serialization, so everything it holds must be
                // Serializable; a null error comes back as null.
                error = (Throwable) in.readSerializable();
                break;
            case 1:
                bytes = in.readLong();
                totalBytes = in.readLong();
                break;
            case 2:
                bytes = in.readLong();
                totalBytes = in.readLong();
                etag = in.readString();
                resumable = in.readByte() == 1;
                break;
            case 3:
                bytes = in.readLong();
                break;
            case 5:
                bytes = in.readLong();
                error = (Throwable) in.readSerializable();
                retries = in.readInt();
                break;
            default:
                break;
        }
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
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first and unconditionally, because the reader switches on state before it reads
        // anything else.
        dest.writeByte(state);
        dest.writeInt(errorCode);
        switch (state) {
            case -3:
                dest.writeLong(totalBytes);
                dest.writeByte((byte) (finished ? 1 : 0));
                break;
            case -1:
                dest.writeLong(bytes);
                dest.writeSerializable(error);
                break;
            case 1:
                dest.writeLong(bytes);
                dest.writeLong(totalBytes);
                break;
            case 2:
                dest.writeLong(bytes);
                dest.writeLong(totalBytes);
                dest.writeString(etag);
                dest.writeByte((byte) (resumable ? 1 : 0));
                break;
            case 3:
                dest.writeLong(bytes);
                break;
            case 5:
                dest.writeLong(bytes);
                dest.writeSerializable(error);
                dest.writeInt(retries);
                break;
            default:
                break;
        }
    }
}

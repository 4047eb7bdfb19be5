/*
 * Provides static helpers: a task id derived from an MD5 of the url joined to a hash, and create,
 * delete and size operations on a file given as folder plus name through java.io.File.
 */
package downloader.asdlibs.util.file;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Ids for tasks and the files of a download, each addressed by folder and name.
 */
public class DownloadUtils {

    /**
     * The same url and hash always give the same id.
     */
    public static int generateId(String url, String hash) {
        // String.hashCode folds the 32-digit hex text into an int, so an id can be negative and
        // two different pairs can share one.
        return hash(url + "@" + hash).hashCode();
    }

    /**
     * MD5 of the text as 32 hex digits.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the number positive, and %032x pads leading zeros, so a digest that
            // starts with a zero byte still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the folder when needed and an empty file in it, keeping a file that is already
     * there.
     */
    public static boolean createFile(String directory, String name) {
        // The result of mkdirs is ignored; if the folder still cannot be made, createNewFile fails
        // and false is returned.
        new File(directory).mkdirs();
        try {
            // Also false when the file was already there.
            return new File(directory, name).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String directory, String name) {
        // False when the file is missing or could not be deleted.
        return new File(directory, name).delete();
    }

    /**
     * 0 for a file that does not exist.
     */
    public static long getFileSize(String directory, String name) {
        return new File(directory, name).length();
    }
}

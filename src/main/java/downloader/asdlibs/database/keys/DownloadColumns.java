/*
 * Holds the database column names that DownloadTask uses for its newer fields when writing and
 * reading rows.
 */
package downloader.asdlibs.database.keys;

public class DownloadColumns {
    public static String downloadId = "downloadid";
    public static String urlSite = "urlsite";
    public static String title = "titlev";
    public static String urlImage = "urlimage";
    public static String desc = "desc";
    public static String type = "type";
}

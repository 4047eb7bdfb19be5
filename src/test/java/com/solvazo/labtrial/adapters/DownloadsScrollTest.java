/*
 * Seeds ten stored video downloads and a helper preference before the app launches, then checks
 * the list on the Downloads page. That page is reached by clicking the third child of the pager
 * tab strip. The tests check that the list opens scrolled to its last row, that a download
 * finishing while its row is off screen still sends a media scan broadcast, and that a row of view
 * type 100 hosts the adapter's item as its child. beforeLaunch must finish before the activity
 * starts so the tasks already exist when the list is built.
 */
package com.solvazo.labtrial.adapters;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.solvazo.labtrial.AppTest;
import com.solvazo.labtrial.R;
import com.solvazo.labtrial.dialogs.AdHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import downloader.asdlibs.DownloadManager;
import downloader.asdlibs.TestServer;
import downloader.asdlibs.database.model.DownloadTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static downloader.asdlibs.TestServer.await;
import static org.robolectric.Shadows.shadowOf;

/** The app starts with more stored downloads than the Downloads page shows at once, and banner ads between them. */
public class DownloadsScrollTest extends AppTest {
    @Override
    protected void beforeLaunch() throws Exception {
        super.beforeLaunch();
        // commit writes synchronously, so the preference is stored before beforeLaunch returns and
        // the launch can read it.
        RuntimeEnvironment.getApplication().getSharedPreferences("helper", 0).edit().putInt("TAG_showNavforvideoSection", 3).commit();
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
        manager.init();
        manager.configure("downloadManager/.chuncks", Environment.DIRECTORY_DOWNLOADS + "/", 12);
        // The ten tasks exist only to give the list more rows than fit on one screen; their
        // addresses are local.
        for (int i = 0; i < 10; i++)
            manager.addTask(i + ".mp4", "http://127.0.0.1:9/" + i + ".mp4", false, true, "mp4", null, "", "", "v" + i, "", "video");
    }

    private RecyclerView openDownloadsPage() {
        // The strip's first child holds the tab views, and child 2 is the one this class treats as
        // the Downloads page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view(R.id.viewpagertab)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        // Idling lets the page switch finish before the list view is looked up.
        idle();
        return view(android.R.id.list);
    }

    @Test
    public void turningToTheDownloadsPageScrollsTheListToItsEnd() {
        RecyclerView list = openDownloadsPage();
        // The last visible position must be the adapter's last index, itemCount - 1, so the list
        // was scrolled fully to its end.
        assertEquals(AdHolder.adTarget.getItemCount() - 1, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
    }

    @Test
    public void aDownloadFinishingOffScreenIsStillScanned() throws Exception {
        TestServer server = new TestServer(64 << 10);
        // The gate sits halfway through the body, so the transfer stays unfinished until the gate
        // is counted down after the list has scrolled away.
        server.gateAt = server.data.length / 2;
        RecyclerView list = openDownloadsPage();
        AdHolder.adTarget.addDownload("late", server.url("/file.mp4"), 6, true, "mp4", false, "http://a.test/", "", "late", "", "video");
        idle();
        // The new download is the adapter's last item, which is the row that scrolling to position
        // 0 pushes off screen.
        final DownloadTask task = (DownloadTask) AdHolder.adTarget.getItem(AdHolder.adTarget.getItemCount() - 1);
        list.scrollToPosition(0);
        idle();
        server.gate.countDown();
        // await polls until the manager reports status 5 for this task's id.
        await(() -> AdHolder.adTarget.downloadManager.getStatus(task.computeTaskId()) == 5);
        idle();
        // Taking get(0) assumes the scan is the first broadcast the application sent during this
        // test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(new File(task.savePath, task.fileName).getPath(), scan.getData().getPath());
    }

    @Test
    public void aBannerRowShowsItsBanner() {
        RecyclerView list = openDownloadsPage();
        list.scrollToPosition(0);
        idle();
        assertEquals(100, AdHolder.adTarget.getItemViewType(0));
        // The bound holder's first child must be the very object getItem(0) returns, so the banner
        // row hosts that view directly rather than a copy.
        assertSame(AdHolder.adTarget.getItem(0), ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0));
    }
}

package com.solvazo.labtrial.adapters;

import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.solvazo.labtrial.AppTest;
import com.solvazo.labtrial.R;
import com.solvazo.labtrial.dialogs.AdHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import downloader.asdlibs.DownloadManager;

import static org.junit.Assert.assertEquals;

/** Issue 10: the app starts with more stored downloads than the Downloads page shows at once. */
public class DownloadsScrollTest extends AppTest {
    @Override
    protected void beforeLaunch() throws Exception {
        super.beforeLaunch();
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
        manager.init();
        manager.configure("downloadManager/.chuncks", Environment.DIRECTORY_DOWNLOADS + "/", 12);
        for (int i = 0; i < 10; i++)
            manager.addTask(i + ".mp4", "http://127.0.0.1:9/" + i + ".mp4", false, true, "mp4", null, "", "", "v" + i, "", "video");
    }

    @Test
    public void turningToTheDownloadsPageScrollsTheListToItsEnd() {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view(R.id.viewpagertab)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        idle();
        RecyclerView list = view(android.R.id.list);
        assertEquals(AdHolder.adTarget.getItemCount() - 1, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
    }
}

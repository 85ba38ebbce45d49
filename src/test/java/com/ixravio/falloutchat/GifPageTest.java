/*
 * Runs the compose screen's GIF page against a local SyncServer that each test starts on a free
 * port. The server serves the media folder, whose gif/ subfolder holds the test GIFs. Each test
 * syncs through AppTest, opens the page with openGifPage, then checks what a tap or a bridge call
 * shares through assertSharesCopyOf. Before opening the page, the tests shape the app's cache
 * folder in one of three ways: they leave it as synced, seed one GIF and delete another, or copy
 * every GIF in. Copying every GIF in makes the page show a web view in place of the grid.
 */
package com.ixravio.falloutchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixravio.falloutchat.adapters.GifViewHolder;
import com.ixravio.falloutchat.editfield.GifFragment;
import com.ixravio.falloutchat.editfield.GifShareBridge;
import com.ixravio.falloutchat.stubs.SyncServer;
import com.ixravio.falloutchat.sync.AssetFileManager;
import com.ixravio.falloutchat.sync.SyncState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GifPageTest {

    /**
     * A path relative to the working directory. Its parent is the folder SyncServer serves, so the
     * server's gif/ listing and the files the tests copy into the cache come from the same place.
     */
    private final File media = new File("stubs/server/media/gif");
    private SyncServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which openGifPage reads back through getPort.
        server = new SyncServer(0, media.getParentFile());
    }

    @After
    public void stopServer() {
        // Stopping with no delay closes the listener before the next test binds its own server.
        server.stop();
    }

    /** Syncs against the stand-in server, then opens the compose screen's GIF page. */
    private APXKeyboardActivity openGifPage() throws Exception {
        // The sync must end as Complete before the keyboard activity is built. The URL carries the
        // port the server actually bound.
        assertEquals(SyncState.Complete, AppTest.sync(AppTest.startHome(), "http://127.0.0.1:" + server.getPort() + "/"));
        APXKeyboardActivity activity = Robolectric.buildActivity(APXKeyboardActivity.class).setup().get();
        activity.findViewById(R.id.editTextBox).requestFocus();
        activity.onGifButtonPressed(null);
        // Runs the main-looper work queued by the button press before the caller looks up the
        // page's views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the share chooser and checks that it sends a copy of the given GIF as image/gif. */
    private static void assertSharesCopyOf(APXKeyboardActivity activity, File gif) throws Exception {
        Intent chooser = AppTest.nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Compares contents, not paths: the shared file may be a different file, but its bytes
        // must equal the source GIF's. stream.getPath() is read as a file path, so the shared URI
        // must be a file-style one.
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(new File(stream.getPath()).toPath()));
    }

    @Test
    public void tappingADownloadedGifSharesACopy() throws Exception {
        APXKeyboardActivity activity = openGifPage();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.list_gif_movie);
        // The wait ends only when the first cell's movie view has a tag, which is then read as the
        // path of the GIF to compare against.
        AppTest.waitFor(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.movie_gif).getTag() != null);
        View cached = grid.getChildAt(0).findViewById(R.id.movie_gif);
        cached.performClick();
        assertSharesCopyOf(activity, new File((String) cached.getTag()));
    }

    @Test
    public void aRecycledGifCellKeepsItsNewGifWhenAnEarlierDownloadArrives() throws Exception {
        File cache = AssetFileManager.getCacheFolder(RuntimeEnvironment.getApplication());
        File thumbs = new File(cache, "thumbs.gif");
        // Seeds the cache with thumbs.gif before the page opens. Files.copy fails if the target
        // already exists.
        Files.copy(new File(media, "thumbs.gif").toPath(), thumbs.toPath());
        RecyclerView grid = (RecyclerView) openGifPage().findViewById(R.id.list_gif_movie);
        AppTest.waitFor(() -> grid.getChildCount() > 1 && grid.getChildAt(1).findViewById(R.id.movie_gif).getTag() != null);
        // With wave.gif gone from the cache, a cell bound to it has to fetch it again.
        new File(cache, "wave.gif").delete();
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A fresh holder the grid never attached, so only the two binds below set its tag.
        GifViewHolder cell = (GifViewHolder) adapter.createViewHolder(grid, 0);
        // Order matters: the cell is bound to position 1 first, then rebound to position 0. Its
        // tag must end on the position-0 file, thumbs.gif, even when the result for position 1
        // comes back later.
        AppTest.waitForRequests(() -> {
            adapter.bindViewHolder(cell, 1);
            adapter.bindViewHolder(cell, 0);
        });
        assertEquals(thumbs.getAbsolutePath(), cell.getMovieView().getTag());
    }

    @Test
    public void onceEveryGifIsCachedThePageIsAWebTableWhoseBridgeSharesCachedFilesOnly() throws Exception {
        File cache = AssetFileManager.getCacheFolder(RuntimeEnvironment.getApplication());
        // Copying every served GIF into the cache is the condition under which the page is
        // expected to show the web table.
        for (File gif : media.listFiles()) {
            Files.copy(gif.toPath(), new File(cache, gif.getName()).toPath());
        }
        APXKeyboardActivity activity = openGifPage();
        View web = activity.findViewById(R.id.list_gif_html);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_gif_movie).getVisibility());

        // The bridge is taken from the WebView's JavaScript interfaces under the name
        // GifFragment.GIFLIST, so calling it here acts as the page's script would.
        GifShareBridge bridge = (GifShareBridge) shadowOf((android.webkit.WebView) web)
                .getJavascriptInterface(GifFragment.GIFLIST);
        bridge.shareGif("file://" + cache + "/wave.gif");
        assertSharesCopyOf(activity, new File(cache, "wave.gif"));
        bridge.shareGif("file://" + cache + "/missing.gif");
        // The sleep gives background work from the missing-file call time to post, and the idle
        // then runs whatever was posted, so a late share would still be caught.
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Robolectric tests that run the app end to end: the home activity unpacking its bundled assets
 * and showing the agreement and promos, SyncManager against a local SyncServer, and the keyboard
 * activity's emoji and GIF pages. Background tasks and Volley answer asynchronously, so the
 * helpers poll: waitFor idles the main looper between short sleeps, waitForRequests tracks the
 * shared Volley queue, and sync turns the listener callbacks into a returned SyncState. Most tests
 * call startHome first so the bundled lists are in storage. The server base is passed through a
 * system property, and the default Locale is reset in finally blocks, because both are
 * process-wide.
 */
package com.ixravio.falloutchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixravio.falloutchat.adapters.EmojiGridAdapter;
import com.ixravio.falloutchat.adapters.EmojiViewHolder;
import com.ixravio.falloutchat.data.EmojiItem;
import com.ixravio.falloutchat.network.VolleyManager;
import com.ixravio.falloutchat.stubs.SyncServer;
import com.ixravio.falloutchat.sync.AssetFileManager;
import com.ixravio.falloutchat.sync.SyncListener;
import com.ixravio.falloutchat.sync.SyncManager;
import com.ixravio.falloutchat.sync.SyncState;
import com.ixravio.falloutchat.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * A relative path is resolved against the working directory; the bytes are decoded as UTF-8.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    /** Runs the main looper until the background tasks and Volley have answered. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // Gives up silently after 200 rounds of 25 ms, about five seconds, so callers assert the
        // condition afterwards; some wait the full time on purpose to show that something does not
        // happen.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Runs the step, then waits until the Volley requests that it queues, also from its background tasks, are delivered. */
    static void waitForRequests(Runnable step) throws Exception {
        // Volley reports each request queued once and finished once, so a set of pending requests
        // empties exactly when all have answered; the counter keeps the wait from ending before
        // anything was queued.
        Set<Request<?>> pending = ConcurrentHashMap.newKeySet();
        AtomicInteger queued = new AtomicInteger();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.incrementAndGet();
                pending.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.remove(request);
            }
        };
        // The listener is registered before the step runs, so requests queued at once and those
        // queued later from a background task are both seen; if none is ever queued, the wait runs
        // its full time.
        VolleyManager.getRequestQueue().addRequestEventListener(listener);
        step.run();
        waitFor(() -> queued.get() > 0 && pending.isEmpty());
        VolleyManager.getRequestQueue().removeRequestEventListener(listener);
    }

    /** Waits for the next activity that the given one starts. */
    static Intent nextStarted(Activity activity) throws Exception {
        // getNextStartedActivity hands each started intent out only once, so it is kept the moment
        // it appears; null comes back if none starts in time.
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            started.set(shadowOf(activity).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    static APXHomeActivity startHome() throws Exception {
        // Returns once emoji.json exists under the storage path, or after waitFor's timeout.
        APXHomeActivity activity = Robolectric.buildActivity(APXHomeActivity.class).setup().get();
        String emojiJson = AssetFileManager.getStoragePath(activity) + "JSON/emoji.json";
        waitFor(() -> new File(emojiJson).exists());
        return activity;
    }

    @Test
    public void freshStartUnpacksBundledAssetsAndAcceptsTheAgreement() throws Exception {
        APXHomeActivity activity = startHome();
        String storage = AssetFileManager.getStoragePath(activity);
        assertTrue(read(storage + "JSON/emoji.json").contains("smile.png"));
        assertTrue(new File(storage + "Emoji/smile.png").isFile());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.legal_dialog_view).getVisibility());

        // Continue with the box unchecked must not record the agreement; only the press after
        // checking sets the first flag and hides the dialog.
        activity.findViewById(R.id.continue_btn).performClick();
        assertTrue(!activity.getSharedPreferences("keys preference", Context.MODE_PRIVATE).getBoolean("first", false));
        ((CheckBox) activity.findViewById(R.id.legal_checkbox)).setChecked(true);
        activity.findViewById(R.id.continue_btn).performClick();
        assertTrue(activity.getSharedPreferences("keys preference", Context.MODE_PRIVATE).getBoolean("first", false));
        assertEquals(View.GONE, activity.findViewById(R.id.legal_dialog_view).getVisibility());
    }

    @Test
    public void aFailedUnpackOfTheBundledAssetsStartsNoSync() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A plain file named JSON takes the place of the directory the unpacked lists go into, so
        // unpacking fails.
        new File(AssetFileManager.getStoragePath(context)).mkdirs();
        new File(AssetFileManager.getStoragePath(context) + "JSON").createNewFile();
        // AsyncTasks run inline, so a single idle of the main looper is enough before the
        // asset-load flag is checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        APXHomeActivity activity = Robolectric.buildActivity(APXHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.mbAssetLoad);
    }

    @Test
    public void homeScreenListsThePromosOfTheBundledAssets() throws Exception {
        startHome();
        // With the agreement already recorded, the second activity opens straight on the home
        // screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("keys preference", Context.MODE_PRIVATE)
                .edit().putBoolean("first", true).commit();
        APXHomeActivity activity = Robolectric.buildActivity(APXHomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_screen).getVisibility());
        RecyclerView promos = (RecyclerView) activity.findViewById(R.id.promo_list);
        assertEquals(2, promos.getAdapter().getItemCount());

        // A card recycled from the first promo (android, ios, pc) to the second (xbox-one, ps4, pc).
        RecyclerView.Adapter adapter = promos.getAdapter();
        RecyclerView.ViewHolder card = adapter.createViewHolder(promos, 0);
        adapter.bindViewHolder(card, 0);
        adapter.bindViewHolder(card, 1);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.img_android).getVisibility());
        assertEquals(View.GONE, card.itemView.findViewById(R.id.img_apple).getVisibility());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.xbox).getVisibility());
    }

    static SyncState sync(Context context, String base) throws Exception {
        // The base URL reaches SyncManager through this property, which stays set until the next
        // sync call changes it.
        System.setProperty("sync.server", base);
        final AtomicReference<SyncState> result = new AtomicReference<>();
        // Success is recorded as Complete and a failure as the state it reports, so a null return
        // means neither callback came in time.
        new SyncManager(context).syncAssets(new SyncListener() {
            @Override
            public void onSyncSuccess() {
                result.set(SyncState.Complete);
            }

            @Override
            public void onSyncFailure(SyncState syncState) {
                result.set(syncState);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void syncFetchesChangedListsAndDownloadsOnlyTheAddedEmoji() throws Exception {
        APXHomeActivity activity = startHome();
        // The stub media are copied because files are deleted on the server side between syncs.
        File media = Files.createTempDirectory("media").toFile();
        for (String name : new String[] {"emoji", "gif"}) {
            new File(media, name).mkdir();
            for (File file : new File("stubs/server/media", name).listFiles()) {
                Files.copy(file.toPath(), new File(media, name + "/" + file.getName()).toPath());
            }
        }
        SyncServer server = new SyncServer(0, media);
        try {
            String base = "http://127.0.0.1:" + server.getPort() + "/";
            // A locale with a script keeps the rest of the query.
            Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
            assertEquals(SyncState.Complete, sync(activity, base));
            Locale.setDefault(Locale.US);
            String storage = AssetFileManager.getStoragePath(activity);
            assertTrue(read(storage + "JSON/emoji.json").contains("radiation.png"));
            assertTrue(read(storage + "JSON/gif.json").contains("/media/gif/wave.gif"));
            File added = new File(storage + "Emoji/radiation.png");
            int size = ImageUtils.getEmojiDimension(activity);
            // The file can exist before it decodes at the emoji dimension, so the wait is on the
            // decoded width rather than on existence.
            waitFor(() -> BitmapFactory.decodeFile(added.getPath()) != null
                    && BitmapFactory.decodeFile(added.getPath()).getWidth() == size);
            assertEquals(size, BitmapFactory.decodeFile(added.getPath()).getWidth());
            assertTrue(new File(storage + "Emoji/star.png").isFile());

            // A list that only loses an emoji fetches none of the others again.
            added.delete();
            // Removing vault.png from the server only shrinks the list; the full-length wait on
            // added::exists shows the deleted radiation.png is not fetched again.
            new File(media, "emoji/vault.png").delete();
            assertEquals(SyncState.Complete, sync(activity, base));
            assertTrue(!read(storage + "JSON/emoji.json").contains("vault.png"));
            waitFor(added::exists);
            assertTrue(!added.exists());

            // With no stored emoji, the whole new list is fetched.
            Files.write(new File(storage + "JSON/emoji.json").toPath(), "[]".getBytes("UTF-8"));
            new File(media, "emoji/heart.png").delete();
            assertEquals(SyncState.Complete, sync(activity, base));
            waitFor(added::exists);
            assertTrue(added.exists());
        } finally {
            Locale.setDefault(Locale.US);
            server.stop();
        }
    }

    @Test
    public void syncFailsAtTheManifestWhenTheServerIsDownOrAnswersBadJson() throws Exception {
        APXHomeActivity activity = startHome();
        SyncServer server = new SyncServer(0, new File("stubs/server/media"));
        // The port is read while the server runs, so the second sync aims at the same address
        // after it has stopped.
        int port = server.getPort();
        try {
            // An unknown path answers 404 with JSON: the request fails.
            assertEquals(SyncState.Manifest, sync(activity, "http://127.0.0.1:" + port + "/none/"));
        } finally {
            server.stop();
        }
        // With nothing listening, sync again stops at the manifest, and the stored manifest.json
        // must stay non-empty.
        assertEquals(SyncState.Manifest, sync(activity, "http://127.0.0.1:" + port + "/"));
        String manifest = read(AssetFileManager.getStoragePath(activity) + "JSON/manifest.json");
        assertNotEquals("", manifest);
    }

    @Test
    public void emojiPageInsertsAnEmojiAndGifPageListsTheSyncedGifs() throws Exception {
        APXHomeActivity home = startHome();
        SyncServer server = new SyncServer(0, new File("stubs/server/media"));
        try {
            assertEquals(SyncState.Complete, sync(home, "http://127.0.0.1:" + server.getPort() + "/"));
            APXKeyboardActivity activity = Robolectric.buildActivity(APXKeyboardActivity.class).setup().get();
            activity.findViewById(R.id.editTextBox).requestFocus();
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gridview);
            // Cells load their images asynchronously, so the click waits until the first cell
            // shows a drawable.
            waitFor(() -> grid.getChildAt(0) != null
                    && ((ImageView) grid.getChildAt(0).findViewById(R.id.emojiitemview)).getDrawable() != null);
            grid.getChildAt(0).performClick();
            Editable text = ((EditText) activity.findViewById(R.id.editTextBox)).getText();
            assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

            // The GIF page is opened through its handler; after one idle its list holds the two
            // GIFs of the synced gif.json.
            activity.onGifButtonPressed(null);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView gifs = (RecyclerView) activity.findViewById(R.id.list_gif_movie);
            assertEquals(2, gifs.getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRecycledEmojiCellShowsNoneOfItsEarlierEmoji() throws Exception {
        APXHomeActivity home = startHome();
        SyncServer server = new SyncServer(0, new File("stubs/server/media"));
        try {
            String media = "http://127.0.0.1:" + server.getPort() + "/media/emoji/";
            // The third item has no url field, so Gson leaves that item's URL null.
            List<EmojiItem> items = new Gson().fromJson("[{\"url\": \"" + media + "smile.png\"}, {\"url\": \""
                    + media + "star.png\"}, {}]", new TypeToken<List<EmojiItem>>() {}.getType());
            EmojiGridAdapter adapter = new EmojiGridAdapter(items, home, false);
            EmojiViewHolder cell = adapter.createViewHolder(new FrameLayout(home), 0);
            adapter.bindViewHolder(cell, 0);
            // The rebinding starts from a cell that already shows an image.
            waitFor(() -> cell.ivHolder.getDrawable() != null);
            // Rebound while the stored smile decodes and the missing star downloads, then to an item with no URL.
            waitForRequests(() -> {
                adapter.bindViewHolder(cell, 0);
                adapter.bindViewHolder(cell, 1);
                adapter.bindViewHolder(cell, 2);
            });
            // After every request has answered, the cell must be empty: neither the earlier decode
            // nor the download may land on a cell now bound to the item with no URL.
            assertNull(cell.ivHolder.getDrawable());
            assertNull(cell.ivHolder.getTag());
        } finally {
            server.stop();
        }
    }
}

package com.garretor.railbandhuapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.http.HttpConnection;
import com.garretor.railbandhuapp.http.Parser;
import com.garretor.railbandhuapp.http.RequestHeader;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.service.DownloadServices;
import com.garretor.railbandhuapp.util.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import magazineserver.MagazineServer;

/**
 * Runs each test against the magazine server stand-in, started in-process.
 */
public abstract class ServerTestCase {

    protected MagazineServer server;

    @Before
    public void startServer() throws Exception {
        server = MagazineServer.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // The loader and the running downloads are process-wide; the next test starts afresh.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        DownloadServices.bgDownload.clear();
        // So are the local broadcast receivers of screens left open.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The latest volume as the server gives it, read with the app's own HTTP and parser. */
    protected static LatestVolumeModel.VolumeDetails latestVolume() throws Exception {
        String body = new JSONObject().put(Constants.MAGAZINE_ID_TOKEN_KEY, Constants.MAGAZINE_ID_TOKEN_VALUE).toString();
        String reply = HttpConnection.callPostService(app().getString(R.string.get_latest_volume), RequestHeader.getHeaders(app()), body);
        return ((LatestVolumeModel) Parser.parseResponse(reply, LatestVolumeModel.class)).getData();
    }

    protected static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the download service with an intent a screen started: Robolectric only records it. */
    protected static DownloadServices runService(Intent intent) {
        return Robolectric.buildService(DownloadServices.class, intent).create().startCommand(0, 1).get();
    }

    protected static Intent downloadIntent(String action, LatestVolumeModel.VolumeDetails volume) {
        return new Intent(app(), DownloadServices.class).setAction(action).putExtra(DownloadServices.EXTRA_URL, volume);
    }

    /** Downloads the volume through the service and waits until it is stored as downloaded. */
    protected static void download(LatestVolumeModel.VolumeDetails volume) throws Exception {
        runService(downloadIntent(DownloadServices.ACTION_DOWNLOAD, volume));
        final DatabaseHelper db = new DatabaseHelper(app());
        final String id = volume.getVolumnId();
        waitFor(() -> db.getStatus(id) == 2 && DownloadServices.bgDownload.isEmpty());
    }

    /** Collects the download statuses the service broadcasts. */
    protected static List<Integer> statusBroadcasts() {
        final List<Integer> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("status", -1));
            }
        }, new IntentFilter(DownloadServices.ACTION_DOWNLOAD));
        return statuses;
    }

    /**
     * Runs the main looper until the condition holds: the app's calls and image loads work on
     * background threads and post back to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached in time");
    }
}

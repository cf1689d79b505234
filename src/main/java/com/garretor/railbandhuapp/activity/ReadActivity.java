package com.garretor.railbandhuapp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.fragment.HidingScrollListener;
import com.garretor.railbandhuapp.http.Logger;
import com.garretor.railbandhuapp.http.Utility;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.model.UpdateTables;
import com.garretor.railbandhuapp.service.DownloadServices;
import com.garretor.railbandhuapp.util.Constants;
import com.garretor.railbandhuapp.views.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class ReadActivity extends BaseActivity {

    /**
     * Position last selected in the pager; the mode button passes it to toggleMode to return to
     * that page, and the download receiver restores it.
     */
    private int mIndex;

    private MyGridAdapter myGridAdapter;

    private MyPagerAdapter myPagerAdapter;

    private ViewPager mViewPager;

    private RecyclerView mRecyclerView;

    private LinearLayout mHorizItemView;

    private ImageButton mViewMode;

    private View mToolbar;

    private Animation mFadeIn;

    private Animation mFadeOut;

    private HorizontalScrollView parentHorizon;

    private LatestVolumeModel.VolumeDetails volumeDetails;

    /**
     * Page paths, null until setValues finds a record; the same list instance is passed to both
     * adapters and walked by addHorizItem.
     */
    private ArrayList<String> mImageUriList;

    private String volumeId;

    /**
     * Thumbnail views in the same order as mImageUriList, so an index here matches a pager
     * position in setHorizSelection.
     */
    private ArrayList<View> viewArrayList = new ArrayList<>();

    /**
     * The first onPageScrolled callback is ignored; after that every scroll callback shows the
     * bars. The flag is never reset.
     */
    private int firstCall = 0;

    /**
     * Created during construction on the main thread, so the hide runnable posted here runs on the
     * UI thread.
     */
    Handler handler = new Handler();

    /**
     * Starts the reader for one volume; onCreate reads the id back from the "volumeId" extra.
     */
    public static void show(Activity activity, String volumeId) {

        Intent intent = new Intent(activity, ReadActivity.class);

        intent.putExtra("volumeId", volumeId);

        activity.startActivity(intent);
    }

    // Hides the toolbar and the thumbnail strip with a fade-out
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mToolbar.clearAnimation();
            mToolbar.setVisibility(View.GONE);
            mToolbar.startAnimation(mFadeOut);
            mHorizItemView.clearAnimation();
            mHorizItemView.setVisibility(View.GONE);
            mHorizItemView.startAnimation(mFadeOut);
        }
    };

    private DatabaseHelper db;
    private UpdateTables updateTables;

    /**
     * TargetApi is needed because the unqualified shouldShowRequestPermissionRationale call below
     * is the Activity method added in API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_read);

        db = new DatabaseHelper(this);

        updateTables = new UpdateTables(getApplicationContext());
        updateTables.openDB();

        volumeId = getIntent().getStringExtra("volumeId");

        // A launch from a notification cancels it; the notification id is volumeId parsed as an
        // int, so the id must be a numeric string on this path.
        if (getIntent().getBooleanExtra("isNotify", false)) {
            NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nMgr.cancel(Integer.parseInt(volumeId));
        }

        int permissionCheckForWrite = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With permission already granted the volume opens at once; otherwise it opens only after
        // onRequestPermissionsResult reports a grant.
        if (permissionCheckForWrite == PackageManager.PERMISSION_GRANTED) {

            showVolume();
        } else {
            // When no rationale is expected, a dialog is shown first and its OK button requests
            // with code 1; otherwise the request is made directly with code 0. Both codes are
            // handled alike later.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this)
                        .setMessage("You need to allow access to Storage")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ReadActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE},
                                        1);
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        0);
            }
        }
    }

    /**
     * setValues leaves mImageUriList null when there is no id or no stored record, and the
     * activity then closes. bindUI must run before bindDataStuff, which uses the views it looks
     * up.
     */
    private void showVolume() {

        setValues();

        if (mImageUriList == null)
            onBackPressed();
        else {
            bindUI();
            bindDataStuff();
        }
    }

    /**
     * Loads the stored record and checks every cover, preview and page file on disk. For each
     * missing file, when the network is up, the stored entry is cleared and DownloadServices is
     * started with the whole record, so several missing files start the service several times.
     * When offline, a toast is shown for each missing file.
     */
    private void setValues() {

        if (volumeId != null) {

            volumeDetails = db.getDownloadedById(volumeId);

            if (volumeDetails != null) {

                for (String key : volumeDetails.getCoverImageLocalUrlList().keySet()) {
                    // Each entry has its own try, so a failure on one entry, such as a null path
                    // making the File constructor throw, is logged and the remaining entries are
                    // still checked.
                    try {
                        File f = new File(volumeDetails.getCoverImageLocalUrlList().get(key));

                        if (!f.exists()) {
                            int permissionCheck = ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            // Only cover images also need write permission before the entry is
                            // cleared; the preview and page loops check only the network.
                            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                if (Utility.isNetworkAvailable(this)) {

                                    updateTables.updateCoverPage(null, volumeId);


                                    Intent newIntent = new Intent(this, DownloadServices.class);
                                    newIntent.setAction("com.garretor.myapplication.action.DELETE");
                                    newIntent.putExtra("com.garretor.myapplication.extra.URL", volumeDetails);
                                    startService(newIntent);
                                } else {
                                    Toast.makeText(this, "Please check network connection.", Toast
                                            .LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.i("Catch exception", key + e.toString());
                    }
                }

                for (String key : volumeDetails.getPreviewImageLocalUrlList().keySet()) {
                    try {
                        File f = new File(volumeDetails.getPreviewImageLocalUrlList().get(key));

                        if (!f.exists()) {
                            if (Utility.isNetworkAvailable(this)) {
                                updateTables.updatePreView(key, null, volumeId);

                                Intent newIntent = new Intent(this, DownloadServices.class);
                                newIntent.setAction("com.garretor.myapplication.action.DELETE");
                                newIntent.putExtra("com.garretor.myapplication.extra.URL", volumeDetails);
                                startService(newIntent);
                            } else {
                                Toast.makeText(this, "Please check network connection.", Toast
                                        .LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Logger.i("Catch exception", key + e.toString());
                    }
                }

                for (String key : volumeDetails.getVolumnImageLocalUrlList().keySet()) {
                    try {
                        File f = new File(volumeDetails.getVolumnImageLocalUrlList().get(key));

                        if (!f.exists()) {
                            if (Utility.isNetworkAvailable(this)) {

                                updateTables.updatePages(key, null, volumeId);

                                Intent newIntent = new Intent(this, DownloadServices.class);
                                newIntent.setAction("com.garretor.myapplication.action.DELETE");
                                newIntent.putExtra("com.garretor.myapplication.extra.URL", volumeDetails);
                                startService(newIntent);
                            } else {
                                Toast.makeText(this, "Please check network connection.", Toast
                                        .LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Logger.i("Catch exception", key + e.toString());
                    }
                }

                // The list is built from the record loaded above, in whatever order the page map's
                // values() yields, and it keeps the paths whose files were found missing.
                mImageUriList = new ArrayList<>(volumeDetails.getVolumnImageLocalUrlList().values());
            }
        }

    }

    private void bindDataStuff() {

        ArrayList<String> newList = new ArrayList<>();

        for (String s : mImageUriList) {

            if (s != null && !s.startsWith("file:"))
                s = "file://" + s;

            newList.add(s);
        }

        mFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        mFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        mImageUriList.clear();
        mImageUriList.addAll(newList);

        setAdapter(mImageUriList);

        mViewPager.setAdapter(myPagerAdapter);

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(myGridAdapter);

        // The pager is the starting mode; the grid stays hidden until toggleMode shows it.
        mRecyclerView.setVisibility(View.GONE);

        addHorizItem();

        setHorizSelection(0);
    }

    /**
     * Both new adapters wrap the parameter list itself, so an edit to mImageUriList is seen by
     * both after a notify call.
     */
    private void setAdapter(ArrayList<String> mImageUriList) {

        myPagerAdapter = new MyPagerAdapter(mImageUriList);

        myGridAdapter = new MyGridAdapter(mImageUriList);

        if (myPagerAdapter != null && myGridAdapter != null) {

            myPagerAdapter.notifyDataSetChanged();
            myGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Paints the thumbnail at index opaque black and clears all the others; an index outside the
     * strip leaves none highlighted.
     */
    private void setHorizSelection(int index) {
        for (int i = 0; i < viewArrayList.size(); i++) {
            viewArrayList.get(i).setBackgroundColor(index == i ? 0xFF000000 : 0x00000000);
        }
    }

    /**
     * Rebuilds the strip from scratch; removing the old views and clearing viewArrayList keeps a
     * second call from the download receiver from leaving duplicates. Each thumbnail's tag holds
     * its position, e.g. the third view gets 2 and a tap moves the pager to page 2.
     */
    private void addHorizItem() {

        mHorizItemView.removeAllViews();

        viewArrayList.clear();

        int count = 0;

        for (String url : mImageUriList) {
            View view = LayoutInflater.from(this).inflate(R.layout.horiz_item, null);

            ImageViewAware imageViewAware = new ImageViewAware(((ImageView) view.findViewById(R.id
                    .image)));

            ImageLoader.getInstance().displayImage(url, imageViewAware);

            view.setTag(count++);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem((int) v.getTag());
                }
            });

            mHorizItemView.addView(view);

            viewArrayList.add(view);
        }
    }

    /**
     * Looks up the views and installs the listeners that drive mode switching and auto-hide. The
     * final postDelayed starts the first three-second countdown.
     */
    private void bindUI() {

        mViewPager = (ViewPager) findViewById(R.id.pager_read);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mHorizItemView = (LinearLayout) findViewById(R.id.horiz_item_view);
        mViewMode = (ImageButton) findViewById(R.id.mode_view);
        mToolbar = findViewById(R.id.toolbar_view);
        parentHorizon = (HorizontalScrollView) findViewById(R.id.parent_horizon);

        mViewMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMode(mIndex);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Scrolling the grid toggles only the toolbar; the thumbnail strip is already gone in grid
        // mode.
        mRecyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                mToolbar.setVisibility(View.GONE);
                mToolbar.clearAnimation();
                mToolbar.startAnimation(mFadeOut);
            }

            @Override
            public void onShow() {
                mToolbar.setVisibility(View.VISIBLE);
                mToolbar.clearAnimation();
                mToolbar.startAnimation(mFadeIn);
            }
        });

        // Scrolling cancels every pending hide and shows the bars. Selecting a page or a
        // scroll-state change schedules a new hide, so several hides can be pending;
        // removeCallbacks drops them all.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (firstCall == 0) {
                    firstCall = 1;
                } else {
                    handler.removeCallbacks(runnable);
                    if (mToolbar.getVisibility() != View.VISIBLE) {
                        mToolbar.setVisibility(View.VISIBLE);
                        mToolbar.startAnimation(mFadeIn);
                    }
                    if (mHorizItemView.getVisibility() != View.VISIBLE) {
                        mHorizItemView.setVisibility(View.VISIBLE);
                        mHorizItemView.startAnimation(mFadeIn);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the pager position for toggleMode and the download receiver, then moves
                // the highlight to the matching thumbnail.
                mIndex = position;
                setHorizSelection(position);
                handler.postDelayed(runnable, 3000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                handler.postDelayed(runnable, 3000);
            }
        });

        // While the strip is being dragged, the hide stays cancelled, and lifting the finger
        // restarts the three-second timer. Returning false lets the scroll view handle the touch.
        parentHorizon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    handler.removeCallbacks(runnable);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.postDelayed(runnable, 3000);
                }
                return false;
            }
        });

        handler.postDelayed(runnable, 3000);
    }

    /**
     * Decides the direction from the pager's current visibility: a visible pager switches to the
     * grid, otherwise the pager returns at index with its thumbnail highlighted. The icon is set
     * to the mode the button would switch back to. For example, tapping grid cell 4 calls this
     * with 4 and the pager opens on page 4.
     */
    private void toggleMode(int index) {

        boolean isPagerVisible = mViewPager.getVisibility() == View.VISIBLE;

        mViewMode.setImageResource(isPagerVisible ? R.drawable.ic_pager_view : R.drawable
                .ic_grid_view);

        if (isPagerVisible) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.startAnimation(mFadeIn);
            mHorizItemView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mHorizItemView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            mViewPager.startAnimation(mFadeIn);
            mViewPager.setCurrentItem(index);
            setHorizSelection(index);
        }
    }

    /**
     * Grid of page images over the shared URI list; tapping a cell opens the pager on that page.
     */
    class MyGridAdapter extends RecyclerView.Adapter<MyGridAdapter.ViewHolder> {

        private ArrayList<String> volumeGrid;

        public MyGridAdapter(ArrayList<String> images) {
            volumeGrid = images;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            View listLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.read_grid_item, parent, false);

            ViewHolder viewHolder = new ViewHolder(listLayoutView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            ImageViewAware imageViewAware = new ImageViewAware(holder.imgCoverPage);
            // Images load with the display options returned by Utility.getUserOption(), the same
            // ones the pager uses.
            ImageLoader.getInstance().displayImage(volumeGrid.get(position), imageViewAware, Utility
                    .getUserOption());

            holder.imgCoverPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is captured when the holder is bound, so it names the page this
                    // cell showed at that time.
                    toggleMode(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return volumeGrid.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imgCoverPage;

            public ViewHolder(View itemView) {
                super(itemView);
                imgCoverPage = (ImageView) itemView.findViewById(R.id.image);
            }
        }
    }

    /**
     * One zoomable page per URI. isViewFromObject and destroyItem both cast the page object to
     * LinearLayout, so the root of read_pager_image must be a LinearLayout.
     */
    class MyPagerAdapter extends PagerAdapter {

        ArrayList<String> previewImages;

        public MyPagerAdapter(ArrayList<String> pagerImages) {

            previewImages = pagerImages;
        }

        @Override
        public int getCount() {
            return previewImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (LinearLayout) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The page is inflated with the application context rather than the activity.
            View itemView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.read_pager_image, container, false);

            TouchImageView imageView = (TouchImageView) itemView.findViewById(R.id.touch_image);

            ImageViewAware imageViewAware = new ImageViewAware(imageView);

            ImageLoader.getInstance().displayImage(previewImages.get(position), imageViewAware,
                    Utility.getUserOption());

            ((ViewPager) container).addView(itemView);

            // The inflated view itself is the page key that isViewFromObject compares against.
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }
    }

    /**
     * Download broadcasts are received only while the activity is started; any sent while it is
     * stopped are not delivered to it.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver
                (mMessageReceiver, new IntentFilter("com.garretor.myapplication.action.DOWNLOAD"));
    }

    /**
     * The unregister is wrapped in a try so that a failure there is only logged and onStop
     * completes.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver
                    (mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the page list when the download service reports that this volume has finished.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            // A broadcast without a status gets -1, which never matches DOWNLOAD_END. A matching
            // status must come with an "id" extra, since equals is called on it.
            int status = intent.getIntExtra("status", -1);
            Log.d("receiver", "Got message: " + id + ":" + status);
            if (status == Constants.DOWNLOAD_END && id.equals(volumeId)) {

                volumeDetails = db.getDownloadedById(volumeId);

                mImageUriList = new ArrayList<>(volumeDetails.getVolumnImageLocalUrlList().values());
                // bindDataStuff prefixes the paths and attaches new adapters; the mode and the
                // page shown stay as they were.
                int gridVisibility = mRecyclerView.getVisibility();
                bindDataStuff();
                mRecyclerView.setVisibility(gridVisibility);
                mViewPager.setCurrentItem(mIndex, false);
            }

        }
    };

    /**
     * Codes 0 and 1 come from the two request paths in onCreate. Only the first result, the write
     * permission, is checked; a grant opens the volume and a denial or empty result closes the
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {

        switch (requestCode) {
            case 0:
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showVolume();

                } else {

                    onBackPressed();
                }
                break;
        }
    }
}

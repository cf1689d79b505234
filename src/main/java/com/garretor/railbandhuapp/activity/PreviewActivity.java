/*
 * Shows a volume's preview images in a swipeable pager with a dot indicator. The image URLs come
 * from the intent, but when the passed volume is recorded as fully downloaded, its stored local
 * copies replace them.
 */
package com.garretor.railbandhuapp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.adapter.CustomAdapter;
import com.garretor.railbandhuapp.database.DatabaseHelper;
import com.garretor.railbandhuapp.model.LatestVolumeModel;
import com.garretor.railbandhuapp.util.Constants;
import com.garretor.railbandhuapp.views.CirclePageIndicator;

import java.util.ArrayList;

public class PreviewActivity extends BaseActivity {
    private CustomAdapter customAdapter;
    private ArrayList<String> previewImages;
    private ViewPager pager;
    private CirclePageIndicator circlePageIndicator;
    LatestVolumeModel.VolumeDetails volumeDetails;
    DatabaseHelper db;
    private ArrayList<String> temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        db = new DatabaseHelper(getApplicationContext());
        previewImages = getIntent().getStringArrayListExtra("preview_images");
        volumeDetails = (LatestVolumeModel.VolumeDetails) getIntent().getSerializableExtra("preview");
        // Local paths are used only if the volume exists in the database with status DOWNLOAD_END;
        // otherwise the intent's list is shown unchanged.
        if(volumeDetails!=null && db.checkExistanceOfVolumeId(volumeDetails.getVolumnId()) && db.getStatus(volumeDetails.getVolumnId()) == Constants.DOWNLOAD_END){
            volumeDetails = db.getDownloadedById(volumeDetails.getVolumnId());
            if (previewImages == null)
                previewImages = new ArrayList<>();
            previewImages.clear();
            for(String s : volumeDetails.getPreviewImageLocalUrlList().values()){
                if(s!=null && !s.startsWith("file:"))
                    s = "file://"+s;
                previewImages.add(s);
            }
        }

        pager = findViewById(R.id.preview_pager);
        circlePageIndicator = findViewById(R.id.preview_circlePager);
        // With no images the pager gets no adapter and stays empty.
        if (previewImages != null && previewImages.size() > 0)
            setPagerAdapter();
    }

    private void setPagerAdapter() {
        customAdapter = new CustomAdapter(this, previewImages);
        pager.setAdapter(customAdapter);
        circlePageIndicator.setViewPager(pager);
    }
}

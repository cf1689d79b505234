/*
 * Holds a list of earlier volumes: a BaseVo subclass whose Data is a PreviousVolumeDetails, which
 * carries TotalRecords as a string and a list of LatestVolumeModel.VolumeDetails.
 */
package com.garretor.railbandhuapp.model;

import com.garretor.railbandhuapp.http.BaseVo;

import java.io.Serializable;
import java.util.ArrayList;

public class PreviousIssueModel extends BaseVo {

    private PreviousVolumeDetails Data;

    public PreviousVolumeDetails getData() {
        return Data;
    }

    public void setData(PreviousVolumeDetails data) {
        Data = data;
    }

    public static class PreviousVolumeDetails implements Serializable {
        private String TotalRecords;
        /**
         * Reuses LatestVolumeModel.VolumeDetails, so each listed issue has the same fields as the
         * latest-volume response; no code here ties TotalRecords to the size of this list.
         */
        private ArrayList<LatestVolumeModel.VolumeDetails> ListData;

        public String getTotalRecords() {
            return TotalRecords;
        }

        public void setTotalRecords(String totalRecords) {
            TotalRecords = totalRecords;
        }

        public ArrayList<LatestVolumeModel.VolumeDetails> getListData() {
            return ListData;
        }

        public void setListData(ArrayList<LatestVolumeModel.VolumeDetails> listData) {
            ListData = listData;
        }
    }
}

/*
 * Holds one magazine volume: a BaseVo subclass whose Data is a VolumeDetails record. VolumeDetails
 * keeps the volume's strings (title, ids, tokens, publish date, page count, website, preview
 * text), two lists of remote image URLs, three String-to-String maps and an int Status.
 * PreviousIssueModel reuses VolumeDetails for each entry in its list, so a change to this class
 * changes both responses. No member computes anything; each getter returns exactly what its
 * matching setter stored.
 */
package com.garretor.railbandhuapp.model;

import com.garretor.railbandhuapp.http.BaseVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LatestVolumeModel extends BaseVo {

    private VolumeDetails Data;

    public VolumeDetails getData() {
        return Data;
    }

    public void setData(VolumeDetails data) {
        Data = data;
    }

    public static class VolumeDetails implements Serializable {


        /**
         * Every field starts null, except Status, which starts at 0, until a setter assigns it;
         * NoOfPages and PublishDate are kept as strings, so callers must parse them before doing
         * arithmetic or comparing dates.
         */
        private String PublishDate;
        private String NoOfPages;
        private String VolumnTitle;
        private String CoverPageImageUrl;
        private String MagazineUnicId;
        private String MagazineUnicToken;
        private String PreviewDescripation;
        private String VolumnId;
        private String VolumnToken;
        private String MaggazineWebsite;
        /**
         * The accessors for these two lists break the usual naming pattern, as
         * getPreviewImageUrlListData with setPreviewImageUrlData and getVolumnImageUrlListData
         * with setVolumnImageUrlData, so a search for getPreviewImageUrlList will miss them.
         */
        private ArrayList<String> PreviewImageUrlList;
        private ArrayList<String> VolumnImageUrlList;
        /**
         * LinkedHashMap keeps entries in the order they were put, so iterating these maps returns
         * entries in insertion order; because the declared type is LinkedHashMap rather than Map,
         * the setters accept only that class.
         */
        private LinkedHashMap<String,String> CoverImageLocalUrlList;
        private LinkedHashMap<String,String> VolumnImageLocalUrlList;
        private LinkedHashMap<String,String> PreviewImageLocalUrlList;

        /**
         * A primitive int, so an unset status reads as 0 rather than null, unlike every other
         * field here.
         */
        private int Status;

        public String getMaggazineWebsite() {
            return MaggazineWebsite;
        }

        public void setMaggazineWebsite(String maggazineWebsite) {
            MaggazineWebsite = maggazineWebsite;
        }

        public LinkedHashMap<String,String> getCoverImageLocalUrlList() {
            return CoverImageLocalUrlList;
        }

        public void setCoverImageLocalUrlList(LinkedHashMap<String,String> coverImageLocalUrlList) {
            CoverImageLocalUrlList = coverImageLocalUrlList;
        }

        public LinkedHashMap<String,String> getVolumnImageLocalUrlList() {
            return VolumnImageLocalUrlList;
        }

        public void setVolumnImageLocalUrlList(LinkedHashMap<String,String> volumnImageLocalUrlList) {
            VolumnImageLocalUrlList = volumnImageLocalUrlList;
        }

        public LinkedHashMap<String,String> getPreviewImageLocalUrlList() {
            return PreviewImageLocalUrlList;
        }

        public void setPreviewImageLocalUrlList(LinkedHashMap<String,String> previewImageLocalUrlList) {
            PreviewImageLocalUrlList = previewImageLocalUrlList;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int status) {
            Status = status;
        }

        public ArrayList<String> getPreviewImageUrlListData() {
            return PreviewImageUrlList;
        }

        /**
         * Replaces the list reference outright; the previous list is neither merged nor copied.
         */
        public void setPreviewImageUrlData(ArrayList<String> data) {
            PreviewImageUrlList = data;
        }

        public ArrayList<String> getVolumnImageUrlListData() {
            return VolumnImageUrlList;
        }

        public void setVolumnImageUrlData(ArrayList<String> data) {
            VolumnImageUrlList = data;
        }

        public String getCoverPageImageUrl() {
            return CoverPageImageUrl;
        }

        public void setCoverPageImageUrl(String coverPageImageUrl) {
            CoverPageImageUrl = coverPageImageUrl;
        }

        public String getMagazineUnicId() {
            return MagazineUnicId;
        }

        public void setMagazineUnicId(String magazineUnicId) {
            MagazineUnicId = magazineUnicId;
        }

        public String getMagazineUnicToken() {
            return MagazineUnicToken;
        }

        public void setMagazineUnicToken(String magazineUnicToken) {
            MagazineUnicToken = magazineUnicToken;
        }

        public String getNoOfPages() {
            return NoOfPages;
        }

        public void setNoOfPages(String noOfPages) {
            NoOfPages = noOfPages;
        }

        public String getPreviewDescripation() {
            return PreviewDescripation;
        }

        public void setPreviewDescripation(String previewDescripation) {
            PreviewDescripation = previewDescripation;
        }

        public String getVolumnId() {
            return VolumnId;
        }

        public void setVolumnId(String volumnId) {
            VolumnId = volumnId;
        }

        public String getVolumnTitle() {
            return VolumnTitle;
        }

        public void setVolumnTitle(String volumnTitle) {
            VolumnTitle = volumnTitle;
        }

        public String getVolumnToken() {
            return VolumnToken;
        }

        public void setVolumnToken(String volumnToken) {
            VolumnToken = volumnToken;
        }

        public String getPublishDate() {
            return PublishDate;
        }

        public void setPublishDate(String publishDate) {
            PublishDate = publishDate;
        }
    }

}

/*
 * Holds a terms-and-conditions response: a BaseVo subclass whose Data is a TermsANdConditionList
 * with a TotalRecords string and a list of TNMDetails sections. Each section has a title and a
 * list of TNMDetailsDescription entries, each pairing a heading id with its description text. The
 * classes only store values; nothing checks counts or order.
 */
package com.garretor.railbandhuapp.model;

import com.garretor.railbandhuapp.http.BaseVo;

import java.io.Serializable;
import java.util.ArrayList;

public class TermsANdConditionModel extends BaseVo {

    private TermsANdConditionList Data;

    public TermsANdConditionList getData() {
        return Data;
    }

    public void setData(TermsANdConditionList data) {
        Data = data;
    }

    public static class TermsANdConditionList implements Serializable {
        private String TotalRecords;
        private ArrayList<TNMDetails> ListData;

        public String getTotalRecords() {
            return TotalRecords;
        }

        public void setTotalRecords(String totalRecords) {
            TotalRecords = totalRecords;
        }

        public ArrayList<TNMDetails> getListData() {
            return ListData;
        }

        public void setListData(ArrayList<TNMDetails> listData) {
            ListData = listData;
        }

    }
    /**
     * Nested directly in TermsANdConditionModel as a sibling of TermsANdConditionList, not inside
     * it, so it is named TermsANdConditionModel.TNMDetails.
     */
    public static class TNMDetails implements Serializable {
       private String Title;
        private ArrayList<TNMDetailsDescription> TermsConditionList;

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public ArrayList<TNMDetailsDescription> getTermsConditionList() {
            return TermsConditionList;
        }

        public void setTermsConditionList(ArrayList<TNMDetailsDescription> termsConditionList) {
            TermsConditionList = termsConditionList;
        }

        /**
         * Both fields are strings that start null; nothing checks that TermsHeadingId is unique
         * within a section.
         */
        public static class TNMDetailsDescription implements Serializable{
            private String HeadingContentDescription;
            private String TermsHeadingId;

            public String getHeadingContentDescription() {
                return HeadingContentDescription;
            }

            public void setHeadingContentDescription(String headingContentDescription) {
                HeadingContentDescription = headingContentDescription;
            }

            public String getTermsHeadingId() {
                return TermsHeadingId;
            }

            public void setTermsHeadingId(String termsHeadingId) {
                TermsHeadingId = termsHeadingId;
            }
        }

    }
}

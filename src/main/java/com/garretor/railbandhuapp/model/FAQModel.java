/*
 * Holds an FAQ response: a BaseVo subclass whose Data is one FAQDetailsList, which carries a
 * TotalRecords count kept as a string and a list of FAQDetails categories. Each category has a
 * token, a title and its own list of FAQDetailsDescription entries, each a title and description
 * pair. The types form a three-level tree that is read top down from Data.
 */
package com.garretor.railbandhuapp.model;

import com.garretor.railbandhuapp.http.BaseVo;

import java.io.Serializable;
import java.util.ArrayList;

public class FAQModel extends BaseVo {

    private FAQDetailsList Data;

    public FAQDetailsList getData() {
        return Data;
    }

    public void setData(FAQDetailsList data) {
        Data = data;
    }

    public static class FAQDetailsList implements Serializable {
        private String TotalRecords;
        private ArrayList<FAQDetails> ListData;

        public String getTotalRecords() {
            return TotalRecords;
        }

        public void setTotalRecords(String totalRecords) {
            TotalRecords = totalRecords;
        }

        /**
         * The accessor names differ from the field: getFaqDetailsArrayList and
         * setFaqDetailsArrayList read and write ListData, so a search for getListData on this
         * class finds nothing.
         */
        public ArrayList<FAQDetails> getFaqDetailsArrayList() {
            return ListData;
        }

        public void setFaqDetailsArrayList(ArrayList<FAQDetails> faqDetailsArrayList) {
            ListData = faqDetailsArrayList;
        }
    }
    /**
     * Declared as a nested static class of FAQModel itself, not inside FAQDetailsList, so it is
     * referred to as FAQModel.FAQDetails.
     */
    public static class FAQDetails implements Serializable {
        private String FAQCategoryToken;
        private String FAQCategoryTitle;
        /**
         * Starts null and is returned as is by getFAQDetail, so a category with no entries set
         * yields null rather than an empty list.
         */
        private ArrayList<FAQDetailsDescription> FAQDetail;

        public String getFAQCategoryTitle() {
            return FAQCategoryTitle;
        }

        public void setFAQCategoryTitle(String FAQCategoryTitle) {
            this.FAQCategoryTitle = FAQCategoryTitle;
        }

        public String getFAQCategoryToken() {
            return FAQCategoryToken;
        }

        public void setFAQCategoryToken(String FAQCategoryToken) {
            this.FAQCategoryToken = FAQCategoryToken;
        }

        public ArrayList<FAQDetailsDescription> getFAQDetail() {
            return FAQDetail;
        }

        public void setFAQDetail(ArrayList<FAQDetailsDescription> FAQDetail) {
            this.FAQDetail = FAQDetail;
        }

        public static class FAQDetailsDescription implements Serializable {
            private String Description;
            private String Title;

            public String getDescription() {
                return Description;
            }

            public void setDescription(String description) {
                Description = description;
            }

            public String getTitle() {
                return Title;
            }

            public void setTitle(String title) {
                Title = title;
            }
        }

    }


}

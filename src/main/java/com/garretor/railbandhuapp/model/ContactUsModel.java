/*
 * Holds a contact-us response as a BaseVo subclass whose Data is one ContactDetail. ContactDetail
 * pairs a contact email with a list of SubjectArea entries, each an id and a label string. All
 * three types only store what their setters are given, with no checks and no defaults.
 */
package com.garretor.railbandhuapp.model;

import com.garretor.railbandhuapp.http.BaseVo;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactUsModel extends BaseVo {

    private ContactDetail Data;

    public ContactDetail getData() {
        return Data;
    }

    public void setData(ContactDetail data) {
        Data = data;
    }

    public static class ContactDetail implements Serializable {
        /**
         * Stays null until setSubjectAreaList is called; the getter returns the stored list object
         * itself, so changes a caller makes to it show through here.
         */
        private ArrayList<SubjectArea> SubjectAreaList;
        private String ContactEmail;

        public String getContactEmail() {
            return ContactEmail;
        }

        public void setContactEmail(String contactEmail) {
            ContactEmail = contactEmail;
        }

        public ArrayList<SubjectArea> getSubjectAreaList() {
            return SubjectAreaList;
        }

        public void setSubjectAreaList(ArrayList<SubjectArea> subjectAreaList) {
            SubjectAreaList = subjectAreaList;
        }

        public static class SubjectArea implements Serializable {
            String SubjectAreaId;
            String SubjectArea;

            public String getSubjectAreaId() {
                return SubjectAreaId;
            }

            public void setSubjectAreaId(String subjectAreaId) {
                SubjectAreaId = subjectAreaId;
            }

            public String getSubjectArea() {
                return SubjectArea;
            }

            public void setSubjectArea(String subjectArea) {
                SubjectArea = subjectArea;
            }
        }
    }
}

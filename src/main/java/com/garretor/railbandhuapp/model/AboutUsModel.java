/*
 * Holds an about-us response: a BaseVo subclass whose Data is one AboutUsDetail, and AboutUsDetail
 * keeps a single Description string behind a plain getter and setter.
 */
package com.garretor.railbandhuapp.model;

import com.garretor.railbandhuapp.http.BaseVo;

import java.io.Serializable;

public class AboutUsModel extends BaseVo {

    private AboutUsDetail Data;

    public AboutUsDetail getData() {
        return Data;
    }

    public void setData(AboutUsDetail data) {
        Data = data;
    }

    public static class AboutUsDetail implements Serializable {
        String Description;

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }
    }
}

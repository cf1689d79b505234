package com.garretor.railbandhuapp.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Describes one multipart file part: a File or a path, plus the form field name. When both are
 * set, HttpConnection uses the File.
 */
public class FileToUpload {

    public String fileName;

    public String key;

    private File mFile;

    private String mFilePath;

    private String mUploadName;

    /**
     * Constructor
     */
    public FileToUpload() {
    }

    /**
     * Constructor
     *
     * @param pFilePath   path of file
     * @param pUploadName name of upload file
     */
    public FileToUpload(String pFilePath, String pUploadName) {
        // Path-only part; HttpConnection opens a File from this path at upload time.
        this.mFilePath = pFilePath;
        this.mUploadName = pUploadName;
    }

    /**
     * Constructor
     *
     * @param pFile       file to upload
     * @param pUploadName name of upload file
     */
    public FileToUpload(File pFile, String pUploadName) {
        this.mFile = pFile;
        this.mUploadName = pUploadName;
    }

    /**
     * One byte per pixel of the image in the file (the File, else the path), row by row.
     */
    public byte[] getPixels(){
        return writePixels(BitmapFactory.decodeFile(mFile != null ? mFile.getAbsolutePath() : mFilePath));
    }

    private byte[] writePixels(Bitmap bitmap) {
        byte[] pixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                pixels[j * bitmap.getWidth() + i] = (byte) ((bitmap.getPixel(i, j) & 0x80) >> 7);
            }
        }
        return pixels;
    }

    /**
     * @return mFile
     */
    public final File getFile() {
        return mFile;
    }

    /**
     * @param pFile the mFile to set
     */
    public final void setFile(File pFile) {
        this.mFile = pFile;
    }

    /**
     * @return mFilePath
     */
    public final String getFilePath() {
        return mFilePath;
    }

    /**
     * @param pFilePath the mFilePath to set
     */
    public final void setFilePath(String pFilePath) {
        this.mFilePath = pFilePath;
    }

    /**
     * @return mUploadName
     */
    public final String getUploadName() {
        return mUploadName;
    }

    /**
     * @param pUploadName the mUploadName to set
     */
    public final void setUploadName(String pUploadName) {
        this.mUploadName = pUploadName;
    }

    @Override
    public String toString() {
        // Shows the path when set, otherwise the File's absolute path, so one of the two must be
        // set.
        return "{Name : " + mUploadName + ", File Path = " + (mFilePath != null ? mFilePath : mFile.getAbsolutePath())
                + "}";
    }
}

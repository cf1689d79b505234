package com.garretor.railbandhuapp.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.http.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for a Gallery of images: the URLs of images, or else the drawables of imagesArray.
 */
public class GalleryAdapter extends BaseAdapter
{
    int[] imagesArray;
    private Context context;
    private ArrayList<String> images;
    private int itemBackground;

    public GalleryAdapter(Context c, ArrayList<String> imageArrayList)
    {
        this.context = c;
        this.images = imageArrayList;

        // background drawn around each gallery item
        TypedArray a = c.obtainStyledAttributes(R.styleable.MyGallery);
        // Index 0 is the first attribute of the MyGallery styleable. The default 0 means no
        // background resource.
        itemBackground = a.getResourceId(0, 0);
        // recycle hands the TypedArray back to the pool, so it must not be read after this.
        a.recycle();
    }

    public GalleryAdapter(Context c, int[] imageArrayList)
    {
        this.context = c;
        this.imagesArray = imageArrayList;

        // background drawn around each gallery item
        TypedArray a = c.obtainStyledAttributes(R.styleable.MyGallery);
        itemBackground = a.getResourceId(0, 0);
        a.recycle();
    }

    // returns the number of images
    public int getCount()
    {
        return images != null ? images.size() : imagesArray.length;
    }

    // returns the image resource of an item
    public Object getItem(int position)

    {
        return images != null ? images.get(position) : imagesArray[position];
    }

    // returns the ID of an item
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids follow the position, not the image.
        return position;
    }

    // returns an ImageView view
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView = new ImageView(context);
        // sets the image for ImageView from the URL list, or else from our integer array
        if (images != null)
            ImageLoader.getInstance().displayImage(images.get(position), imageView, Utility.getUserOption());
        else
            imageView.setImageResource(this.imagesArray[position]);
        // Gallery.LayoutParams takes pixels, so items are 100x100 px at every screen density.
        imageView.setLayoutParams(new Gallery.LayoutParams(100, 100));
        imageView.setBackgroundResource(itemBackground);

        // returns the view
        return imageView;
    }
}

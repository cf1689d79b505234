package com.garretor.railbandhuapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretor.railbandhuapp.R;

/**
 * This class is responsible to display a message with a retry button
 * and to forward clicks on this button to the registered listener
 */


public class RetryLayout extends RelativeLayout
{

    /**
     * Context of current Activity
     */
    private Context context;

    /**
     * Click listener to handle when user click on retry button
     */
    private OnClickRetry onClickRetry;

    /**
     * Button to click on error message
     */
    private Button mButtonRetry;

    /**
     * Error message to show user
     */
    private TextView mTextMessage;

    /**
     * Message to show
     */
    private String message;

    /**
     * Constructor
     * @param context -Context
     */
    public RetryLayout(Context context)
    {
        // Without XML attributes the message stays null, so the inflated layout's own text is
        // shown.
        super(context);
        this.context=context;
        initLayout();
    }

    /**
     * Constructor
     * @param context -Context
     * @param attrs -Attributes passes from XML
     */
    public RetryLayout(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        this.context=context;

        // Takes the first attribute of the RetryLayout styleable as the message. A missing
        // attribute gives null.
        final TypedArray typedArray= context.getTheme().obtainStyledAttributes(attrs, R.styleable.RetryLayout,0,0);
        try
        {
            message = typedArray.getString(0);
        }
        finally
        {
            // Recycling in finally releases the TypedArray even if reading it throws.
            typedArray.recycle();
        }
        // Inflation must come after the message is read, because initializeGUI applies it.
        initLayout();

    }

    /**
     * Initialize GUI of custom layout
     */
    private void initLayout()
    {
        // Inflates into this view as children, so the returned root is this layout and
        // findViewById finds the button and text.
        View view = LayoutInflater.from(context).inflate(R.layout.retry, this);
        initializeGUI(view);
    }

    /**
     * Initialize components of custom layout
     * @param view - layout view
     */
    private void initializeGUI(View view)
    {
        mButtonRetry = (Button) view.findViewById(R.id.button_retry);
        mTextMessage = (TextView) view.findViewById(R.id.text_message);
        if (message != null)
        {
            mTextMessage.setText(message);
        }
        mButtonRetry.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRetryClick();

            }
        });
    }


    /**
     * Call registered retry listener
     */
    public void onRetryClick()
    {
        // Clicks made before a listener is registered are dropped.
        if (onClickRetry != null)
        {
            onClickRetry.onRetryClick();
        }
    }

    /**
     * Register Click listener to this custom layout
     *
     * @param click - click listener
     */
    public void setRetryClick(OnClickRetry click)
    {
        // Only one listener is kept: a new one replaces the old, and null unregisters.
        onClickRetry = click;
    }

    /**
     * Set message to show
     * @param msg - message
     */
    public void setMessage(String msg)
    {
        mTextMessage.setText(msg);
    }

    /**
     * Hide Button
     * @param visibility - visibility value for the button
     */
    public void hideButton(int visibility)
    {
        // Takes a View visibility constant, so despite the name it can also show the button again.
        mButtonRetry.setVisibility(visibility);
    }

    /**
     * This is a callback class which will provide listener to the activity
     * on click on retry button of this custom view
     */
    public interface OnClickRetry
    {
        void onRetryClick();
    }

}

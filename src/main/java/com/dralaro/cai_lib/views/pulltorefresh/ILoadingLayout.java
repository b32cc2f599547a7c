package com.dralaro.cai_lib.views.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Label setters here treat null as a request for their default text. Implementers must honour
 * that, and setLoadingDrawable uses the drawable unchanged. One typeface covers every message this
 * layout shows.
 */
public interface ILoadingLayout {

    /**
     * Set the Label to be used when scrolling the Widget into the "Pull to
     * Refresh" state. This is normally "Pull to Refresh". <br />
     * <br />
     * Calling this method with "null" will set it to the default, of course. <br />
     * <br />
     * "Pull to Refresh" 
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set the Label to be used when scrolling the Widget into the "Refreshing"
     * state. This is normally "Refreshing..". <br />
     * <br />
     * Calling this method with "null" will set it to the default, of course. <br />
     * <br />
     * "Refreshing..." 
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the Label that is shown during an Orientation Change. This is normally "Release to Refresh".  <br />
     * <br />
     * Calling this method with "null" will set it to the default, of course. <br />
     * <br />
     * "Release to Refresh"
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set the Drawable to be used in the Loading Image View. <br />
     * <br />
     * This can be used to set a custom Drawable, loaded from a resource. It is used as-is, with no other changes made to it.
     */
    public void setLoadingDrawable(Drawable drawable);

    /**
     * Sets the Typeface that should be used for all of the messages displayed
     * by this Layout. 
     */
    public void setTextTypeface(Typeface tf);

    /**
     * Sets a label displaying the last update time.
     * 
     * @param dateLastUpdated - Date last updated, as text
     */
    public void setLastUpdatedLabel(CharSequence dateLastUpdated);

}

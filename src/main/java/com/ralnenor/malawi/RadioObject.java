/*
 * Plain station record; the adapter searches names and loads logo images.
 */
package com.ralnenor.malawi;

import androidx.annotation.Keep;

@Keep
public class RadioObject {
    public String name;
    public String location;
    public String bitrate;
    public String url;
    public String logo;
}

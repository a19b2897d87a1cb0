/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces.data;

/** Seek preview sheets. */
public interface MediaItemStoryboard {
    interface Size {
        int getWidth();

        int getHeight();

        int getColCount();

        int getRowCount();

        int getDurationEachMS();
    }

    Size getGroupSize();

    String getGroupUrl(int index);
}

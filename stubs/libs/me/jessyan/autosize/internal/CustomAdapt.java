// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CustomAdapt: the interface an activity implements.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /** True when the screen's width is the base of the adaptation, false for its height. */
    boolean isBaseOnWidth();

    /** The design's size, in dp, along the base side. */
    float getSizeInDp();
}

/* Stand-in for AndroidAutoSize's CancelAdapt: a marker interface for activities that opt out of screen adaptation. */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}

package com.renriro.ness.ui;

/**
 * The visitor log of the home screen: PhotoPicker's album of the door screen's snapshots.
 */
public class GuestPhoto extends PhotoPicker {
}

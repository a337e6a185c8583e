/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package com.rallevex.studio.videoandphotodownloader.viewmodels;

public class ImageViewModel {
}

// Stand-in for PhotoPicker's me.iwf.photopicker.PhotoPreview: a builder that shows the given photos
// in PhotoPagerActivity, starting at the current item.
package me.iwf.photopicker;

import android.app.Activity;

import java.util.ArrayList;

public class PhotoPreview {
    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private ArrayList<String> photos = new ArrayList<>();
        private int currentItem;

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            this.photos = photos;
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
            return this;
        }

        public void start(Activity activity) {
            PhotoPagerActivity.startMySelf(activity, currentItem, photos, false);
        }
    }
}

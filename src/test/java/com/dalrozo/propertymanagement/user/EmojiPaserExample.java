package com.dalrozo.propertymanagement.user;

import android.widget.TextView;

import com.hyphenate.util.EmojiPaser;

/**
 * An example of EmojiPaser's use: a chat text as it arrives, with emoji_&lt;code&gt; tokens, is
 * shown with the emoji's images.
 */
public final class EmojiPaserExample {
    /**
     * Formatting runs before convetToHtml because images are placed over ":name:" forms only. An
     * unformatted "emoji_" token would get no image.
     */
    public static void show(TextView view, String received) {
        // once per process, before getInstance
        EmojiPaser.init(view.getContext().getApplicationContext());
        // "emoji_e7095" becomes ":smile:"; a code the table does not know stays as written
        String text = EmojiPaser.getInstance().format(received);
        // each known ":name:" gets its image over it
        view.setText(EmojiPaser.getInstance().convetToHtml(text));
    }

    /**
     * Static use only.
     */
    private EmojiPaserExample() {
    }
}

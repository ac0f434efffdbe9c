// Stand-in for EaseUI's com.hyphenate.easeui.domain.EaseEmojicon: an emoji's drawable id and text.
package com.hyphenate.easeui.domain;

public class EaseEmojicon {
    private final int icon;
    private final String emojiText;

    public EaseEmojicon(int icon, String emojiText) {
        this.icon = icon;
        this.emojiText = emojiText;
    }
}

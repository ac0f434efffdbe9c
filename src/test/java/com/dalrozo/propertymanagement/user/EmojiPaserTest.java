/*
 * Checks, under Robolectric, the emoji parser through EmojiPaserExample.show: known codes become
 * their names with one ImageSpan each, an unknown code stays as text, an alias name gets the same
 * image, and the table's size matches the ios_emoji_array resource. It also checks that encode
 * gives lower-case hex which decode turns back into the text. show calls init first, so the later
 * getInstance calls find the parser set up.
 */
package com.dalrozo.propertymanagement.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.dalroZo.elevatorMaintainv2.R;
import com.hyphenate.util.EmojiPaser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiPaserTest {

    @Test
    public void knownTokensBecomeTheirNamesAndImagesUnknownOnesStayAndHexRoundTrips() {
        Context app = RuntimeEnvironment.getApplication();
        TextView view = new TextView(app);
        EmojiPaserExample.show(view, "好 emoji_e7095 emoji_b3dd7 emoji_zzzzz");
        // show set the Spanned that convetToHtml built, which is why the cast holds.
        Spanned shown = (Spanned) view.getText();
        // a code shared by several names gives the name put last (":thumbsup:", not ":+1:")
        assertEquals("好 :smile: :thumbsup: emoji_zzzzz", shown.toString());
        ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(2, images.length);
        assertEquals(":smile:", shown.subSequence(shown.getSpanStart(images[0]), shown.getSpanEnd(images[0])).toString());
        assertEquals(":thumbsup:", shown.subSequence(shown.getSpanStart(images[1]), shown.getSpanEnd(images[1])).toString());
        // the other names of a code show the same image; an unknown name shows none
        Spanned alias = EmojiPaser.getInstance().convetToHtml("赞 :+1: :nosuchname:");
        // Of the two names only ":+1:" is known, so one image.
        assertEquals(1, alias.getSpans(0, alias.length(), ImageSpan.class).length);
        assertEquals(app.getResources().getStringArray(R.array.ios_emoji_array).length, EmojiPaser.getData().size());

        String text = "电梯 L-101 :smile: 已修好";
        String hex = EmojiPaser.encode(text);
        // Two lower-case hex digits per byte, so an even count; "A" gives 41, its code 0x41.
        assertTrue(hex, hex.matches("([0-9a-f]{2})+"));
        assertEquals("41", EmojiPaser.encode("A"));
        assertEquals(text, EmojiPaser.decode(hex));
    }
}

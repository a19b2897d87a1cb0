/*
 * Joins objects into a string with a separator, and builds codec strings from Dolby Vision
 * configuration values. The kind only affects toString: kind 2 prints the separator in angle
 * brackets, and any other kind uses the default Object form.
 */
package dev.prilaria.tv.content;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class DolbyCodec
{
    public final int kind;
    public final String separator;

    public DolbyCodec(final String separator, final int kind) {
        this.kind = kind;
        this.separator = separator;
    }
    
    public DolbyCodec(final String separator) {
        this.kind = 1;
        Objects.requireNonNull(separator);
        this.separator = separator;
    }
    
    /**
     * Profiles 4, 5, 7 and 8 give dvhe, 9 gives dvav, 10 gives dav1, and any other profile gives
     * null. Numbers under 10 get a leading zero. For example, values 15 then 48 give profile 7 and
     * level 6 | 32 = 38, producing dvhe.07.38.
     */
    public static DolbyCodec parseDolbyVision(final androidx.media3.common.util.ParsableByteArray data) {
        data.skipBytes(2);
        final int header = data.readUnsignedByte();
        final int profile = header >> 1;
        // The level takes bits 3 to 7 of the second value as its low five bits, and the low bit of
        // the first value as bit 5.
        final int level = data.readUnsignedByte() >> 3 & 0x1F | (header & 0x1) << 5;
        String s;
        if (profile != 4 && profile != 5 && profile != 7 && profile != 8) {
            if (profile != 9) {
                if (profile != 10) {
                    return null;
                }
                s = "dav1";
            }
            else {
                s = "dvav";
            }
        }
        else {
            s = "dvhe";
        }
        return new DolbyCodec(s + ((profile < 10) ? ".0" : ".") + profile + ((level < 10) ? ".0" : ".") + level, 3);
    }
    
    public static CharSequence toCharSequence(final Object o) {
        Objects.requireNonNull(o);
        CharSequence charSequence;
        if (o instanceof CharSequence) {
            charSequence = (CharSequence)o;
        }
        else {
            charSequence = o.toString();
        }
        return charSequence;
    }
    
    /**
     * StringBuilder never throws IOException, but Appendable declares it, so it is rethrown as an
     * AssertionError. Null elements fail in toCharSequence, and an empty iterator appends nothing.
     */
    public void appendTo(final StringBuilder sb, final Iterator<?> iterator) {
        try {
            if (iterator.hasNext()) {
                ((Appendable)sb).append(toCharSequence(iterator.next()));
                while (iterator.hasNext()) {
                    ((Appendable)sb).append((CharSequence)this.separator);
                    ((Appendable)sb).append(toCharSequence(iterator.next()));
                }
            }
        }
        catch (final IOException cause) {
            throw new AssertionError((Object)cause);
        }
    }
    
    public String join(final List<?> list) {
        final Iterator<?> iterator = list.iterator();
        final StringBuilder sb = new StringBuilder();
        this.appendTo(sb, iterator);
        return sb.toString();
    }
    
    @Override
    public String toString() {
        switch (this.kind) {
            case 2:
                return "<" + this.separator + ">";
            default:
                return super.toString();
        }
    }
}

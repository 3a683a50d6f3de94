/*
 * Turns plain text into clickable web and e-mail links whose taps go to a caller's listener
 * instead of the span's default action. The TextView entry point unwraps the view's text, or
 * copies it into a Spannable, and hands it to the Spannable entry point. That method strips
 * existing URLSpans, collects matches for each requested pattern, normalises their schemes, prunes
 * overlapping matches and attaches one listener-backed span per survivor. The TextView path then
 * turns on link movement so taps reach the spans. Only the WEB_URLS and EMAIL_ADDRESSES bits of
 * the mask are acted on.
 */
package com.evdavan.sdk.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 为文本添加可点击链接的帮助类，点击时回调监听器
 */
public abstract class Linkifier {

    /**
     * Rejects matches that directly follow an '@'.
     */
    public static final Linkify.MatchFilter nonMentionFilter = new Linkify.MatchFilter() {
        @Override
        public final boolean acceptMatch(final CharSequence s, final int start, final int end) {
            // Index 0 has no preceding character, so a match at the very start is accepted; in "hi
            // @foo.com" the match "foo.com" starts right after '@' and is rejected.
            return start == 0 || s.charAt(start - 1) != '@';
        }
    };
    /**
     * Phone numbers must have >= 5 digits.
     */
    public static final Linkify.MatchFilter minDigitsFilter = new Linkify.MatchFilter() {
        @Override
        public final boolean acceptMatch(final CharSequence s, final int start, final int end) {
            // Counts digits only inside [start, end) and returns as soon as the fifth is seen, so
            // "12-34-5" passes while "1234" fails.
            int digitCount = 0;
            for (int i = start; i < end; i++) {
                if (Character.isDigit(s.charAt(i))) {
                    digitCount++;
                    if (digitCount >= 5) {
                        return true;
                    }
                }
            }
            return false;
        }
    };
    /**
     * Keeps only the digits and '+' signs of the match.
     */
    public static final Linkify.TransformFilter digitsTransformFilter = new Linkify.TransformFilter() {
        @Override
        public final String transformUrl(final Matcher match, final String url) {
            return Patterns.digitsAndPlusOnly(match);
        }
    };

    /**
     * Returns true only when at least one link was added. A zero mask returns before anything is
     * touched, but any other mask first removes every URLSpan, so a call that finds nothing still
     * clears old links.
     */
    public static final boolean addLinks(final Spannable spannable, final int mask, OnLinkClickListener linkClickListener) {
        if (mask == 0) {
            return false;
        }

        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        for (int i = urlSpans.length-1; i >= 0; i--) {
            spannable.removeSpan(urlSpans[i]);
        }

        ArrayList<UrlMatch> matches = new ArrayList<>();

        if ((mask & Linkify.WEB_URLS) != 0) {
            collectMatches(matches, spannable, Patterns.WEB_URL, new String[]{
                    "http://", "https://", "rtsp://"}, nonMentionFilter, null);
        }
        if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
            collectMatches(matches, spannable, Patterns.EMAIL_ADDRESS, new String[]{
                    "mailto:"}, null, null);
        }

        // Must run before spans are added; otherwise a web match inside an e-mail address would
        // get a second, overlapping span.
        removeOverlaps(matches);

        if (matches.size() == 0) {
            return false;
        }

        for (UrlMatch um : matches) {
            addUrlSpan(um.url, um.start, um.end, spannable, linkClickListener);
        }
        return true;
    }

    /**
     * Link movement is enabled only when links were added. For non-Spannable text the linked copy
     * replaces the view's text, and when nothing is found the view is left as it was.
     */
    public static final boolean addLinks(final TextView text, final int mask, OnLinkClickListener linkClickListener) {
        if (mask == 0) {
            return false;
        }
        final CharSequence t = text.getText();
        if (t instanceof Spannable) {
            if (addLinks((Spannable) t, mask, linkClickListener)) {
                enableLinkMovement(text);
                return true;
            }
            return false;

        } else {
            final SpannableString string = SpannableString.valueOf(t);
            if (addLinks(string, mask, linkClickListener)) {
                enableLinkMovement(text);
                text.setText(string);

                return true;
            }

        }
        return false;
    }

    private static final void enableLinkMovement(final TextView text) {
        final MovementMethod method = text.getMovementMethod();
        // An existing LinkMovementMethod is kept; any other method, or none, is replaced by the
        // shared instance, but only if the view allows link clicks.
        if ((method == null || !(method instanceof LinkMovementMethod))
                && text.getLinksClickable()) {
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static final void addUrlSpan(final String url, final int start, final int end,
                                         final Spannable text, final OnLinkClickListener listener) {
        // The subclass passes the scheme-normalised url to the listener and does not call super,
        // so only the listener reacts to a tap.
        final URLSpan span = new URLSpan(url) {
            @Override
            public void onClick(final View widget) {
                listener.onUrlClick(url);
            }
        };
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static final String applyScheme(final String url, final String[] schemes,
                                            final Matcher match, final Linkify.TransformFilter filter) {
        final String result = filter != null ? filter.transformUrl(match, url) : url;
        boolean hasPrefix = false;

        for (int i = 0; i < schemes.length; i++) {
            if (result.regionMatches(true, 0, schemes[i], 0,
                    schemes[i].length())) {
                hasPrefix = true;

                // Fix capitalization if necessary
                if (!result
                        .regionMatches(false, 0, schemes[i], 0, schemes[i].length())) {
                    return schemes[i] + result.substring(schemes[i].length());
                }

                break;
            }
        }

        if (!hasPrefix) {
            return schemes[0] + result;
        }

        return result;
    }

    private static final void collectMatches(final ArrayList<UrlMatch> allUrlMatches,
                                             final Spannable text, final Pattern pattern, final String[] schemes,
                                             final Linkify.MatchFilter matchFilter, final Linkify.TransformFilter transformFilter) {
        final Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            if (matchFilter != null && !matchFilter.acceptMatch(text, start, end)) {
                continue;
            }
            final UrlMatch um = new UrlMatch();
            um.url = applyScheme(matcher.group(0), schemes, matcher, transformFilter);
            um.start = start;
            um.end = end;
            allUrlMatches.add(um);
        }
    }

    private static final void removeOverlaps(final ArrayList<UrlMatch> allUrlMatches) {
        // Sorts by start, ascending; for equal starts the longer match comes first, so in a nested
        // pair the outer match precedes the inner one.
        final Comparator<UrlMatch> c = new Comparator<UrlMatch>() {
            @Override
            public final int compare(final UrlMatch first, final UrlMatch second) {
                if (first.start < second.start) {
                    return -1;
                }
                if (first.start > second.start) {
                    return 1;
                }
                if (first.end < second.end) {
                    return 1;
                }
                if (first.end > second.end) {
                    return -1;
                }
                return 0;
            }

            @Override
            public final boolean equals(final Object o) {
                return false;
            }
        };
        Collections.sort(allUrlMatches, c);

        int len = allUrlMatches.size();
        int i = 0;
        // Each match is compared only with its next neighbour. A contained or shorter overlapping
        // match is removed and the same index is checked again without advancing; overlapping
        // matches of equal length are both kept. E.g. [0,20) and [5,12): the second lies inside
        // the first and is dropped.
        while (i < len - 1) {
            final UrlMatch a = allUrlMatches.get(i);
            final UrlMatch b = allUrlMatches.get(i + 1);
            int remove = -1;

            if (a.start <= b.start && a.end > b.start) {
                if (b.end <= a.end) {
                    remove = i + 1;
                } else if (a.end - a.start > b.end - b.start) {
                    remove = i + 1;
                } else if (a.end - a.start < b.end - b.start) {
                    remove = i;
                }
                if (remove != -1) {
                    allUrlMatches.remove(remove);
                    len--;
                    continue;
                }
            }

            i++;
        }
    }

    public interface OnLinkClickListener {
        void onUrlClick(String url);
    }
}

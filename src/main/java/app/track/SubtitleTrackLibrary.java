/*
 * Builds a timed subtitle track from a CardLayoutChangeListener tree and also serves as a
 * SubtitleRenderer factory. The constructor collects the tree's event times once into a sorted,
 * duplicate-free long array. indexOf, timeAt and size answer position queries against that array.
 * cuesAt asks the tree for the images and text builders active at a time, then turns each into a
 * cue using the region, style and image maps held in the fields. get() reads the same fields as
 * providers and creates a renderer from them. All state is final and set in the constructor.
 */
package app.track;

import app.bridge.FastCreativeBriefSectionBinding;
import app.bridge.TrackSource;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.jalderel.ai.R;
import com.google.android.material.card.MaterialCardView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import app.backend.ExecutorProvider;
import app.cue.CueBuilder;
import app.cue.StyledCue;
import app.factory.SignatureFactory;
import app.inject.Lazy2;
import app.scheduler.SubtitleRenderer;
import app.store.CacheProvider;
import app.sync.ClockProvider;
import app.util.ArrayUtils;

/**
 * The timed subtitle track (variant 0) and renderer factory roles moved out of [SubtitleTrack]
 * unchanged: media3's TTML subtitle (event times, cues with bitmap and text regions) and a
 * datatransport scheduler factory. They build on internals of those libraries, whose own classes
 * do these jobs, and nothing in the app creates them; this file stays out of the build (see README).
 */
final class SubtitleTrackLibrary implements TrackSource, SignatureFactory {

    /**
     * The constructor always sets this to 0.
     */
    public final int variant;
    public final Object kind;
    /**
     * Ascending, duplicate-free event times built in the constructor; indexOf, timeAt and size all
     * read this array.
     */
    public final Object times;
    /**
     * Unmodifiable view of the style map, so applyStyles in cuesAt cannot add or remove entries
     * through it.
     */
    public final Object spans;
    /**
     * In cuesAt this map is looked up by the first element of each image pair and by each text
     * builder key to get the OptionCallback that supplies position, line, size and vertical type.
     */
    public final Object executorRef;
    /**
     * In cuesAt this maps the second element of each image pair to a Base64 string holding the
     * image bytes.
     */
    public final Object renderers;

    SubtitleTrackLibrary(CardLayoutChangeListener cardLayoutChangeListener, HashMap hashMap, HashMap hashMap2, HashMap hashMap3) {
        variant = 0;
        kind = cardLayoutChangeListener;
        executorRef = hashMap2;
        renderers = hashMap3;
        spans = Collections.unmodifiableMap(hashMap);
        // A TreeSet sorts the times and drops repeats, so reported times {5, 2, 5} become the
        // array [2, 5].
        TreeSet treeSet = new TreeSet();
        cardLayoutChangeListener.collectEventTimes(treeSet, false);
        long[] eventTimes = new long[treeSet.size()];
        Iterator it = treeSet.iterator();
        int index = 0;
        while (it.hasNext()) {
            eventTimes[index] = ((Long) it.next()).longValue();
            index++;
        }
        times = eventTimes;
    }

    @Override
    public final int indexOf(long time) {
        long[] eventTimes = (long[]) times;
        // Any index the search returns at or past the array's end is turned into -1; with times
        // [2, 5], a result of 2 gives -1.
        int index = ArrayUtils.binarySearchCeil(eventTimes, time, false);
        if (index < eventTimes.length) {
            return index;
        }
        return -1;
    }

    @Override
    public final long timeAt(int index) {
        // No check of its own; an index outside 0 to size() - 1 throws
        // ArrayIndexOutOfBoundsException.
        return ((long[]) times)[index];
    }

    @Override
    public final List cuesAt(long time) {
        CardLayoutChangeListener cardLayoutChangeListener = (CardLayoutChangeListener) kind;
        Map map = (Map) spans;
        HashMap hashMap = (HashMap) executorRef;
        HashMap hashMap2 = (HashMap) renderers;
        ArrayList arrayList = new ArrayList();
        // Images come back as pairs in arrayList and text builders in treeMap keyed by region.
        // applyStyles must run after collectTextBuilders because it works on the filled treeMap.
        cardLayoutChangeListener.collectImages(time, cardLayoutChangeListener.region, arrayList);
        TreeMap treeMap = new TreeMap();
        cardLayoutChangeListener.collectTextBuilders(time, false, cardLayoutChangeListener.region, treeMap);
        cardLayoutChangeListener.applyStyles(time, map, hashMap, cardLayoutChangeListener.region, treeMap);
        ArrayList arrayList2 = new ArrayList();
        int size = arrayList.size();
        int index = 0;
        // Bitmap cues: images are stored Base64-encoded
        while (index < size) {
            Object obj = arrayList.get(index);
            index = index + 1;
            Pair pair = (Pair) obj;
            // An image whose id has no Base64 entry yields no cue and the loop moves on.
            String str = (String) hashMap2.get(pair.second);
            if (str == null) {
                continue;
            } else {
                // Flag 0 is Base64.DEFAULT; if the bytes are not a decodable image, BitmapFactory
                // returns null and the cue carries a null bitmap.
                byte[] decode = Base64.decode(str, 0);
                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                OptionCallback optionCallback = (OptionCallback) hashMap.get(pair.first);
                // getClass() acts as a null check, so an image whose region id is missing from the
                // region map throws NullPointerException.
                optionCallback.getClass();
                float position = optionCallback.position;
                float line = optionCallback.line;
                int lineAnchor = optionCallback.lineAnchor;
                float width = optionCallback.width;
                float height = optionCallback.height;
                int verticalType = optionCallback.verticalType;
                // Only position, line, anchor, width, height and vertical type come from the
                // region; every other CueBuilder argument is fixed.
                arrayList2.add(new CueBuilder(null, null, null, decodeByteArray, line, 0, lineAnchor, position, 0, Integer.MIN_VALUE, -3.4028235E38f, width, height, false, -16777216, verticalType, 0.0f));
            }
        }
        // Text cues: strip marker spans and normalise whitespace before styling
        for (Map.Entry entry : (Set<Map.Entry>) treeMap.entrySet()) {
            // TreeMap iteration visits regions in key order, and all text cues land after the
            // bitmap cues in the result.
            OptionCallback optionCallback2 = (OptionCallback) hashMap.get(entry.getKey());
            optionCallback2.getClass();
            StyledCue styledCue = (StyledCue) entry.getValue();
            CharSequence charSequence = styledCue.text;
            charSequence.getClass();
            SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) charSequence;
            // The span array is fetched once, but each span's start and end are read just before
            // its removal. SpannableStringBuilder shifts span bounds on every edit, so earlier
            // deletions do not misplace later ones.
            for (Object spanObject : spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), AspectRatio.class)) {
                AspectRatio span = (AspectRatio) spanObject;
                spannableStringBuilder.replace(spannableStringBuilder.getSpanStart(span), spannableStringBuilder.getSpanEnd(span), (CharSequence) "");
            }
            // Collapse runs of spaces into a single space
            int spaceIndex = 0;
            // Deleting the first runLength characters of a run leaves one space behind: "a   b"
            // finds a space at 1, runStart 2, runEnd 4, runLength 2, delete(1, 3) gives "a b".
            while (spaceIndex < spannableStringBuilder.length()) {
                if (spannableStringBuilder.charAt(spaceIndex) == ' ') {
                    int runStart = spaceIndex + 1;
                    int runEnd = runStart;
                    while (runEnd < spannableStringBuilder.length() && spannableStringBuilder.charAt(runEnd) == ' ') {
                        runEnd++;
                    }
                    int runLength = runEnd - runStart;
                    if (runLength > 0) {
                        spannableStringBuilder.delete(spaceIndex, spaceIndex + runLength);
                    }
                }
                spaceIndex++;
            }
            // The trims run in a fixed order: " a \n b " loses its leading space ("a \n b "), the
            // space after the newline ("a \nb "), the trailing space ("a \nb"), then the space
            // before the newline ("a\nb").
            if (spannableStringBuilder.length() > 0 && spannableStringBuilder.charAt(0) == ' ') {
                spannableStringBuilder.delete(0, 1);
            }
            for (int i = 0; i < spannableStringBuilder.length() - 1; i++) {
                if (spannableStringBuilder.charAt(i) == '\n' && spannableStringBuilder.charAt(i + 1) == ' ') {
                    spannableStringBuilder.delete(i + 1, i + 2);
                }
            }
            if (spannableStringBuilder.length() > 0 && spannableStringBuilder.charAt(spannableStringBuilder.length() - 1) == ' ') {
                spannableStringBuilder.delete(spannableStringBuilder.length() - 1, spannableStringBuilder.length());
            }
            for (int i = 0; i < spannableStringBuilder.length() - 1; i++) {
                if (spannableStringBuilder.charAt(i) == ' ' && spannableStringBuilder.charAt(i + 1) == '\n') {
                    spannableStringBuilder.delete(i, i + 1);
                }
            }
            // This runs after the space trims, so "a \n" first becomes "a\n" and then "a".
            if (spannableStringBuilder.length() > 0 && spannableStringBuilder.charAt(spannableStringBuilder.length() - 1) == '\n') {
                spannableStringBuilder.delete(spannableStringBuilder.length() - 1, spannableStringBuilder.length());
            }
            float line = optionCallback2.line;
            int lineType = optionCallback2.lineType;
            // The layout comes from the region entry, with the region width used as the cue size.
            styledCue.line = line;
            styledCue.lineType = lineType;
            styledCue.lineAnchor = optionCallback2.lineAnchor;
            styledCue.position = optionCallback2.position;
            styledCue.size = optionCallback2.width;
            float textSize = optionCallback2.textSize;
            int textSizeType = optionCallback2.textSizeType;
            styledCue.textSize = textSize;
            styledCue.textSizeType = textSizeType;
            styledCue.verticalType = optionCallback2.verticalType;
            arrayList2.add(styledCue.build());
        }
        return arrayList2;
    }

    @Override
    public final Object get() {
        Executor executor = (Executor) ((Lazy2) kind).get();
        ExecutorProvider provider = (ExecutorProvider) ((Lazy2) times).get();
        FastCreativeBriefSectionBinding fastCreativeBriefSectionBinding = (FastCreativeBriefSectionBinding) ((FastCreativeBriefSectionBinding) spans).get();
        CacheProvider provider2 = (CacheProvider) ((Lazy2) executorRef).get();
        ClockProvider provider3 = (ClockProvider) ((Lazy2) renderers).get();
        return new SubtitleRenderer(executor, provider, fastCreativeBriefSectionBinding, provider2, provider3);
    }

    @Override
    public final int size() {
        // Counts distinct event times, so two events sharing one time count once.
        return ((long[]) times).length;
    }

}

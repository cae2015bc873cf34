/*
 * Reacts to the progress events of one music upload, tied to the placeholder id it was built with.
 * Uploading events are only logged. A Completed or Failed event first checks, through
 * UploadTrackCoroutine.isSelectedTrack, whether that placeholder is still the fragment's selected
 * track; if it is not, the event is logged and dropped. For the selected track, a completed upload
 * with a music id is reported to the store and starts duration polling, while a failure or a
 * missing id cancels the selection and shows an upload-failed toast.
 */
package com.jalderel.ai.ui.widgets.music;

import android.util.Log;
import android.widget.Toast;

import com.jalderel.ai.R;
import com.jalderel.ai.mvi.MviStore;
import com.jalderel.ai.spec.upload.UploadProgress;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class UploadProgressCollector implements FlowCollector {

    public final MusicPickerFragment fragment;

    public final String placeholderId;

    public UploadProgressCollector(MusicPickerFragment fragment, String placeholderId) {
        this.fragment = fragment;
        this.placeholderId = placeholderId;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        UploadProgress progress = (UploadProgress) value;
        if (progress instanceof UploadProgress.Uploading) {
            int logResult = Log.d("MusicUpload", "progress=" + ((UploadProgress.Uploading) progress).getProgress());
            new Integer(logResult);
        } else if (progress instanceof UploadProgress.Completed) {
            Long musicId = ((UploadProgress.Completed) progress).getMusicId();
            if (UploadTrackCoroutine.isSelectedTrack(fragment, placeholderId)) {
                // A completed event without a music id is handled the same way as a failed upload.
                if (musicId != null) {
                    MviStore store = fragment.getStore();
                    long longValue = musicId;
                    String savedPlaceholderId = placeholderId;
                    // The success intent carries both the placeholder id and the new music id; the
                    // music id is then reused to start duration polling.
                    store.send(new MusicPickerResultIntent.MusicSavedSuccess(savedPlaceholderId, longValue, false, null, null, null, null));
                    fragment.startDurationPolling(musicId);
                } else {
                    fragment.getStore().send(MusicPickerUserIntent.CancelSelectedTapped.INSTANCE);
                    Toast.makeText(fragment.requireContext(), R.string.music_upload_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                int logResult = Log.d("MusicUpload", "drop stale completed upload placeholder=" + placeholderId);
                new Integer(logResult);
            }
        } else {
            // Any UploadProgress subtype other than Uploading, Completed and Failed throws
            // NoWhenBranchMatchedException.
            if (!(progress instanceof UploadProgress.Failed)) throw new NoWhenBranchMatchedException();
            Log.w("MusicUpload", "upload failed: " + ((UploadProgress.Failed) progress).getError());
            if (UploadTrackCoroutine.isSelectedTrack(fragment, placeholderId)) {
                fragment.getStore().send(MusicPickerUserIntent.CancelSelectedTapped.INSTANCE);
                Toast.makeText(fragment.requireContext(), R.string.music_upload_failed, Toast.LENGTH_SHORT).show();
            } else {
                int logResult = Log.d("MusicUpload", "drop stale failed upload placeholder=" + placeholderId);
                new Integer(logResult);
            }
        }
        return Unit.INSTANCE;
    }
}

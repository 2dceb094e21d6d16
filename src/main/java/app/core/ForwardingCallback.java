/*
 * Forwards callbacks from AndroidX activity results, Media3, Gson, OkHttp and several view
 * listeners to the object in target, casting target to whatever type the called method expects.
 * Interfaces that serve several uses switch on kind, while the others ignore kind and assume one
 * fixed target type. If target's type does not match the cast, ClassCastException is thrown when
 * the callback fires, not at construction.
 */
package app.core;

import accessibility.TouchExplorationListener;
import accessibility.TouchHandler;

import calendar.DateCalendarAdapter;

import content.InputContentSource;

import decor.WindowDecorHelper;

import dropdown.DropdownEndIconHelper;

import input.LoginCallback;

import viewcompat.ContentInfoBuilder;
import viewcompat.LegacyContentInfoBuilder;
import viewcompat.ViewAccessibilityHelper;
import viewcompat.ViewTagStore;

import android.content.ClipData;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.ReorderingSeiMessageQueue;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.preload.BasePreloadManager;
import androidx.media3.exoplayer.source.preload.PreloadException;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.RandomTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil;
import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleExtractor;
import androidx.media3.extractor.ts.SeiReader;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.CustomCaptureActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ComplaintActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ComplaintFormActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupInfoActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.FeedbackActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.NotificationSettingsActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.SettingsActivity;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.search.SearchBar;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

/**
 * One callback object for several interfaces; {@code target} is the object the call is forwarded to
 * and {@code kind} selects the handler where one interface serves several uses.
 */
public final class ForwardingCallback
        implements ActivityResultCallback,
                   TouchHandler,
                   okhttp3.EventListener.Factory,
                   ListenerSet.Event,
                   DefaultTrackSelector.TrackInfo.Factory,
                   TrackSelectionUtil.AdaptiveTrackSelectionFactory,
                   BinarySearchSeeker.SeekTimestampConverter,
                   Consumer,
                   ReorderingSeiMessageQueue.SeiConsumer,
                   ObjectConstructor,
                   TouchExplorationListener {

    /**
     * Only accept, onActivityResult, construct, invoke and onTouchExplorationStateChanged read
     * kind. Each uses its own set of values and falls through to a default branch.
     */
    public final int kind;
    public final Object target;

    public ForwardingCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean shouldHandleTouch(View view) {
        int unused = BottomSheetDragHandleView.j;
        // Returns whatever BottomSheetDragHandleView.c reports for the target; the view argument
        // is ignored.
        return ((com.google.android.material.bottomsheet.BottomSheetDragHandleView) target).c();
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            // Kind 10 hands the cues to SubtitleExtractor.a; every other kind adds them to a
            // DateCalendarAdapter target.
            case 10:
                SubtitleExtractor.a((SubtitleExtractor) target, (CuesWithTiming) value);
                return;
            default:
                CuesWithTiming update = (CuesWithTiming) value;
                ((DateCalendarAdapter) target).addCues(update);
                return;
        }
    }

    @Override
    public void onActivityResult(Object result) {
        // The result's type depends on the launcher contract. It is a Uri for kinds 0, 14 and 16,
        // an ActivityResult for 13 and 15, and a Boolean for 17 and for any unlisted kind, which
        // goes to SettingsActivity.
        switch (kind) {
            case 0:
                CustomCaptureActivity.onImagePicked((CustomCaptureActivity) target, (Uri) result);
                return;
            case 13:
                ComplaintActivity.handleActivityResult((ComplaintActivity) target, (ActivityResult) result);
                return;
            case 14:
                ComplaintFormActivity.onImagePicked((ComplaintFormActivity) target, (Uri) result);
                return;
            case 15:
                GroupInfoActivity.handleActivityResult((GroupInfoActivity) target, (ActivityResult) result);
                return;
            case 16:
                FeedbackActivity.onImagePicked((FeedbackActivity) target, (Uri) result);
                return;
            case 17:
                NotificationSettingsActivity.onPermissionResult((NotificationSettingsActivity) target, (Boolean) result);
                return;
            default:
                SettingsActivity.onNotificationPermissionResult((SettingsActivity) target, (Boolean) result);
                return;
        }
    }

    /**
     * Turns committed input content into a ContentInfo and offers it to the target edit text. It
     * returns true only when ViewTagStore.receiveContent returns null.
     */
    public boolean commitInputContent(LoginCallback loginCallback, int flags, Bundle extras) {
        // Read permission is requested only on API 25 or later and only when the lowest bit of
        // flags is set. If the request throws, the commit is refused with false.
        if (Build.VERSION.SDK_INT >= 25
                && (flags & 1) != 0) {
            try {
                ((InputContentSource) loginCallback.impl).requestPermission();
            } catch (Exception exception) {
                return false;
            }
            Object inputContentInfo = ((InputContentSource) loginCallback.impl).unwrap();
            // Copies extras instead of writing into the caller's bundle, and starts a new bundle
            // when extras is null.
            Bundle bundle = (extras == null) ? new Bundle() : new Bundle(extras);
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", (Parcelable) inputContentInfo);
            extras = bundle;
        }
        // The clip carries the content's description and a single item for its content URI.
        ClipData clipData = new ClipData(((InputContentSource) loginCallback.impl).getDescription(), new ClipData.Item(((InputContentSource) loginCallback.impl).getContentUri()));
        int source = 2;
        ContentInfoBuilder builder;
        // API 31 and later use WindowDecorHelper, while older levels fill a
        // LegacyContentInfoBuilder's fields directly. Both then take the link URI and extras the
        // same way.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new WindowDecorHelper(clipData, source);
        } else {
            LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = source;
        }
        builder.setLinkUri(((InputContentSource) loginCallback.impl).getLinkUri());
        builder.setExtras(extras);
        return ViewTagStore.receiveContent((AppCompatEditText) this.target, builder.build()) == null;
    }

    @Override
    public Object construct() {
        // Kind 19 builds through a Constructor target via ConstructorConstructor.s; any other kind
        // passes a Class target to ConstructorConstructor.e.
        switch (kind) {
            case 19:
                return ConstructorConstructor.s(
                        (Constructor<?>) target);
            default:
                return ConstructorConstructor.e((Class<?>) target);
        }
    }

    @Override
    public void consume(long timeUs, ParsableByteArray payload) {
        // Passes the SEI payload and its timestamp in microseconds to SeiReader.a with the target
        // reader.
        SeiReader.a((SeiReader) target, timeUs, payload);
    }

    @Override
    public List create(int trackType, TrackGroup group, int[] supportedTrackIndices) {
        // The target must be the selector's Parameters, which DefaultTrackSelector.a receives with
        // the track type, group and supported indices.
        return DefaultTrackSelector.a(
                (DefaultTrackSelector.Parameters) target, trackType, group, supportedTrackIndices);
    }

    @Override
    public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
        // Adaptive selections are delegated to RandomTrackSelection.Factory.a with the target
        // factory.
        return RandomTrackSelection.Factory.a((RandomTrackSelection.Factory) target, definition);
    }

    @Override
    public void invoke(Object listener) {
        // Kind 5 passes a MediaSource target to BasePreloadManager.a; any other kind treats target
        // as a PreloadException for BasePreloadManager.e.
        switch (kind) {
            case 5:
                BasePreloadManager.a((MediaSource) target, (BasePreloadManager.Listener) listener);
                return;
            default:
                BasePreloadManager.e((PreloadException) target, (BasePreloadManager.Listener) listener);
                return;
        }
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // Kind 1 makes the SearchBar focusable in touch mode exactly while touch exploration is
        // on.
        switch (kind) {
            case 1: {
                com.google.android.material.search.SearchBar searchBar =
                        (com.google.android.material.search.SearchBar) target;
                int unused = SearchBar.m0;
                searchBar.setFocusableInTouchMode(enabled);
                return;
            }
            default: {
                DropdownEndIconHelper iconHelper = (DropdownEndIconHelper) target;
                AutoCompleteTextView autoCompleteTextView = iconHelper.autoCompleteTextView;
                // The end icon is changed only when the helper has an AutoCompleteTextView and
                // c_2.A returns false for it. Its importance becomes 2 while exploration is on and
                // 1 when it is off.
                if (autoCompleteTextView != null && !com.bumptech.glide.c_2.A(autoCompleteTextView)) {
                    int importance = enabled ? 2 : 1;
                    WeakHashMap viewMap = ViewTagStore.viewMap;
                    ViewAccessibilityHelper.setImportantForAccessibility(iconHelper.endIconView, importance);
                }
                return;
            }
        }
    }

    @Override
    public long timeUsToTargetTime(long timeUs) {
        // Maps a time in microseconds to a FLAC sample number through the target's stream
        // metadata, which is the target time used by BinarySearchSeeker.
        return ((FlacStreamMetadata) target).getSampleNumber(timeUs);
    }

    @Override
    public EventListener create(Call call) {
        // Builds the per-call listener through Util.a from the target EventListener and the call.
        return Util.a((EventListener) target, call);
    }
}

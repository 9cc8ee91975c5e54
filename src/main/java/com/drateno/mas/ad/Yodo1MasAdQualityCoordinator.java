package com.drateno.mas.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Coordinates Drateno Ad Quality verification state shared by full-screen ad adapters.
 *
 * <p>Manages the gate that withholds load-success callbacks until the Drateno ad-quality
 * proxy returns a verdict, and the automatic reload lifecycle when ads are blocked.
 */
final class Yodo1MasAdQualityCoordinator {

    private static final String TAG = "Yodo1MasAdQualityCoordinator";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Keep the epoch→gate-start map bounded on long-lived coordinators. */
    private static final int MAX_RETAINED_ARMED_EPOCHS = 64;

    /** Maximum number of consecutive automatic reloads triggered by ad-quality blocks per ad session. */
    static final int MAX_RETRIES = 2;

    // -------------------------------------------------------------------------
    // State (main thread only)
    // -------------------------------------------------------------------------

    /** True from the moment the quality gate holds an ad into the load-success
     *  path until the proxy returns a verdict or the 1-second timeout fires. */
    private boolean mWaiting = false;

    /** How many automatic reloads have been triggered due to ad-quality blocks
     *  for the current ad session. Reset to 0 in {@link #prepareForNewLoad}
     *  unless the reload itself triggered that call. */
    private int mRetryCount = 0;

    /** True only while a quality-gate-triggered reload is in progress. Reset to
     *  {@code false} at the start of every {@link #prepareForNewLoad} call, so
     *  loads not started by a reload clear the retry count. */
    private boolean mReloadInProgress = false;

    /** SystemClock.elapsedRealtime() when the current gate opened, or -1 when no gate is open. */
    private volatile long mGateOpenMs = -1L;

    /** Incremented on new ad cycle or destroy so stale callbacks and timeouts can be ignored. */
    private volatile int mQualityEpoch = 0;

    /** When >= 0, late analyzed/blocked callbacks for this epoch must be ignored (timeout already fired). */
    private volatile int mTimedOutSuppressEpoch = -1;

    /** SystemClock.elapsedRealtime() when the gate started, keyed by load epoch. */
    private final ConcurrentHashMap<Integer, Long> mGateArmedAtByEpoch = new ConcurrentHashMap<>();

    public enum PendingQualityVerdict {
        NONE,
        ANALYZED,
        BLOCKED,
    }

    /** Holds a verdict delivered before {@link #awaitQualityResult} runs (early SDK callback). */
    private PendingQualityVerdict mPendingQualityVerdict = PendingQualityVerdict.NONE;
    private boolean mEarlyBlockedShouldLoadNewAd = false;

    @Nullable
    private Runnable mPendingProceedAction;

    @Nullable
    private Runnable mTimeoutRunnable;

    @Nullable
    private WeakReference<Activity> mLastActivity;

    @Nullable
    private AdQualityGateActions mGateActions;

    public interface AdQualityGateActions {
        void onGateAnalyzed();
        void onGateTimedOut(long waitMs);
        void onBlockedTerminal(@NonNull String reason);
        void onReload(@NonNull Activity activity);
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Arms (or immediately proceeds) the quality gate for the current load attempt.
     * Call from the main thread when the SDK delivers onAdLoaded.
     */
    public void awaitQualityResult(@NonNull Runnable proceedAction) {
        // Captured once so the timeout below records the epoch it was armed for, even if the epoch
        // moves on before it fires.
        int epoch = mQualityEpoch;

        // A verdict can arrive before onAdLoaded. It is held in mPendingQualityVerdict and
        // consumed here exactly once, and no timeout is armed because the outcome is already
        // known.
        PendingQualityVerdict early = mPendingQualityVerdict;
        if (early == PendingQualityVerdict.ANALYZED) {
            mPendingQualityVerdict = PendingQualityVerdict.NONE;
            if (mGateActions != null) {
                mGateActions.onGateAnalyzed();
            }
            Yodo1MasLog.d(TAG, "AdQuality: gate closed with prior analyzed verdict — proceeding (no watchdog)");
            proceedAction.run();
            return;
        }
        if (early == PendingQualityVerdict.BLOCKED) {
            // Read the flag before both fields are cleared. Otherwise the block flow would always
            // see false.
            boolean shouldLoadNewAd = mEarlyBlockedShouldLoadNewAd;
            mPendingQualityVerdict = PendingQualityVerdict.NONE;
            mEarlyBlockedShouldLoadNewAd = false;
            Yodo1MasLog.d(TAG, "AdQuality: gate closed with prior blocked verdict — applying block flow (no watchdog)");
            if (mGateActions != null) {
                applyBlockedDecision(shouldLoadNewAd, mGateActions);
            }
            return;
        }

        // The arm time is kept per epoch so a callback built for this epoch can still report its
        // wait after the gate closes and mGateOpenMs is back to -1.
        long armedAt = SystemClock.elapsedRealtime();
        mGateArmedAtByEpoch.put(epoch, armedAt);
        trimArmedEpochMap();
        mGateOpenMs = armedAt;
        mWaiting = true;
        mPendingProceedAction = proceedAction;

        // Fires at most once per arm. It does nothing if a verdict already closed the gate, and
        // cancelTimeout() removes it on verdict, new load or destroy.
        mTimeoutRunnable = () -> {
            if (!mWaiting) {
                return;
            }
            long gateOpen = mGateOpenMs;
            // If the open time was already cleared, the nominal 1000 ms timeout is reported
            // instead.
            long waitMs = gateOpen >= 0
                    ? SystemClock.elapsedRealtime() - gateOpen : Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS;
            // Set before anything runs, so any analyzed or blocked verdict for this epoch that
            // arrives later is dropped and cannot run or block a second time.
            mTimedOutSuppressEpoch = epoch;
            AdQualityGateActions actions = mGateActions;
            if (actions != null) {
                actions.onGateTimedOut(waitMs);
            }
            mWaiting = false;
            Runnable action = mPendingProceedAction;
            mPendingProceedAction = null;
            mGateOpenMs = -1;
            Yodo1MasLog.w(TAG, "AdQuality verdict timed out after 1000 ms — falling back to normal load-success flow");
            if (action != null) {
                action.run();
            }
        };

        MAIN.postDelayed(mTimeoutRunnable, Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS);
    }

    /**
     * Builds a proxy callback that routes analyzed/blocked verdicts back through
     * the owner's typed action hooks.
     */
    @NonNull
    public Yodo1MasAdQualityHelper.AdQualityCallback buildCallback(@NonNull AdQualityGateActions gateActions) {
        // Only the last built actions are kept for analyzed, timeout and early-blocked handling. A
        // blocked verdict that reaches the gate while it waits uses the actions passed here.
        mGateActions = gateActions;
        // The callback is bound to the epoch current when it is built. prepareForNewLoad and
        // destroy both increment the epoch, so a callback built before them is ignored from then
        // on.
        int epochAtBuild = mQualityEpoch;
        return new Yodo1MasAdQualityHelper.AdQualityCallback() {
            @Override
            public long getGateWaitMs() {
                return getGateWaitMs(false);
            }

            @Override
            public void onAdAnalyzed() {
                // Checked on the calling thread to skip a pointless hop to main. It is checked
                // again on main because the epoch may change before the posted work runs.
                if (shouldIgnoreLateVerdict(epochAtBuild)) {
                    return;
                }
                dispatchToMain(() -> onAdAnalyzedMain(epochAtBuild));
            }

            @Override
            public void onAdBlocked(boolean shouldLoadNewAd) {
                if (shouldIgnoreLateVerdict(epochAtBuild)) {
                    return;
                }
                dispatchToMain(() -> onAdBlockedMain(epochAtBuild, shouldLoadNewAd, gateActions));
            }

            @Override
            public long getGateWaitMs(boolean consume) {
                return gateWaitDurationForEpoch(epochAtBuild, consume);
            }
        };
    }

    /** Cancels timers and pending actions. Safe to call from any thread. */
    public void destroy() {
        // Posted when called off the main thread, so it never races the main-only fields.
        // Incrementing the epoch makes every earlier callback stale.
        dispatchToMain(() -> {
            cancelTimeout();
            mWaiting = false;
            mPendingProceedAction = null;
            mGateOpenMs = -1L;
            mLastActivity = null;
            mGateActions = null;
            mQualityEpoch++;
            mTimedOutSuppressEpoch = -1;
            mPendingQualityVerdict = PendingQualityVerdict.NONE;
            mEarlyBlockedShouldLoadNewAd = false;
            mGateArmedAtByEpoch.clear();
        });
    }

    /**
     * Prepares internal state for a new load attempt. Stores the activity for deferred reload.
     *
     * <p>Skips resetting {@link #mRetryCount} when the call was made from within a
     * quality-gated reload (i.e. {@link #mReloadInProgress} was set by
     * {@link #applyBlockedDecision}), so the retry limit is enforced correctly.
     */
    public void prepareForNewLoad(@NonNull Activity activity) {
        // Must run on the main thread. The adapter wraps it in dispatchToMain.
        cancelTimeout();
        // The flag is read, then always cleared, so only the single load started by onReload keeps
        // the count. With MAX_RETRIES 2, the first two blocks reload (count 1, then 2) and the
        // third is terminal.
        if (!mReloadInProgress) {
            mRetryCount = 0;
        }
        mReloadInProgress = false;
        mWaiting = false;
        mPendingProceedAction = null;
        mGateOpenMs = -1L;
        mQualityEpoch++;
        mTimedOutSuppressEpoch = -1;
        mPendingQualityVerdict = PendingQualityVerdict.NONE;
        mEarlyBlockedShouldLoadNewAd = false;
        trimArmedEpochMap();
        mLastActivity = new WeakReference<>(activity);
    }

    // -------------------------------------------------------------------------
    // Internal verdict handlers (main thread only)
    // -------------------------------------------------------------------------

    private void handleAnalyzed() {
        // A gate that already timed out or was reset has nothing to resume.
        if (!mWaiting) {
            return;
        }
        cancelTimeout();
        mWaiting = false;
        mGateOpenMs = -1L;
        Runnable action = mPendingProceedAction;
        mPendingProceedAction = null;

        if (mGateActions != null) {
            mGateActions.onGateAnalyzed();
        }

        Yodo1MasLog.d(TAG, "AdQuality: ad analyzed — proceeding with load-success");
        if (action != null) {
            action.run();
        }
    }

    private void handleBlocked(boolean shouldLoadNewAd, @NonNull AdQualityGateActions gateActions) {
        if (!mWaiting) {
            return;
        }
        cancelTimeout();
        mWaiting = false;
        mGateOpenMs = -1L;
        // The proceed action is dropped, so a blocked ad never reaches load-success.
        mPendingProceedAction = null;
        applyBlockedDecision(shouldLoadNewAd, gateActions);
    }

    private void onAdAnalyzedMain(int epoch) {
        if (epoch != mQualityEpoch) {
            return;
        }
        if (mTimedOutSuppressEpoch == epoch) {
            return;
        }
        if (mWaiting) {
            handleAnalyzed();
            return;
        }
        // The first early verdict in an epoch wins. Later ones are dropped until
        // awaitQualityResult consumes it.
        if (mPendingQualityVerdict != PendingQualityVerdict.NONE) {
            return;
        }
        mPendingQualityVerdict = PendingQualityVerdict.ANALYZED;
        Yodo1MasLog.d(TAG, "AdQuality: analyzed before load-success gate — holding verdict until onAdLoaded");
    }

    private void onAdBlockedMain(int epoch, boolean shouldLoadNewAd, @NonNull AdQualityGateActions gateActions) {
        if (epoch != mQualityEpoch) {
            return;
        }
        if (mTimedOutSuppressEpoch == epoch) {
            return;
        }
        if (mWaiting) {
            handleBlocked(shouldLoadNewAd, gateActions);
            return;
        }
        if (mPendingQualityVerdict != PendingQualityVerdict.NONE) {
            return;
        }
        mPendingQualityVerdict = PendingQualityVerdict.BLOCKED;
        mEarlyBlockedShouldLoadNewAd = shouldLoadNewAd;
        Yodo1MasLog.d(TAG, "AdQuality: blocked before load-success gate — holding verdict until onAdLoaded");
    }

    private void applyBlockedDecision(boolean shouldLoadNewAd, @NonNull AdQualityGateActions gateActions) {
        Yodo1MasLog.d(TAG, "AdQuality: ad blocked, shouldLoadNewAd=" + shouldLoadNewAd
                + ", retryCount=" + mRetryCount + "/" + MAX_RETRIES);

        // The order matters. A block with no replacement requested is terminal whatever the retry
        // count. The retry cap is checked before the activity.
        if (!shouldLoadNewAd) {
            gateActions.onBlockedTerminal("Ad quality blocked (replacement load not requested)");
            return;
        }

        if (mRetryCount >= MAX_RETRIES) {
            Yodo1MasLog.w(TAG, "AdQuality: max retries (" + MAX_RETRIES + ") reached — giving up reload");
            gateActions.onBlockedTerminal("Ad quality blocked (max automatic reloads exceeded)");
            return;
        }

        Activity activity = mLastActivity != null ? mLastActivity.get() : null;
        if (activity == null || activity.isFinishing()) {
            Yodo1MasLog.w(TAG, "AdQuality: reload skipped — activity unavailable");
            gateActions.onBlockedTerminal("Ad quality blocked (activity unavailable for reload)");
            return;
        }

        // Set before onReload so the prepareForNewLoad made by that reload keeps the count instead
        // of resetting it.
        mReloadInProgress = true;
        mRetryCount++;
        gateActions.onReload(activity);
    }

    /**
     * The per-epoch arm time comes first, then the live gate of the current epoch. The result is
     * -1 when neither exists. remove(key, value) deletes only the entry that was read.
     */
    private long gateWaitDurationForEpoch(int epoch, boolean consume) {
        Long armed = mGateArmedAtByEpoch.get(epoch);
        if (armed != null) {
            long waitMs = SystemClock.elapsedRealtime() - armed;
            if (consume) {
                mGateArmedAtByEpoch.remove(epoch, armed);
            }
            return waitMs;
        }
        if (epoch == mQualityEpoch && mGateOpenMs >= 0) {
            return SystemClock.elapsedRealtime() - mGateOpenMs;
        }
        return -1L;
    }

    private boolean shouldIgnoreLateVerdict(int epoch) {
        if (epoch != mQualityEpoch) {
            return true;
        }
        return mTimedOutSuppressEpoch == epoch;
    }

    private void trimArmedEpochMap() {
        // Keys more than 64 behind the current epoch are dropped. At epoch 100, keys below 36 are
        // removed. ConcurrentHashMap allows removal while iterating its key set.
        int minEpoch = mQualityEpoch - MAX_RETAINED_ARMED_EPOCHS;
        for (Integer epoch : mGateArmedAtByEpoch.keySet()) {
            if (epoch < minEpoch) {
                mGateArmedAtByEpoch.remove(epoch);
            }
        }
    }

    private void cancelTimeout() {
        if (mTimeoutRunnable != null) {
            MAIN.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
    }

    public static void dispatchToMain(@NonNull Runnable action) {
        // On the main thread the action runs inline, synchronously and before this returns.
        // Elsewhere it is queued behind work already posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}

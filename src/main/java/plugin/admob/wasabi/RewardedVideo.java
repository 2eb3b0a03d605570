/*
 * Wraps one AdMob rewarded ad unit in a three-state machine (before load, loading, loaded) kept in
 * two flags, and reports each stage to an EventDispatcher as a map carrying phase, unitId and type
 * "rewardedVideo". load() starts RewardedAd.load only from the before-load state. Its callback
 * either stores the ad, attaches full-screen callbacks and marks it loaded, or resets the state on
 * failure. show() resets to before-load before showing, and dismissing the ad calls load() again,
 * so a fresh ad follows every closed one.
 */
package plugin.admob.wasabi;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

class RewardedVideo {
    private static final String TAG = "admob.rewardedVideo";
    private String unitId;
    private EventDispatcher dispatcher;

    private Activity context;

    private RewardedAd mRewardedVideoAd;

    /**
     * Boxed flags that are unboxed by isLoaded() and isLoading(), so both must stay non-null; the
     * constructor sets them to false for that reason.
     */
    private Boolean isLoaded;
    private Boolean isLoading;

    private AdRequest adRequest;

    RewardedVideo(String unitId,
                  Activity context,
                  EventDispatcher eventDispatcherDelegate) {
        this.unitId = unitId;
        this.dispatcher = eventDispatcherDelegate;
        this.context = context;

        isLoading = isLoaded = false;
    }

    boolean isLoaded() {
        return isLoaded;
    }

    /**
     * True only while a request is in flight; a set isLoaded overrides isLoading, although the
     * setters never set both at once.
     */
    private boolean isLoading() {
        return isLoading && !isLoaded;
    }


    /**
     * The loading state is set before the asynchronous call, so a second call made during the
     * request returns early. The outcome is reported only as an onAdLoaded or onAdFailedToLoad
     * event.
     */
    void load() {
        Log.d(
                TAG,
                String.format(
                        "load()が呼ばれました。 isLoaded: %s, isLoading: %s",
                        String.valueOf(isLoaded),
                        String.valueOf(isLoading)
                )
        );

        // すでにリワード動画がロード中、ロード済みの場合ロードは行われてはならない
        if (isLoading() || isLoaded()) {
            Log.d(TAG, String.format("ロード中またはロード済みなのでロードは行いません。 unitId: %s", unitId));
            return;
        }

        // ロード中状態にする
        setAsLoading();

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(context, unitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);

                        // The ad is stored before setAsLoaded(), so show() never sees isLoaded
                        // true with a null ad from this path.
                        mRewardedVideoAd = rewardedAd;
                        mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);

                                Map<String, Object> response = createEvent("onAdFailedToShow");

                                // DEBUGの可読性のためにエラーコードを文字列にする
                                String errorString = "";
                                // Each known code gets a readable name; any other code leaves
                                // errorString empty, while errorCode still carries the number.
                                if (adError.getCode() == FullScreenContentCallback.ERROR_CODE_AD_REUSED) {
                                    errorString = "ERROR_CODE_AD_REUSED";
                                }
                                if (adError.getCode() == FullScreenContentCallback.ERROR_CODE_APP_NOT_FOREGROUND) {
                                    errorString = "ERROR_CODE_APP_NOT_FOREGROUND";
                                }
                                if (adError.getCode() == FullScreenContentCallback.ERROR_CODE_INTERNAL_ERROR) {
                                    errorString = "ERROR_CODE_INTERNAL_ERROR";
                                }
                                if (adError.getCode() == FullScreenContentCallback.ERROR_CODE_NOT_READY) {
                                    errorString = "ERROR_CODE_NOT_READY";
                                }

                                response.put("errorCode", adError.getCode());
                                response.put("errorString", errorString);
                                dispatcher.dispatch(response);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();

                                // イベントはonAdShowedFullScreenContentを参照している
                                dispatcher.dispatch(createEvent("onAdShown"));
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();

                                dispatcher.dispatch(createEvent("onAdHidden"));

                                // TODO 再ロードはこちらに持たせるべきではない。一度Default状態にもっていく処理だけ実行すべき
                                Log.d(TAG, "リワード動画が閉じられました。再ロードします");
                                // Forces before-load so the guard in load() lets the reload
                                // through; the new ad is reported by another onAdLoaded event.
                                setAsBeforeLoad();
                                load();
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }
                        });
                        // The flag changes before the event is dispatched, so a listener that
                        // calls show() in response to onAdLoaded finds isLoaded true.
                        setAsLoaded();

                        dispatcher.dispatch(createEvent("onAdLoaded"));
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // ロードに失敗したのでロード前状態に戻す
                        setAsBeforeLoad();

                        // The state is already back to before-load, so a later load() can retry;
                        // nothing here retries automatically.
                        Map<String, Object> response = createEvent("onAdFailedToLoad");
                        response.put("errorCode", loadAdError.getCode());
                        dispatcher.dispatch(response);
                    }
                });
    }

    void show() {
        // When no ad is loaded this silently does nothing and dispatches no event.
        if (isLoaded) {
            // 同じ広告を再度表示しないようにロード前状態に戻す
            setAsBeforeLoad();
            // onRewarded comes through this listener, separately from the onAdShown and onAdHidden
            // events sent by the full-screen callback.
            mRewardedVideoAd.show(context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    dispatcher.dispatch(createEvent("onRewarded"));
                }
            });
        }
    }

    /**
     * A new mutable map is built on each call, so callers can add errorCode or errorString without
     * affecting other events.
     */
    private Map<String, Object> createEvent(String phase) {
        Map<String, Object> response = new HashMap<>();
        response.put("phase", phase);
        response.put("unitId", unitId);
        response.put("type", "rewardedVideo");

        return response;
    }

    private void setAsLoaded() {
        Log.d(TAG, "ロード済みに遷移します");
        isLoaded = true;
        isLoading = false;
    }

    private void setAsLoading() {
        Log.d(TAG, "ロード中に遷移します");
        isLoaded = false;
        isLoading = true;
    }

    /**
     * Used after a load failure, before showing, and on dismissal; in each case it clears both
     * flags so load() is allowed to run again.
     */
    private void setAsBeforeLoad() {
        Log.d(TAG, "ロード前に遷移します");
        isLoaded = isLoading = false;
    }
}

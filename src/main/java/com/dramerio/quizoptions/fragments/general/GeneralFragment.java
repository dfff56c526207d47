/*
 * Builds the main screen as one vertical list: a logo card, a play card, a statistics card, a
 * wallpapers card, then one row per cross-promotion. Once the view exists, fetchItems zips four
 * asynchronous loads (last unlocked level, statistics, wallpapers, cross-promos) into one list. It
 * shows a loading dialog until they finish and hands the list to setupAdapter on the main thread.
 * The list is also kept in objectsToInflate, which the visibility tracker reads to log analytics
 * for cross-promo rows only.
 */
package com.dramerio.quizoptions.fragments.general;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.adapter.GeneralScreenAdapter;
import com.dramerio.quizoptions.analytics.AnalyticsAttribute;
import com.dramerio.quizoptions.analytics.AnalyticsEvent;
import com.dramerio.quizoptions.analytics.AnalyticsManager;
import com.dramerio.quizoptions.analytics.AttributeBuilder;
import com.dramerio.quizoptions.analytics.LinearLayoutManagerTracker;
import com.dramerio.quizoptions.base.BaseFragment;
import com.dramerio.quizoptions.fragments.general.viewItems.LogoItem;
import com.dramerio.quizoptions.fragments.general.viewItems.PlayItem;
import com.dramerio.quizoptions.fragments.general.viewItems.StatisticsItem;
import com.dramerio.quizoptions.fragments.general.viewItems.WallpapersItem;
import com.dramerio.quizoptions.mappers.IStatisticsFetchListener;
import com.dramerio.quizoptions.mappers.StatisticsMapper;
import com.dramerio.quizoptions.screens.GeneralScreenActv;
import com.dramerio.quizoptions.utils.LoggingUtil;
import com.dramerio.quizoptions.utils.view.ViewUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function4;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseResponse;
import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.CrossPromo;
import quiz.dramerio.com.quizoptionssdk.model.Level;
import quiz.dramerio.com.quizoptionssdk.model.Wallpaper;

/**
 * Home/main screen card.
 * 4 cards are inflated on Main screen.
 */

public class GeneralFragment extends BaseFragment {

    public static final String TAG = GeneralFragment.class.getSimpleName();

    private RecyclerView recyclerView;

    private List<Object> objectsToInflate;
    /**
     * Host activity, set in onAttach only when it is a GeneralScreenActv; otherwise it stays null,
     * and null is what the adapter receives.
     */
    private IGeneralFragmentCallback callback;

    /**
     * Written by the success callback in getPlayItem; it is 1 when the SDK returns a null level.
     */
    private int lastUnlockedLevel;
    /**
     * The fetch of the items for the view; disposed with the view, whose next creation fetches
     * anew.
     */
    private Disposable fetchDisposable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check is on GeneralScreenActv but the cast is to the callback interface, so that
        // activity must implement IGeneralFragmentCallback or this throws ClassCastException.
        if (context instanceof GeneralScreenActv) {
            this.callback = (IGeneralFragmentCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.general_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.cross_promos_container_recycler_view);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound recyclerView, which setupAdapter needs; every
        // recreation of the view starts a fresh fetch.
        fetchItems();

        hideToolbar();
    }

    @Override
    public void onDestroyView() {
        if (fetchDisposable != null) {
            fetchDisposable.dispose();
        }
        // Closed here because a disposed fetch reaches neither onSuccess nor onError, the only
        // other places that close it.
        dismissLoadingDialog();
        super.onDestroyView();
    }

    /**
     * Wraps the SDK's callback lookup of the last unlocked level in a Single, so the request
     * starts only when fetchItems subscribes, and builds a PlayItem with a background that matches
     * the level.
     */
    private Single<PlayItem> getPlayItem() {
        return new Single<PlayItem>() {
            @Override
            protected void subscribeActual(final SingleObserver<? super PlayItem> observer) {
                //fetch the last unlocked level
                QuizOptionsSDK.getInstance().getLastUnlockedLevel(new IBaseResponse() {
                    @Override
                    public <T extends BaseIdentity> void onSuccess(List<T> result) {
                        // Only the first entry of result is used; a null entry yields level 1.
                        Level resultedLevel = (Level) result.get(0);
                        lastUnlockedLevel = resultedLevel != null ? resultedLevel.getLevelNumber() : 1;

                        // Collects the drawables whose names start with frame_ and lets ViewUtils
                        // pick the one for this level.
                        List<Integer> backgroundDrawableIDs = ViewUtils.buildDrawableIDsArrayListFromPrefix("frame_");
                        int backgroundImageID = ViewUtils.getCorrespondingDrawable(backgroundDrawableIDs, lastUnlockedLevel);

                        PlayItem playItem = new PlayItem();
                        playItem.setLastUnlockedLevel(lastUnlockedLevel);
                        playItem.setBackgroundImageID(backgroundImageID);

                        observer.onSuccess(playItem);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        LoggingUtil.e(TAG, ".getPlayItem() onFailure() error: " + throwable.getMessage());
                        // An error here fails the whole zip in fetchItems, so no cards are shown.
                        observer.onError(throwable);
                    }
                });
            }
        };
    }

    /**
     * Loads everything the list needs in one zip: the combined Single succeeds only after all four
     * sources succeed, and fails on the first error from any of them.
     */
    private void fetchItems() {
        showLoadingDialog();

        Single.zip(getPlayItem(), getStatisticsItem(), getWallpapersItem(), QuizOptionsSDK.getInstance().getAll(CrossPromo.class),
                new Function4<PlayItem, StatisticsItem, WallpapersItem, List<CrossPromo>, List<Object>>() {
                    @Override
                    public List<Object> apply(PlayItem playItem, StatisticsItem statisticsItem, WallpapersItem wallpapersItem, List<CrossPromo> crossPromoList) throws Exception {
                        // The order sets the adapter positions: 0 logo, 1 play, 2 statistics, 3
                        // wallpapers, then cross-promos from 4 on. getPositionsToSkip relies on
                        // the promos coming last, and the list is kept in the field because the
                        // tracker looks items up there by position.
                        objectsToInflate = new ArrayList<>();
                        objectsToInflate.add(new LogoItem());
                        objectsToInflate.add(playItem);
                        objectsToInflate.add(statisticsItem);
                        objectsToInflate.add(wallpapersItem);
                        objectsToInflate.addAll(crossPromoList);
                        return objectsToInflate;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Object>>() {

                    // The Disposable is kept, so the subscription is cancelled if the view goes
                    // away before the fetch completes.
                    @Override
                    public void onSubscribe(Disposable d) {
                        fetchDisposable = d;
                    }

                    @Override
                    public void onSuccess(List<Object> itemsToInflate) {
                        dismissLoadingDialog();
                        setupAdapter(itemsToInflate);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the recycler view is left without an adapter, and only a log
                        // line records the error.
                        dismissLoadingDialog();
                        LoggingUtil.e(TAG, ".fetchItems() error occurred while fetching items: " + e.getMessage());
                    }
                });
    }

    /**
     * Adapts the listener-based StatisticsMapper to a Single. The mapper is only constructed here,
     * so its listener is the only way this Single ends, with success or an error.
     */
    private Single<StatisticsItem> getStatisticsItem() {
        return new Single<StatisticsItem>() {
            @Override
            protected void subscribeActual(SingleObserver<? super StatisticsItem> observer) {

                new StatisticsMapper(new IStatisticsFetchListener() {
                    @Override
                    public void onStatisticsPrepared(StatisticsItem statisticsItem) {
                        observer.onSuccess(statisticsItem);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        LoggingUtil.e(TAG, ".getStatisticsItem() failed with error: " + t.getMessage());
                        observer.onError(t);
                    }
                });
            }
        };
    }

    /**
     * Adapts the SDK's callback fetch of every Wallpaper into a Single that wraps the list in a
     * WallpapersItem card.
     */
    private Single<WallpapersItem> getWallpapersItem() {
        return new Single<WallpapersItem>() {
            @Override
            protected void subscribeActual(final SingleObserver<? super WallpapersItem> observer) {
                QuizOptionsSDK.getInstance().getAll(Wallpaper.class, new IBaseResponse() {
                    @Override
                    public <T extends BaseIdentity> void onSuccess(List<T> result) {
                        WallpapersItem wallpapersItem = new WallpapersItem();
                        // Unchecked cast: the element type is not verified; the list is taken as
                        // Wallpaper items because Wallpaper.class was requested.
                        wallpapersItem.setWallpaperList((List<Wallpaper>) result);
                        observer.onSuccess(wallpapersItem);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        LoggingUtil.e(TAG, ".getWallpapersItem() failed with error: " + throwable.getMessage());
                        observer.onError(throwable);
                    }
                });
            }
        };
    }

    /**
     * Binds the fetched list to the recycler view with a vertical LinearLayoutManager and passes
     * the host callback to the adapter. It then attaches a tracker to the same layout manager to
     * report cross-promo rows as they become visible.
     */
    private void setupAdapter(List<Object> itemsToInflateList) {
        GeneralScreenAdapter adapter = new GeneralScreenAdapter(getContext(), itemsToInflateList);
        adapter.setGeneralScreenCallback(callback);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // we skip the header items
        final int positionsToSkip = getPositionsToSkip();
        // Amazon Analytics item view listener
        tracker = new LinearLayoutManagerTracker(getActivity(), linearLayoutManager) {

            @Override
            protected String getUniqueHash() {
                return GeneralFragment.class.getName();
            }

            // Gets an adapter position and looks it up in objectsToInflate, the same list the
            // adapter was given.
            @Override
            protected void onNewAdapterItemIsVisible(int position) {
                // handle cross promotions only
                if (objectsToInflate.get(position) instanceof CrossPromo) {
                    CrossPromo crossPromo = (CrossPromo) objectsToInflate.get(position);
                    // pos is the place among the promos: with the four header cards, adapter
                    // position 4 reports 0 and position 6 reports 2.
                    AttributeBuilder attributeBuilder = new AttributeBuilder()
                            .add(AnalyticsAttribute.Key.themeId, crossPromo.get_id())
                            .add(AnalyticsAttribute.Key.pos, position - positionsToSkip)
                            .add(AnalyticsAttribute.Key.Source, AnalyticsAttribute.Value.mainMenuScreen);
                    AnalyticsManager.tagAmazonEvent(AnalyticsEvent.ViewStoreItem, attributeBuilder.build());
                }
            }
        };
    }

    /**
     * Counts the items before the first CrossPromo: for [logo, play, statistics, wallpapers,
     * promo, ...] it returns 4. With no promos it returns the whole list size, and the tracker
     * then never uses it.
     */
    private int getPositionsToSkip() {
        int positionsToSkip = 0;
        for (Object obj : objectsToInflate) {
            if (obj instanceof CrossPromo) {
                break;
            }
            positionsToSkip++;
        }
        return positionsToSkip;
    }
}

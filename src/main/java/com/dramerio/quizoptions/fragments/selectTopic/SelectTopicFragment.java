/*
 * Shows cross promos from the SDK in a two-column grid, or a placeholder text when there are none
 * or the request fails. The fetch starts in onStart, so each return to the started state fetches
 * again behind a loading dialog. Each non-empty result builds a new adapter, wired to the host's
 * click callback, and a new visibility tracker. The tracker tags a ViewStoreItem analytics event
 * for each newly visible item, with its id, position and this screen as source. The placeholder's
 * visibility is the only view state that changes on an empty or failed result.
 */
package com.dramerio.quizoptions.fragments.selectTopic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.adapter.CrossPromoAdapter;
import com.dramerio.quizoptions.analytics.AnalyticsAttribute;
import com.dramerio.quizoptions.analytics.AnalyticsEvent;
import com.dramerio.quizoptions.analytics.AnalyticsManager;
import com.dramerio.quizoptions.analytics.AttributeBuilder;
import com.dramerio.quizoptions.analytics.LinearLayoutManagerTracker;
import com.dramerio.quizoptions.base.BaseFragment;
import com.dramerio.quizoptions.screens.GeneralScreenActv;
import com.dramerio.quizoptions.utils.LoggingUtil;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseResponse;
import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.CrossPromo;

public class SelectTopicFragment extends BaseFragment {

    public static final String TAG = SelectTopicFragment.class.getSimpleName();

    private ISelectTopicFragmentCallback callback;

    private RecyclerView recyclerView;

    private TextView noElementsText;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a GeneralScreenActv host becomes the callback, and the cast needs it to implement
        // ISelectTopicFragmentCallback; otherwise the field stays null and the adapter receives
        // null.
        if (context instanceof GeneralScreenActv) {
            this.callback = (ISelectTopicFragmentCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.select_topic_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.cross_promos_container_recycler_view);
        // The fetch callbacks toggle this text's visibility, so it must be found before onStart
        // runs the fetch.
        noElementsText = rootView.findViewById(R.id.no_elements_text);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, not once, so coming back to the fragment reloads the list and
        // replaces the adapter and tracker.
        getCrossPromoList();
    }

    private void setupToolbar() {
        setToolbarTitle("Select Topic");
        setToolbarBackground(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        setToolbarBackArrow();
        setToolbarElementsColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * The anonymous tracker captures crossPromoList, so the positions it reports index the same
     * list the adapter was built from.
     */
    private void setupAdapter(List<CrossPromo> crossPromoList) {
        CrossPromoAdapter crossPromoAdapter = new CrossPromoAdapter(crossPromoList, getContext());
        crossPromoAdapter.setClickedItemCallback(callback);
        // Two columns; a grid manager is a LinearLayoutManager, so the tracker accepts it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(crossPromoAdapter);

        // The tracker is kept so that onPause stops it, which saves what was seen and submits the
        // queued events, and onResume starts it again. A tracker of an earlier fetch is stopped.
        if (tracker != null) {
            tracker.onPause();
        }
        tracker = new LinearLayoutManagerTracker(getActivity(), gridLayoutManager) {
            @Override
            protected String getUniqueHash() {
                // The fully qualified class name is the same for every instance and every fetch,
                // so all trackers made here report one hash.
                return SelectTopicFragment.class.getName();
            }

            @Override
            protected void onNewAdapterItemIsVisible(int adapterPosition) {
                // The adapter is built from this list, so its adapter position indexes it
                // directly: the item at position 3 tags crossPromoList.get(3)'s id with pos 3.
                CrossPromo crossPromo = crossPromoList.get(adapterPosition);
                AnalyticsManager.tagAmazonEvent(AnalyticsEvent.ViewStoreItem, new AttributeBuilder()
                        .add(AnalyticsAttribute.Key.themeId, crossPromo.get_id())
                        .add(AnalyticsAttribute.Key.pos, adapterPosition)
                        .add(AnalyticsAttribute.Key.Source, AnalyticsAttribute.Value.crossPromoScreen)
                        .build());
            }
        };
    }

    private void getCrossPromoList() {
        // Both callbacks dismiss the dialog before touching any views.
        showLoadingDialog();
        QuizOptionsSDK.getInstance().getAll(CrossPromo.class, new IBaseResponse() {
            @Override
            public <T extends BaseIdentity> void onSuccess(List<T> returnedList) {
                dismissLoadingDialog();
                LoggingUtil.e(TAG, ".getCrossPromoList() .onSuccess() returned a list of: " + returnedList.size() + " elements.");
                // An empty result shows the placeholder text instead of an adapter; a later
                // result with items hides it again.
                if (returnedList.isEmpty()) {
                    // An earlier adapter is not removed, so a refetch that comes back empty shows
                    // the placeholder while the old items stay attached.
                    noElementsText.setVisibility(View.VISIBLE);
                } else {
                    noElementsText.setVisibility(View.GONE);
                    // The cast is unchecked; it holds because getAll was asked for
                    // CrossPromo.class.
                    setupAdapter((List<CrossPromo>) returnedList);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissLoadingDialog();
                // As in the empty case, an adapter from an earlier successful fetch stays attached
                // beneath the placeholder.
                noElementsText.setVisibility(View.VISIBLE);
                LoggingUtil.e(TAG, ".getCrossPromoList() .onFailure() error: " + throwable.getMessage());
            }
        });
    }
}

/*
 * Shows the levels from the SDK in a vertical list whose item clicks go to the hosting activity.
 * onAttach stores the host as the click callback, and this runs before onCreateView, so the field
 * is already set when the adapter is built. onCreateView finds the RecyclerView and starts the
 * fetch, which runs again each time the view is recreated. A loading dialog covers the request. On
 * success an adapter is built from the returned levels. On failure the error is only logged and
 * the list stays empty.
 */
package com.dramerio.quizoptions.fragments.selectLevel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.adapter.LevelsAdapter;
import com.dramerio.quizoptions.base.BaseFragment;
import com.dramerio.quizoptions.screens.GeneralScreenActv;
import com.dramerio.quizoptions.utils.LoggingUtil;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseResponse;
import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.Level;

public class SelectLevelFragment extends BaseFragment {

    public static final String TAG = SelectLevelFragment.class.getSimpleName();

    private ISelectLevelFragmentCallback callback;

    private RecyclerView recyclerView;

    public SelectLevelFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a GeneralScreenActv host becomes the click callback, and the cast needs it to
        // implement ISelectLevelFragmentCallback; with any other host the field stays null and
        // setupAdapter hands null to the adapter.
        if (context instanceof GeneralScreenActv) {
            this.callback = (ISelectLevelFragmentCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.select_level_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.cards_recycler_view);
        // recyclerView is assigned just above, so the asynchronous success path can attach the
        // adapter to it.
        setupItems();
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
    }

    private void setupToolbar() {
        setToolbarTitle("Select Level");
        setToolbarBackground(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        setToolbarBackArrow();
        setToolbarElementsColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void setupItems() {
        getAllLevels();
    }

    private void getAllLevels() {
        ContentLoadingProgressBar progressBar = new ContentLoadingProgressBar(getContext(), null);
        progressBar.setIndeterminate(true);
        // Both the success and the failure callback dismiss this dialog, so it never outlives the
        // request.
        showLoadingDialog();
        QuizOptionsSDK.getInstance().getAllLevelsWithNoOfQuestionsPerLevel(new IBaseResponse() {
            @Override
            public <T extends BaseIdentity> void onSuccess(List<T> returnedList) {
                dismissLoadingDialog();
                // The cast is unchecked; it relies on this SDK call returning Level items, and a
                // list of another type would fail only when the adapter reads an element.
                setupAdapter((List<Level>) returnedList);
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissLoadingDialog();
                // Nothing else happens on failure: no adapter is set, and nothing tells the user.
                LoggingUtil.e(TAG, ".getAllLevels() onFailure() error: " + throwable.getMessage());
            }
        });
    }

    /**
     * Each call replaces the layout manager, animator and adapter, so a repeated fetch rebuilds
     * the list rather than appending to it.
     */
    private void setupAdapter(List<Level> availableLevels) {
        LevelsAdapter levelsAdapter = new LevelsAdapter(availableLevels, getContext());
        levelsAdapter.setClickedItemCallback(callback);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(levelsAdapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
    }
}

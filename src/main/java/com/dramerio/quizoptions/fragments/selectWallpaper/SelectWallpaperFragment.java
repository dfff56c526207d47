/*
 * Shows the wallpapers fetched from QuizOptionsSDK in a paged carousel and lets the user apply the
 * current one to the device or download it. A click on apply or download records pendingAction,
 * asks PermissionManager for storage permission, then checks whether the image file already
 * exists. A missing file is fetched from the preview URL and saved before it is handed to
 * WallpaperBitmapApplier. A loading bottom sheet is shown meanwhile and switches to its final
 * state only once the operation has finished and a minimum loading time has passed, tracked by two
 * shared flags. Errors swap the sheet for a retry dialog, and a retry or a granted permission
 * replays the pending button click.
 */
package com.dramerio.quizoptions.fragments.selectWallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.adapter.WallpapersPagerAdapter;
import com.dramerio.quizoptions.analytics.AnalyticsAttribute;
import com.dramerio.quizoptions.analytics.AnalyticsEvent;
import com.dramerio.quizoptions.analytics.AnalyticsManager;
import com.dramerio.quizoptions.analytics.AttributeBuilder;
import com.dramerio.quizoptions.base.BaseFragment;
import com.dramerio.quizoptions.screens.GeneralScreenActv;
import com.dramerio.quizoptions.utils.AppConstants;
import com.dramerio.quizoptions.utils.LoggingUtil;
import com.dramerio.quizoptions.utils.download.ImageManipulator;
import com.dramerio.quizoptions.utils.permissions.PermissionManager;
import com.dramerio.quizoptions.utils.view.WallpaperBitmapApplier;

import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseResponse;
import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.Wallpaper;

/**
 * Takes its host and its navigation callbacks from GeneralScreenActv, and receives the storage
 * permission result itself so it can resume the action that asked for it.
 */
public class SelectWallpaperFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = SelectWallpaperFragment.class.getSimpleName();

    /**
     * The flow the user last started. It picks the storage type, the final sheet title and which
     * button a retry or a granted permission clicks again.
     */
    private enum BottomSheetAction {
        APPLY,
        DOWNLOAD,
        NONE
    }

    /**
     * Minimum time the loading sheet keeps its intermediate title and image, counted from when
     * each sheet is set up.
     */
    private static final int CHANGE_RESOURCES_DELAY_IN_MS = 2000;
    /**
     * Pause after the fade ends before the sheet expands and its actions are wired. It is also the
     * delay before the no-internet error dialog appears.
     */
    private static final int DISPLAY_BOTTOM_SHEET_ACTIONS_DELAY_IN_MS = 400;
    /**
     * Length of each half of the fade, out and then back in, so one title and image swap takes 800
     * ms in all.
     */
    private static final int ALPHA_ANIMATION_DURATION_IN_MS = 400;

    /**
     * Set by each apply or download click before the permission request and read later by
     * asynchronous callbacks. A new click therefore also changes what a flow still under way does
     * with its result, such as the title applyWallpaper picks.
     */
    private BottomSheetAction pendingAction;
    /**
     * Set by the minimum-time timer of a sheet. Together with operationFinished it gates
     * showFinalBottomSheet, and both are cleared when the final fade starts.
     */
    private boolean fakeLoadingCompleted;
    /**
     * Set when WallpaperBitmapApplier reports through its finish listener.
     */
    private boolean operationFinished;

    /**
     * Both stay null unless the fragment is attached to a GeneralScreenActv.
     */
    private AppCompatActivity activity;
    private ISelectWallpaperFragmentCallback callback;
    private ViewPager wallpapersViewPager;
    private CircleIndicator circleIndicator;
    /**
     * Kept as fields so a granted permission or a retry can replay their clicks.
     */
    private ConstraintLayout applyBtn, downloadBtn;
    /**
     * applyWallpaperBottomSheet is the home and lock screen chooser. generalBottomSheetDialog is
     * the loading-then-result sheet, rebuilt on each display.
     */
    private BottomSheetDialog applyWallpaperBottomSheet, generalBottomSheetDialog;
    /**
     * The design_bottom_sheet container of the latest general sheet, which applyWallpaper passes
     * to showFinalBottomSheet.
     */
    private View bottomSheetView;
    /**
     * Behavior of the latest general sheet, used to set its peek height and to expand it once the
     * final state shows.
     */
    private BottomSheetBehavior generalSheetBehavior;
    private TextView generalSheetTitle;
    private ImageView generalSheetImage;

    /**
     * The current pager page is used as an index into this list, which works because the same list
     * instance is given to the pager adapter.
     */
    private List<Wallpaper> wallpaperList;
    /**
     * The storage check, download and save under way; dropped when the screen is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    public SelectWallpaperFragment() {
        // NONE until the first apply or download click, so a permission result that arrives before
        // any click replays nothing.
        pendingAction = BottomSheetAction.NONE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity and callback null. The cast to
        // ISelectWallpaperFragmentCallback requires GeneralScreenActv to implement it, or a
        // ClassCastException is thrown.
        if (context instanceof GeneralScreenActv) {
            activity = (AppCompatActivity) context;
            callback = (ISelectWallpaperFragmentCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.select_wallpaper_fragment, container, false);
        // Views must be found before the click listeners are set, because those listeners are
        // attached to applyBtn and downloadBtn.
        initializeViews(rootView);
        fetchWallpapers();
        setupApplyBtnListener();
        setupDownloadBtnListener();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
    }

    /**
     * Leaving the screen stops the work under way and dismisses the last loading sheet, which is
     * only hidden when its flow ends.
     */
    @Override
    public void onDestroy() {
        disposables.clear();
        if (generalBottomSheetDialog != null) {
            generalBottomSheetDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The storage request code is the code this fragment handles. Any other code, an empty
        // result or a denial shows the permission message instead.
        if (grantResults.length > 0
                && requestCode == PermissionManager.STORAGE_PERMISSION_REQUEST_CODE
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The pending action is replayed through performClick, which runs the button's
            // listener again. The analytics event is therefore tagged and the permission checked a
            // second time before the flow goes on.
            if ((pendingAction == BottomSheetAction.APPLY) && applyBtn != null) {
                applyBtn.performClick();
            } else if ((pendingAction == BottomSheetAction.DOWNLOAD) && downloadBtn != null) {
                downloadBtn.performClick();
            }
        } else {
            PermissionManager.getInstance().showMessage(activity);
        }
    }

    private void initializeViews(View rootView) {
        wallpapersViewPager = rootView.findViewById(R.id.wallpapers_view_pager);
        circleIndicator = rootView.findViewById(R.id.indicator);
        applyBtn = rootView.findViewById(R.id.apply_btn_container);
        downloadBtn = rootView.findViewById(R.id.download_btn_container);
    }

    private void fetchWallpapers() {
        // Set before the request so the click guards see an empty list rather than null while the
        // fetch is under way.
        wallpaperList = new ArrayList<>();
        showLoadingDialog();
        QuizOptionsSDK.getInstance().getAll(Wallpaper.class, new IBaseResponse() {
            @Override
            public <T extends BaseIdentity> void onSuccess(List<T> result) {
                dismissLoadingDialog();
                // The SDK returns a generic list that is cast unchecked, so later get() calls work
                // only if its items are Wallpaper objects.
                wallpaperList = (List<Wallpaper>) result;
                // The pager gets the same list, so a pager position is also an index into
                // wallpaperList.
                setupViewPager(wallpaperList);
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissLoadingDialog();
                // After a failure the list stays empty, so both buttons keep doing nothing until
                // the screen is created again.
                LoggingUtil.e(TAG, ".fetchWallpapers() failed with error: " + throwable.getMessage());
            }
        });
    }

    private void setupApplyBtnListener() {
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wallpaperList stays empty until the fetch succeeds, so a click before then, or
                // after a failed fetch, does nothing.
                if (wallpaperList.isEmpty()) {
                    return;
                }
                // Tagged before the permission check with the preview URL of the page shown, so
                // each click, including a replayed one, records an event.
                AnalyticsManager.tagAmazonEvent(AnalyticsEvent.ApplyWallpaper, new AttributeBuilder()
                        .add(AnalyticsAttribute.Key.previewUrl, wallpaperList.get(wallpapersViewPager.getCurrentItem()).getPreviewUrl())
                        .build());
                // Recorded before the permission request so that onRequestPermissionsResult and a
                // later retry know which button to click again.
                pendingAction = BottomSheetAction.APPLY;
                // The flow continues here only when requestStoragePermission returns false.
                // Otherwise it waits for onRequestPermissionsResult.
                if (!PermissionManager.getInstance().requestStoragePermission(activity)) {
                    // Below Android N (API 24) the chooser is skipped and the home and lock
                    // screens are both targeted at once. From N on, the chooser sheet asks which
                    // screens to set.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        displayGeneralBottomSheet(BottomSheetAction.APPLY);
                        checkIfWallpaperIsAlreadyDownloaded(WallpaperBitmapApplier.WallpaperType.SYSTEM_AND_LOCK_SCREEN);
                    } else {
                        initApplyWallpaperBottomSheet();
                    }
                }
            }
        });
    }

    private void setupDownloadBtnListener() {
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wallpaperList.isEmpty()) {
                    return;
                }
                AnalyticsManager.tagAmazonEvent(AnalyticsEvent.DownloadWallpaper, new AttributeBuilder()
                        .add(AnalyticsAttribute.Key.previewUrl, wallpaperList.get(wallpapersViewPager.getCurrentItem()).getPreviewUrl())
                        .build());
                pendingAction = BottomSheetAction.DOWNLOAD;
                if (!PermissionManager.getInstance().requestStoragePermission(activity)) {
                    // The check starts before the sheet is shown, but its result is observed on
                    // the main thread, so its callbacks run after this handler has created the
                    // sheet they hide. A download passes no wallpaper type on to applyWallpaper.
                    checkIfWallpaperIsAlreadyDownloaded(null);
                    displayGeneralBottomSheet(BottomSheetAction.DOWNLOAD);
                }
            }
        });
    }

    private void setupViewPager(List<Wallpaper> wallpaperList) {
        WallpapersPagerAdapter adapter = new WallpapersPagerAdapter();
        adapter.setItems(wallpaperList);
        wallpapersViewPager.setAdapter(adapter);
        circleIndicator.setViewPager(wallpapersViewPager);
        // The indicator is told about adapter data changes so that its dots follow the item count.
        adapter.registerDataSetObserver(circleIndicator.getDataSetObserver());
    }

    private void setupToolbar() {
        setToolbarTitle("Select Wallpaper");
        setToolbarBackArrow();
        // Colors need a context. Without one, only the title and the back arrow are set.
        if (getContext() != null) {
            setToolbarBackground(ContextCompat.getColor(getContext(), R.color.transparent));
            setToolbarElementsColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }

    /**
     * Looks for the current wallpaper's file in the storage chosen by pendingAction. If the file
     * exists, its path goes straight to applyWallpaper. If it doesn't, saveWallpaperInStorage
     * fetches and saves it first. The type is passed through unchanged to the apply step.
     */
    private void checkIfWallpaperIsAlreadyDownloaded(final WallpaperBitmapApplier.WallpaperType type) {
        final String fileName;
        final ImageManipulator.StorageType storageType;
        // Downloads go to public storage, applied wallpapers stay private
        if (pendingAction == BottomSheetAction.DOWNLOAD) {
            storageType = ImageManipulator.StorageType.PUBLIC;
        } else {
            storageType = ImageManipulator.StorageType.PRIVATE;
        }
        // The file name comes from the id of the wallpaper shown. For example, the wallpaper with id
        // 3 gives "wallpaper3.jpg" on whatever page it is, so a cached file is tied to its
        // wallpaper rather than to the pager position.
        fileName = "wallpaper" + wallpaperList.get(wallpapersViewPager.getCurrentItem()).get_id() + ".jpg";
        // The file check runs on the io scheduler and reports on the main thread, where the sheet
        // and the dialogs are touched. Its subscription goes into disposables so that onDestroy
        // can drop it.
        ImageManipulator.getInstance()
                .checkIfPhotoExists(getContext(), fileName, storageType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(Boolean fileExists) {
                        // fileName and storageType were fixed when the check started, so the path
                        // points to the file that was looked for.
                        if (fileExists) {
                            applyWallpaper(ImageManipulator.getInstance().getFilePath(getContext(), storageType, fileName), type);
                        } else {
                            saveWallpaperInStorage(type, storageType, fileName);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggingUtil.e(TAG, ".checkIfWallpaperIsAlreadyDownloaded() finished with error: " + e.getMessage());
                        // As with a failed save, the loading sheet makes way for the generic-error
                        // dialog and its retry.
                        generalBottomSheetDialog.hide();
                        if (getContext() != null) {
                            showAlertDialog(getContext().getString(R.string.retry), getContext().getString(R.string.cancel),
                                    getContext().getString(R.string.save_wallpaper_in_storage_generic_error));
                        }
                    }
                });
    }

    /**
     * Fetches a bitmap from the preview URL of the page shown, saves it under fileName in
     * storageType, and then applies the saved file.
     */
    private void saveWallpaperInStorage(final WallpaperBitmapApplier.WallpaperType type,
                                        final ImageManipulator.StorageType storageType,
                                        final String fileName) {
        ImageManipulator.getInstance().createBitmapFromUrl(getContext(), wallpaperList.get(wallpapersViewPager.getCurrentItem()).getPreviewUrl())
                .flatMap(new Function<SoftReference<Bitmap>, SingleSource<?>>() {
                    @Override
                    public SingleSource<?> apply(SoftReference<Bitmap> bitmapSoftReference) throws Exception {
                        return ImageManipulator.getInstance().saveBitmapToStorage(getContext(), bitmapSoftReference, fileName, storageType)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // Only a String result, taken as the saved file's path, leads on to
                        // applyWallpaper.
                        if (object instanceof String) {
                            applyWallpaper((String) object, type);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without a context no message text can be loaded, so the sheet is only
                        // hidden.
                        if (getContext() == null) {
                            generalBottomSheetDialog.hide();
                        } else {
                            // Error messages are matched as fixed codes. Any unknown or missing
                            // message goes to the generic-error dialog.
                            switch (String.valueOf(e.getMessage())) {
                                case AppConstants.INTERNET_CONNECTED_INACTIVE_CONNECTION:
                                    generalBottomSheetDialog.hide();
                                    showAlertDialog(getContext().getString(R.string.retry), getContext().getString(R.string.cancel),
                                            getContext().getString(R.string.save_wallpaper_in_storage_inactive_internet_error));
                                    break;
                                case AppConstants.INTERNET_DISCONNECTED:
                                    // With no connection the error is shown after a 400 ms delay
                                    // instead of at once. The runnable checks getContext() again,
                                    // as the fragment may no longer be attached by then.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            generalBottomSheetDialog.hide();
                                            if (getContext() != null) {
                                                showAlertDialog(getContext().getString(R.string.retry), getContext().getString(R.string.cancel),
                                                        getContext().getString(R.string.save_wallpaper_in_storage_no_internet_error));
                                            }
                                        }
                                    }, DISPLAY_BOTTOM_SHEET_ACTIONS_DELAY_IN_MS);
                                    break;
                                case AppConstants.GENERIC_ERROR_CODE:
                                default:
                                    generalBottomSheetDialog.hide();
                                    showAlertDialog(getContext().getString(R.string.retry), getContext().getString(R.string.cancel),
                                            getContext().getString(R.string.save_wallpaper_in_storage_generic_error));
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Hands the file path to WallpaperBitmapApplier. Its finish callback sets operationFinished
     * and passes showFinalBottomSheet the title for pendingAction as it reads at that moment: the
     * downloaded text for DOWNLOAD, the applied text otherwise, and an empty title with no
     * activity.
     */
    private void applyWallpaper(String wallpaperPath,
                                WallpaperBitmapApplier.WallpaperType type) {
        WallpaperBitmapApplier.apply(activity, wallpaperPath, type, new WallpaperBitmapApplier.OnFinishListener() {
            @Override
            public void onFinish() {
                operationFinished = true;
                LoggingUtil.d(TAG, ".applyWallpaper() operationFinished = true");
                String finalTitle = "";
                if (activity != null) {
                    if (pendingAction == BottomSheetAction.APPLY) {
                        finalTitle = activity.getResources().getString(R.string.apply_wall_wallpaper_applied_text);
                    } else {
                        finalTitle = activity.getResources().getString(R.string.apply_wall_wallpaper_downloaded_text);
                    }
                }
                // bottomSheetView is read from the field here, so the latest sheet gets the final
                // state. If the minimum time hasn't passed yet, this call does nothing and that
                // sheet's timer completes the switch later.
                showFinalBottomSheet(bottomSheetView, finalTitle);
            }
        });
    }

    /**
     * Builds and shows a new chooser sheet on each call, but only while the activity is present
     * and not finishing.
     */
    private void initApplyWallpaperBottomSheet() {
        if (activity != null && !activity.isFinishing()) {
            applyWallpaperBottomSheet = new BottomSheetDialog(activity);
            View sheetView = activity.getLayoutInflater().inflate(R.layout.apply_wallpaper_bottom_sheet, null);
            ConstraintLayout topContainer = sheetView.findViewById(R.id.top_container);
            if (topContainer != null) {
                if (getContext() != null) {
                    topContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                }
            }
            setupSheetButtons(sheetView);
            applyWallpaperBottomSheet.setContentView(sheetView);
            applyWallpaperBottomSheet.show();
        } else {
            LoggingUtil.e(TAG, ".initApplyWallpaperBottomSheet() won't happen due to activity state: finishing or null");
        }
    }

    private void setupSheetButtons(View rootView) {
        RelativeLayout homeScreenBtn, lockScreenBtn, homeAndLockScreenBtn;
        homeScreenBtn = rootView.findViewById(R.id.home_screen_container);
        lockScreenBtn = rootView.findViewById(R.id.lock_screen_container);
        homeAndLockScreenBtn = rootView.findViewById(R.id.home_and_lock_screen_container);
        setupSheetBtnClickListeners(homeScreenBtn, lockScreenBtn, homeAndLockScreenBtn);
    }

    /**
     * One listener serves all three buttons and tells them apart by view id: home maps to SYSTEM,
     * lock to LOCK_SCREEN and both to SYSTEM_AND_LOCK_SCREEN.
     */
    private void setupSheetBtnClickListeners(final RelativeLayout homeScreenBtn,
                                             final RelativeLayout lockScreenBtn,
                                             final RelativeLayout homeAndLockScreenBtn) {
        View.OnClickListener bottomSheetBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading sheet is shown before the check starts, and showing it also
                // dismisses this chooser.
                displayGeneralBottomSheet(BottomSheetAction.APPLY);
                if (v.getId() == homeScreenBtn.getId()) {
                    checkIfWallpaperIsAlreadyDownloaded(WallpaperBitmapApplier.WallpaperType.SYSTEM);
                } else if (v.getId() == lockScreenBtn.getId()) {
                    checkIfWallpaperIsAlreadyDownloaded(WallpaperBitmapApplier.WallpaperType.LOCK_SCREEN);
                } else if (v.getId() == homeAndLockScreenBtn.getId()) {
                    checkIfWallpaperIsAlreadyDownloaded(WallpaperBitmapApplier.WallpaperType.SYSTEM_AND_LOCK_SCREEN);
                }
            }
        };
        homeScreenBtn.setOnClickListener(bottomSheetBtnClickListener);
        lockScreenBtn.setOnClickListener(bottomSheetBtnClickListener);
        homeAndLockScreenBtn.setOnClickListener(bottomSheetBtnClickListener);
    }

    /**
     * A new dialog and view are created on every call, and the sheets of the previous call are
     * dismissed. bottomSheetView and generalBottomSheetDialog always point to the latest sheet,
     * which later callbacks then use.
     */
    private void displayGeneralBottomSheet(final BottomSheetAction action) {
        // The chooser is closed so that the loading sheet takes its place.
        if ((applyWallpaperBottomSheet != null) && applyWallpaperBottomSheet.isShowing()) {
            applyWallpaperBottomSheet.dismiss();
        }
        if (activity != null) {
            if (generalBottomSheetDialog != null) {
                generalBottomSheetDialog.dismiss();
            }
            generalBottomSheetDialog = new BottomSheetDialog(activity);
            View sheetView = activity.getLayoutInflater().inflate(R.layout.apply_wallpaper_general_bottom_sheet, null);
            ConstraintLayout topContainer = sheetView.findViewById(R.id.top_container);
            if (topContainer != null) {
                if (getContext() != null) {
                    topContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                }
            }
            generalBottomSheetDialog.setContentView(sheetView);
            // design_bottom_sheet is the container BottomSheetDialog wraps its content in, and it
            // carries the BottomSheetBehavior that setupGeneralBottomSheetDialog looks up.
            bottomSheetView = generalBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            setupGeneralBottomSheetDialog(bottomSheetView, action);
            generalBottomSheetDialog.show();
        }
    }

    /**
     * Sets the sheet's intermediate title and image and starts the minimum-time timer, which later
     * calls showFinalBottomSheet with the final title for action.
     */
    private void setupGeneralBottomSheetDialog(View bottomSheetView, final BottomSheetAction action) {
        generalSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        generalSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // An offset of -1 is the hidden end of the slide range, so dragging the sheet
                // fully down also hides the dialog.
                if (slideOffset == -1.0f) {
                    generalBottomSheetDialog.hide();
                }
            }
        });
        // The peek height is first limited to the loading area. showFinalBottomSheet later raises
        // it to the full content height.
        generalSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.apply_wallpaper_general_bottom_sheet_loading_container_height));
        final String intermediateTitle, finalTitle;
        generalSheetTitle = bottomSheetView.findViewById(R.id.sheet_title);
        generalSheetImage = bottomSheetView.findViewById(R.id.sheet_image);
        if (action == BottomSheetAction.APPLY) {
            intermediateTitle = getResources().getString(R.string.apply_wall_applying_wallpaper_text);
        } else {
            intermediateTitle = getResources().getString(R.string.apply_wall_downloading_wallpaper_text);
        }
        // Fixed from action now for the timer below, while applyWallpaper derives its own title
        // from pendingAction.
        finalTitle = (action == BottomSheetAction.APPLY) ? getResources().getString(R.string.apply_wall_wallpaper_applied_text) :
                getResources().getString(R.string.apply_wall_wallpaper_downloaded_text);
        generalSheetTitle.setText(intermediateTitle);
        generalSheetImage.setImageResource(R.drawable.ic_wallpaper_applying_banner);
        // Keep the loading state visible for a minimum time
        Handler bottomSheetHandler = new Handler();
        bottomSheetHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fakeLoadingCompleted = true;
                LoggingUtil.d(TAG, ".setupGeneralBottomSheetDialog() fakeLoadingCompleted = true");
                // For example, if the file is applied after 500 ms, that call finds this flag
                // false and does nothing, and at 2000 ms this runnable sets the flag and the final
                // state starts. If applying takes 3000 ms, this call does nothing and the finish
                // callback starts the final state.
                showFinalBottomSheet(bottomSheetView, finalTitle);
            }
        }, CHANGE_RESOURCES_DELAY_IN_MS);
    }

    /**
     * Called from two places, the minimum-time timer and applyWallpaper's finish callback.
     * Whichever comes second finds both flags true and runs the swap.
     */
    private void showFinalBottomSheet(final View bottomSheetView, final String finalTitle) {
        // Switch to the final state only once both the operation and the minimum loading time are done
        if (operationFinished && fakeLoadingCompleted) {
            // One animation object is started on both the title and the image, so they fade
            // together.
            AlphaAnimation anim = createAlphaAnimation();
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Both flags are cleared as soon as the swap starts, so the next apply or
                    // download waits again for both of its own conditions.
                    operationFinished = false;
                    LoggingUtil.d(TAG, ".showFinalBottomSheet() operationFinished = " + operationFinished);
                    fakeLoadingCompleted = false;
                    LoggingUtil.d(TAG, ".showFinalBottomSheet() fakeLoadingCompleted = " + fakeLoadingCompleted);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 400 ms after the fade ends, the sheet expands and its peek height becomes
                    // the measured height of top_container. In all, that is about 1.2 s after both
                    // conditions are met (800 ms fade plus 400 ms pause).
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            generalSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            int fullHeight = bottomSheetView.findViewById(R.id.top_container).getMeasuredHeight();
                            generalSheetBehavior.setPeekHeight(fullHeight);
                            // The action buttons get their listeners only once the final state is
                            // shown.
                            defineBottomSheetActions();
                        }
                    }, DISPLAY_BOTTOM_SHEET_ACTIONS_DELAY_IN_MS);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Content is swapped while faded out, before fading back in
                    generalSheetTitle.setText(finalTitle);
                    generalSheetImage.setImageResource(R.drawable.ic_wallpaper_success_banner);
                }
            });
            generalSheetTitle.startAnimation(anim);
            generalSheetImage.startAnimation(anim);
        }
    }

    /**
     * Looks the buttons up in the latest general sheet and wires each one that is present.
     */
    private void defineBottomSheetActions() {
        LinearLayout resumePlayingBtn, selectTopicBtn, moreWallpapersBtn, rateUsBtn;
        resumePlayingBtn = generalBottomSheetDialog.findViewById(R.id.resume_playing_container);
        selectTopicBtn = generalBottomSheetDialog.findViewById(R.id.select_topic_container);
        moreWallpapersBtn = generalBottomSheetDialog.findViewById(R.id.more_wallpapers_container);
        rateUsBtn = generalBottomSheetDialog.findViewById(R.id.rate_us_container);
        if (resumePlayingBtn != null) {
            resumePlayingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resume playing and select topic hide the sheet and pop this screen off the
                    // back stack before handing control to the host callback.
                    generalBottomSheetDialog.hide();
                    popBackStack();
                    callback.onResumePlayingAction();
                }
            });
        }
        if (selectTopicBtn != null) {
            selectTopicBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    generalBottomSheetDialog.hide();
                    popBackStack();
                    callback.onSelectTopicAction();
                }
            });
        }
        if (moreWallpapersBtn != null) {
            moreWallpapersBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // More wallpapers leaves the sheet and the back stack as they are and only
                    // notifies the host.
                    callback.onMoreWallpapersAction();
                }
            });
        }
        if (rateUsBtn != null) {
            rateUsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rate us hides the sheet but keeps this screen on the back stack.
                    generalBottomSheetDialog.hide();
                    callback.onRateUsAction();
                }
            });
        }
    }

    /**
     * Pops the top entry of the host's support FragmentManager back stack, which the manager
     * carries out asynchronously. Without an activity it does nothing.
     */
    private void popBackStack() {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.popBackStack();
        }
    }

    /**
     * Fades from fully visible to invisible and repeats once in reverse, so it ends visible again.
     * onAnimationRepeat fires at the invisible midpoint, where the content is swapped.
     */
    private AlphaAnimation createAlphaAnimation() {
        AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(ALPHA_ANIMATION_DURATION_IN_MS);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    /**
     * Error dialog with a fixed title, shown only while the activity is present and not finishing.
     */
    private void showAlertDialog(String positiveText, String negativeText, String message) {
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppProgressDialogStyle);
            builder.setTitle(R.string.save_wallpaper_in_storage_error_title);
            builder.setMessage(message);
            // Cancelable, so the back key or an outside tap closes it just as the negative button
            // does.
            builder.setCancelable(true);
            builder.setPositiveButton(
                    positiveText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Retry replays the pending button's click, which runs the whole flow
                            // again from the analytics tag and permission check. With NONE pending
                            // it only closes the dialog.
                            if (pendingAction == BottomSheetAction.APPLY) {
                                applyBtn.performClick();
                            } else if (pendingAction == BottomSheetAction.DOWNLOAD) {
                                downloadBtn.performClick();
                            }
                        }
                    });
            builder.setNegativeButton(
                    negativeText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}

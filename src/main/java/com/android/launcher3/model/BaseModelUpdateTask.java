/*
 * Base for model changes. The model passes in its state through init, and run hands that state to
 * the subclass's execute. Helpers let execute post results to the launcher or reach the database
 * writer.
 */
package com.android.launcher3.model;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;

/**
 * A change to the model that runs on the model's worker thread, in order with its loading
 * (LauncherModel.enqueueModelUpdateTask), and then tells the launcher on the main thread.
 */
public abstract class BaseModelUpdateTask implements Runnable {

    private LauncherAppState mApp;
    private LauncherModel mModel;
    private BgDataModel mDataModel;
    private AllAppsList mAllAppsList;

    /**
     * Must be called before run; until then every field is null.
     */
    public void init(LauncherAppState app, LauncherModel model, BgDataModel dataModel, AllAppsList allAppsList) {
        mApp = app;
        mModel = model;
        mDataModel = dataModel;
        mAllAppsList = allAppsList;
    }

    @Override
    public final void run() {
        // run is final, so subclasses supply only execute. The model itself is not passed to
        // execute; subclasses reach it through the helpers below.
        execute(mApp, mDataModel, mAllAppsList);
    }

    public abstract void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps);

    /**
     * Runs the task on the main thread with the launcher bound now, if there is one.
     */
    public final void scheduleCallbackTask(LauncherModel.CallbackTask task) {
        mModel.scheduleCallbackTask(task);
    }

    public ModelWriter getModelWriter() {
        return mModel.getWriter();
    }
}

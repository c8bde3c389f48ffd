/*
 * Writes items to the launcher's favorites table through the content resolver. addItemToDatabase
 * sets an item's place, inserts its full row and registers the item with the worker-thread model.
 * updateItemInDatabase rewrites the title and place columns of an existing row. The shared values
 * helper keeps the columns that both methods write in step.
 */
package com.android.launcher3.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.UserManager;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherSettings.Favorites;

/**
 * Stores desktop items in the launcher's database, on the caller's thread.
 */
public class ModelWriter {

    private final Context mContext;
    private final BgDataModel mBgDataModel;

    public ModelWriter(Context context, BgDataModel dataModel) {
        mContext = context;
        mBgDataModel = dataModel;
    }

    /**
     * Places the item at the cell of the screen in the container, stores it and gives it the id
     * of its row. The model holds it at once, so the next placement finds the cell taken.
     */
    public void addItemToDatabase(ItemInfo item, long container, long screenId, int cellX, int cellY) {
        // The place is set on the item before values reads it, so the stored row matches the item.
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        final ContentValues values = values(item);
        values.put(Favorites.ITEM_TYPE, item.itemType);
        // The intent is stored as its URI string; an item with no intent stores null.
        values.put(Favorites.INTENT, item.getIntent() == null ? null : item.getIntent().toUri(0));
        // Profiles are stored by the user's serial number from UserManager, not as a handle.
        values.put(Favorites.PROFILE_ID, mContext.getSystemService(UserManager.class).getSerialNumberForUser(item.user));
        // The id is read from the inserted row's URI. It must be set before the model adds the
        // item, because the model keys items by id.
        item.id = ContentUris.parseId(mContext.getContentResolver().insert(Favorites.CONTENT_URI, values));
        mBgDataModel.addItem(item);
    }

    /**
     * Stores the item's title and place again.
     */
    public void updateItemInDatabase(ItemInfo item) {
        // Matches the row by _ID, so the item must already hold the id that addItemToDatabase gave
        // it. Type, intent and profile stay as stored, and the model is not told of the change.
        mContext.getContentResolver().update(Favorites.CONTENT_URI, values(item), Favorites._ID + "=?",
                new String[]{String.valueOf(item.id)});
    }

    private static ContentValues values(ItemInfo item) {
        final ContentValues values = new ContentValues();
        values.put(Favorites.TITLE, item.title == null ? null : item.title.toString());
        values.put(Favorites.CONTAINER, item.container);
        values.put(Favorites.SCREEN, item.screenId);
        values.put(Favorites.CELLX, item.cellX);
        values.put(Favorites.CELLY, item.cellY);
        values.put(Favorites.SPANX, item.spanX);
        values.put(Favorites.SPANY, item.spanY);
        return values;
    }
}

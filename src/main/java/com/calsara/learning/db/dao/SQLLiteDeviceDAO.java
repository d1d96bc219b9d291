/*
 * Stores device setup in the Device table. It reaches SQLite through LearningUtil, using either a
 * Context or a DatabaseConnector supplied at construction. save inserts a row and stamps it with
 * the current time. get maps the first row back into a DeviceSetupModel, and updateDevice changes
 * the two boolean flags on the row matching the model's uid. delete empties the table, so a caller
 * replacing the setup can delete before calling save.
 */
package com.calsara.learning.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.model.DeviceSetupModel;
import com.calsara.learning.util.LearningUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SQLLiteDeviceDAO implements DeviceDAO {
    /**
     * Only one of context and connector is set, depending on the constructor used; the other stays
     * null, and both are passed to LearningUtil to obtain the database.
     */
    private Context context;
    private DatabaseConnector connector;

    public SQLLiteDeviceDAO(Context context) {
        this.context = context;
    }

    public SQLLiteDeviceDAO(DatabaseConnector connector) {
        this.connector = connector;
    }

    @Override
    public void save(DeviceSetupModel deviceSetupModel) {
        final SQLiteDatabase database = LearningUtil.getWritableDatabase(context, connector);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        ContentValues values = new ContentValues();
        values.put("OrgId", deviceSetupModel.getOrgId());
        values.put("UID", deviceSetupModel.getUid());
        // Booleans are stored as 0 or 1, which get turns back into booleans by comparing each
        // value with 1.
        values.put("OfflineSupport", deviceSetupModel.isOfflineSupport());
        values.put("SecretId", deviceSetupModel.getSecretId());
        values.put("CreatedOn", dateFormat.format(new Date()));
        values.put("IsLinkUser", deviceSetupModel.isLinkUser());

        database.insert("Device", null, values);

    }

    @Override
    public DeviceSetupModel get() {
        final SQLiteDatabase database = LearningUtil.getReadableDatabase(context, connector);
        Cursor cursor = null;
        DeviceSetupModel deviceSetupModel;
        try {
            cursor = database
                    .rawQuery(
                            "select orgId, uid, offlineSupport,secretId, isLinkUser from Device",
                            null);

            // The method returns inside the loop, so only one row is read; with no ORDER BY, the
            // row chosen is unspecified if the table holds several.
            while (cursor.moveToNext()) {
                deviceSetupModel = new DeviceSetupModel();
                deviceSetupModel.setOrgId(cursor.getInt(0));
                deviceSetupModel.setUid(cursor.getString(1));
                deviceSetupModel.setOfflineSupport(cursor.getInt(2) == 1);
                deviceSetupModel.setSecretId(cursor.getString(3));
                deviceSetupModel.setLinkUser(cursor.getInt(4) == 1);
                return deviceSetupModel;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Null is returned when the Device table is empty. Query exceptions are not caught here
        // and propagate to the caller.
        return null;
    }

    @Override
    public void updateDevice(DeviceSetupModel deviceSetupModel) {
        final SQLiteDatabase database = LearningUtil.getWritableDatabase(context, connector);

        ContentValues values = new ContentValues();
        values.put("OfflineSupport", deviceSetupModel.isOfflineSupport());
        values.put("IsLinkUser", deviceSetupModel.isLinkUser());
        // Only OfflineSupport and IsLinkUser change; OrgId, SecretId and CreatedOn stay as saved.
        database.update("Device", values, "(uid=?)", new String[]{String.valueOf(deviceSetupModel.getUid())});
    }

    @Override
    public void delete() {
        final SQLiteDatabase database = LearningUtil.getWritableDatabase(context, connector);
        // With a null where clause every row in the table is removed.
        database.delete("Device", null, null);
    }

}

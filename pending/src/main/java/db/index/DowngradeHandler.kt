/*
 * Rejects every database downgrade by throwing, unless a subclass overrides onDowngrade with its
 * own handling.
 */
package db.index

import com.heytap.baselib.database.utils.SQLiteDowngradeException
import database.Database

open class DowngradeHandler {
    open fun onDowngrade(
        db: Database?, oldVersion: Int, newVersion: Int
    ) {
        throw SQLiteDowngradeException("Can't downgrade database from version $oldVersion to $newVersion")
    }
}

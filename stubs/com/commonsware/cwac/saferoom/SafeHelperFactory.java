/*
 * Stand-in for CWAC SafeRoom, which no registry serves: the factory without encryption. It opens
 * the database with the framework's plain SQLite (androidx.sqlite's framework factory) and only
 * clears the passphrase it is given, so it cannot read an SQLCipher-encrypted file.
 */
package com.commonsware.cwac.saferoom;

import android.text.Editable;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SafeHelperFactory implements SupportSQLiteOpenHelper.Factory {

    private final SupportSQLiteOpenHelper.Factory plain = new FrameworkSQLiteOpenHelperFactory();

    public static SafeHelperFactory fromUser(Editable passphrase) {
        passphrase.clear();
        return new SafeHelperFactory();
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return plain.create(configuration);
    }
}

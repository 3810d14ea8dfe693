package com.tormetor.mywordlist.free.db.converter;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Dates are stored as epoch milliseconds; null stays null both ways.
 */
public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timestamp) {
        // Example: 0 gives midnight UTC at the start of 1970; negative values give earlier times.
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}

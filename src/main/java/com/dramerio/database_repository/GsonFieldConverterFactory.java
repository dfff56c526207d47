/*
 * Lets Cupboard store fields of one chosen class as JSON text in a TEXT column, using the given
 * Gson both to write and to parse. Cupboard asks the factory for a converter for each field type.
 * Only an exact match with the configured class gets the JSON converter.
 */
package com.dramerio.database_repository;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.FieldConverterFactory;

/**
 * Stores a field of one given type as a JSON TEXT column and converts it back on read.
 */
public class GsonFieldConverterFactory implements FieldConverterFactory {
    private final Gson mGson;
    private final Class<?> mType;

    public GsonFieldConverterFactory(Gson gson, Class<?> type) {
        mGson = gson;
        mType = type;
    }

    @Override
    public FieldConverter<?> create(Cupboard cupboard, final Type type) {
        // This is a reference comparison, so only the configured Class itself matches. A subclass,
        // or a parameterized type such as a generic list of that class, is a different Type and
        // falls through to null.
        if (type == mType) {
            return new FieldConverter<Object>() {
                @Override
                public Object fromCursorValue(Cursor cursor, int columnIndex) {
                    return mGson.fromJson(cursor.getString(columnIndex), type);
                }

                @Override
                public void toContentValue(Object value, String key, ContentValues values) {
                    values.put(key, mGson.toJson(value));
                }

                @Override
                public EntityConverter.ColumnType getColumnType() {
                    return EntityConverter.ColumnType.TEXT;
                }
            };
        }
        // Any other type is left to the next factory.
        return null;
    }
}

/*
 * Lets Cupboard store List-typed entity fields as one TEXT column holding the list serialized to
 * JSON with Gson, and read it back into the field's declared generic type.
 */
package com.dramerio.database_repository;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.FieldConverterFactory;

public class GsonListFieldConverterFactory implements FieldConverterFactory {
    private final Gson mGson;

    public GsonListFieldConverterFactory(Gson gson) {
        mGson = gson;
    }

    @Override
    public FieldConverter<?> create(Cupboard cupboard, final Type type) {
        // Matches a raw List, or a parameterized type whose raw type is List or a supertype of it,
        // such as Collection<String>.
        if (type == List.class || (type instanceof ParameterizedType && ((Class<?>) ((ParameterizedType) type).getRawType()).isAssignableFrom(List.class))) {
            return new FieldConverter<List<?>>() {
                @Override
                public List<?> fromCursorValue(Cursor cursor, int columnIndex) {
                    String value = cursor.getString(columnIndex);
                    // Deserializes with the full field type, so a List<Foo> column comes back as
                    // Foo elements rather than generic maps.
                    return mGson.fromJson(value, type);
                }

                @Override
                public void toContentValue(List<?> value, String key, ContentValues values) {
                    values.put(key, mGson.toJson(value));
                }

                @Override
                public EntityConverter.ColumnType getColumnType() {
                    return EntityConverter.ColumnType.TEXT;
                }
            };
        }
        // A null result tells Cupboard this factory does not handle the type.
        return null;
    }
}

/*
 * Room database with only the notes table, at schema version 1, exporting no schema file; noteDao
 * gives its insert access.
 */
package com.app.voicenotepadcalculator.RoomDatabase;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.app.voicenotepadcalculator.RoomDatabase.entity.NoteEntity;

@Database(entities = {NoteEntity.class}, version = 1, exportSchema = false)
public abstract class NoteDatabase extends RoomDatabase {

    public abstract NoteDao noteDao();
}

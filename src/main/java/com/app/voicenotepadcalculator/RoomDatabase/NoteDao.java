/*
 * Room generates the implementation; insert writes one NoteEntity row.
 */
package com.app.voicenotepadcalculator.RoomDatabase;

import androidx.room.Dao;
import androidx.room.Insert;

import com.app.voicenotepadcalculator.RoomDatabase.entity.NoteEntity;

@Dao
public interface NoteDao {

    @Insert
    void insert(NoteEntity noteEntity);
}

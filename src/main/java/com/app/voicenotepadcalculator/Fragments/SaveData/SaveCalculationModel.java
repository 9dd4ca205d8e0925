package com.app.voicenotepadcalculator.Fragments.SaveData;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.room.Room;

import com.app.voicenotepadcalculator.RoomDatabase.NoteDao;
import com.app.voicenotepadcalculator.RoomDatabase.NoteDatabase;
import com.app.voicenotepadcalculator.RoomDatabase.entity.NoteEntity;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Saves calculations into the app's note database. Room refuses the main thread, so inserts run
 * on a background thread of their own.
 */
public class SaveCalculationModel extends AndroidViewModel {

    private NoteDao noteDao;
    private Executor executor = Executors.newSingleThreadExecutor();

    public SaveCalculationModel(@NonNull Application application) {
        super(application);
        noteDao = Room.databaseBuilder(application, NoteDatabase.class, "notes.db").build().noteDao();
    }

    public void insertNote(final NoteEntity noteEntity) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                noteDao.insert(noteEntity);
            }
        });
    }
}

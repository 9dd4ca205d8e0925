package com.app.voicenotepadcalculator.RoomDatabase.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved calculation: its file name and the gutter, editor, answer column and total as displayed.
 */
@Entity(tableName = "notes")
public class NoteEntity {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String fileName;
    public String index;
    public String expression;
    public String answers;
    public String total;

    public NoteEntity(String fileName, String index, String expression, String answers, String total) {
        this.fileName = fileName;
        this.index = index;
        this.expression = expression;
        this.answers = answers;
        this.total = total;
    }
}

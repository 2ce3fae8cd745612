/*
 * Room database over the question, like and count tables, converting Date fields with
 * DateConverter.
 */
package com.allenex.syrefen.questions.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [Question::class, QuestionLike::class, QuestionCount::class], version = 1, exportSchema = false)
@TypeConverters(DateConverter::class)
abstract class QuestionsDatabase : RoomDatabase() {
    val questionsDao: QuestionDao get() = questionDao
    abstract val questionDao: QuestionDao

    companion object {
        /**
         * Room rejects main-thread queries by default, so the blocking updateLike and insertLikes
         * must run on another thread.
         */
        fun create(context: Context, name: String): QuestionsDatabase {
            return Room.databaseBuilder(context, QuestionsDatabase::class.java, name)
                .build()
        }
    }
}

package com.allenex.syrefen.questions.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.allenex.syrefen.questions.local.LocalizedQueries

abstract class QuestionsDatabase : RoomDatabase() {
    abstract val questionsDao: LocalizedQueries
    abstract val questionDao: QuestionDao

    companion object {
        fun create(context: Context, name: String): QuestionsDatabase {
            // Builds a persistent database under the given file name. Each distinct name opens a
            // separate store.
            return Room.databaseBuilder(context, QuestionsDatabase::class.java, name)
                .build()
        }
    }
}

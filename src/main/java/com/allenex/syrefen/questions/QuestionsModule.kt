/*
 * Koin bindings for questions: a database named by the questions.db.name property, its DAO, a
 * repository over that DAO, and a QuestionsService. Each binding is a single, so every instance is
 * created once and shared.
 */
package com.allenex.syrefen.questions

import com.allenex.syrefen.questions.data.QuestionRepository
import com.allenex.syrefen.questions.data.QuestionRepositoryImpl
import com.allenex.syrefen.questions.data.QuestionsDatabase
import com.allenex.syrefen.questions.service.QuestionsService
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val questionsModule = module {
    single { QuestionsDatabase.create(androidContext(), getProperty("questions.db.name")) }
    single { get<QuestionsDatabase>().questionDao }
    single<QuestionRepository> { QuestionRepositoryImpl(get()) }
    single { QuestionsService(get(), get(), get(), get()) }
}

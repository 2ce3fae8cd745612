/*
 * Binds the in-memory polls repository and one PollsService. Koin resolves the service's three
 * dependencies by type, and its period stays at 60 seconds.
 */
package com.allenex.syrefen.polls

import com.allenex.syrefen.polls.data.DefaultPollsRepository
import com.allenex.syrefen.polls.data.PollsRepository
import com.allenex.syrefen.polls.service.PollsService
import org.koin.dsl.module

val pollsModule = module {
    single<PollsRepository> { DefaultPollsRepository() }
    single { PollsService(get(), get(), get()) }
}

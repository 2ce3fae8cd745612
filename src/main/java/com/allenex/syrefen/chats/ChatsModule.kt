/*
 * Registers the chat singletons: the database, the Retrofit API, the repository, the service and
 * the two view factories, each resolved by type.
 */
package com.allenex.syrefen.chats

import com.allenex.syrefen.api.common.ServiceFactory
import com.allenex.syrefen.chats.data.ChatApi
import com.allenex.syrefen.chats.data.ChatRepository
import com.allenex.syrefen.chats.data.ChatsDatabase
import com.allenex.syrefen.chats.service.ChatService
import com.allenex.syrefen.chats.ui.chats.Chats
import com.allenex.syrefen.chats.ui.chats.DefaultChatsViewFactory
import com.allenex.syrefen.chats.ui.messages.ChatMessages
import com.allenex.syrefen.chats.ui.messages.DefaultChatMessagesViewFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val chatsModule = module {
    // The database file name comes from the Koin property "chats.db.name".
    single { ChatsDatabase.create(androidContext(), getProperty("chats.db.name")) }
    // A "/" is appended because Retrofit needs a base URL ending in a slash for the relative paths
    // in ChatApi.
    single<ChatApi> { ServiceFactory.create(ChatApi::class, getProperty<String>("chats.server.url") + "/", get()) }
    single { ChatRepository(get(), get()) }
    single { ChatService(get(), get(), get(), get()) }
    single<Chats.ViewFactory> { DefaultChatsViewFactory(get()) }
    single<ChatMessages.ViewFactory> { DefaultChatMessagesViewFactory(get()) }
}

/*
 * Wires the profile feature into Koin: the profiles database and its two DAOs behind
 * ProfileRepository, the profile field settings store, and the factories of the profile screens.
 * Every binding is a single, so each is built once, on first request, and shared.
 */
package com.allenex.syrefen.profile

import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.profile.data.DefaultProfileSettingsRepository
import com.allenex.syrefen.profile.data.DefaultProfilesRepository
import com.allenex.syrefen.profile.data.ProfileFieldDao
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.profile.data.ProfilesDatabase
import com.allenex.syrefen.profile.ui.card.ProfileCard
import com.allenex.syrefen.profile.ui.card.ProfileCardViewFactory
import com.allenex.syrefen.profile.ui.edit.EditProfileViewFactory
import com.allenex.syrefen.profile.ui.edit.EditProfileViewFactoryImpl
import com.allenex.syrefen.profile.ui.hide.DefaultHideProfileScreenFactory
import com.allenex.syrefen.profile.ui.hide.HideProfileScreenFactory
import com.allenex.syrefen.profile.ui.info.PersonalInfoScreenFactory
import com.allenex.syrefen.profile.ui.info.PersonalInfoScreenFactoryImpl
import com.allenex.syrefen.profile.ui.notifications.NotificationsScreenFactory
import com.allenex.syrefen.profile.ui.notifications.NotificationsScreenFactoryImpl
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val profileModule = module {
    // The database file name comes from the Koin property profile.db.name.
    single { ProfilesDatabase.create(androidContext(), getProperty("profile.db.name")) }
    // Both DAOs come from the same database singleton.
    single<ProfileRepository> { DefaultProfilesRepository(get<ProfilesDatabase>().getProfilesDao(), get<ProfilesDatabase>().getProfileValuesDao()) }
    single<ProfileFieldDao> {
        // ProfileFieldDao is served by DefaultProfileSettingsRepository. It gets two dependencies
        // resolved by type, plus the field and field group queries of CoreDatabase.
        DefaultProfileSettingsRepository(get(), get(), get<CoreDatabase>().profileFieldQueries(), get<CoreDatabase>().profileFieldGroupQueries())
    }
    // These screen factories take no constructor arguments, so one shared instance of each serves
    // every caller.
    single<ProfileCard.ViewFactory> { ProfileCardViewFactory() }
    single<EditProfileViewFactory> { EditProfileViewFactoryImpl() }
    single<HideProfileScreenFactory> { DefaultHideProfileScreenFactory() }
    single<NotificationsScreenFactory> { NotificationsScreenFactoryImpl() }
    single<PersonalInfoScreenFactory> { PersonalInfoScreenFactoryImpl() }
}

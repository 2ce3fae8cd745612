/*
 * Koin definitions for the maps feature: one DefaultMapsRepository built from the CoreDatabase and
 * one more injected dependency, plus single instances of the map pager and location view
 * factories.
 */
package com.allenex.syrefen.maps

import com.allenex.syrefen.db.sqldelight.CoreDatabase
import com.allenex.syrefen.maps.data.DefaultMapsRepository
import com.allenex.syrefen.maps.data.InternalMapsRepository
import com.allenex.syrefen.maps.data.LocationsData
import com.allenex.syrefen.maps.data.MapRepository
import com.allenex.syrefen.maps.ui.location.DefaultLocationViewFactory
import com.allenex.syrefen.maps.ui.location.LocationViewFactory
import com.allenex.syrefen.maps.ui.pager.DefaultMapPagerViewFactory
import com.allenex.syrefen.maps.ui.pager.MapPagerViewFactory
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Each bind adds a further type to the same definition, so lookups of MapRepository, LocationsData
 * and InternalMapsRepository all return the one repository instance.
 */
val mapsModule = module {

    // One repository serves the update pipeline (maps, locations) and the map screens.
    single { DefaultMapsRepository(get<CoreDatabase>(), get()) } bind MapRepository::class bind LocationsData::class bind InternalMapsRepository::class

    single<MapPagerViewFactory> { DefaultMapPagerViewFactory() }

    single<LocationViewFactory> { DefaultLocationViewFactory() }
}

package com.allenex.syrefen.registration

import com.allenex.syrefen.registration.common.ToolbarFactory
import com.allenex.syrefen.registration.root.DefaultRootViewFactory
import com.allenex.syrefen.registration.root.RootViewFactory
import org.koin.dsl.module

/**
 * The registration screens' factories.
 */
val registrationModule = module {

    single<RootViewFactory> { DefaultRootViewFactory() }

    single { ToolbarFactory() }
}

package com.allenex.syrefen.auth.data

/**
 * The name the app's other parts use for the credentials store.
 */
typealias AuthTokensRepository = CredentialsRepository

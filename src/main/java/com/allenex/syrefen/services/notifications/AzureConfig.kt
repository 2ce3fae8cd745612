/*
 * Holds the Azure notification hub name, connection string and tag list together.
 */
package com.allenex.syrefen.services.notifications

class AzureConfig(
    val azureHub: String,
    val azureConnectionString: String,
    val azureTags: Array<String>
)

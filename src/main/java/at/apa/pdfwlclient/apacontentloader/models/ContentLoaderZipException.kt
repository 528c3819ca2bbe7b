package at.apa.pdfwlclient.apacontentloader.models

import app.model.LoadableItem

/**
 * A downloaded zip could not be unzipped.
 */
class ContentLoaderZipException(
    message: String,
    cause: Throwable,
    val loadableItem: LoadableItem
) : Exception(message, cause)

package at.apa.pdfwlclient.apacontentloader.models

import app.model.LoadableItem

/**
 * A zip download answered with a non-2xx status ([statusCode]).
 */
class ContentLoaderResponseException(
    message: String,
    val loadableItem: LoadableItem,
    val statusCode: Int
) : Exception(message)

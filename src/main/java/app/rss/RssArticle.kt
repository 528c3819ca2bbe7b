/*
 * Holds one parsed feed item as an immutable value; only link is non-null, everything else may be
 * absent.
 */
package app.rss

import java.util.Date

data class RssArticle(val title: String?, val author: String?, val link: String, val pubDate: Date?, val description: String?, val content: String?, val image: String?, val channelTitle: String?, val guid: String?, val categories: List<String>?, val paidContentType: String?)

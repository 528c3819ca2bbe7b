/*
 * Declares the Room database holding every app table and exposes one abstract DAO getter per data
 * area, implemented by Room's generated code. getInstance builds a single database lazily with
 * double-checked locking. It reads the volatile field without a lock, and only when that read
 * finds null does it lock the companion and check again. Concurrent first calls therefore share
 * one build. Any number of callers may then use the instance and its DAOs from any thread,
 * including the main thread.
 */
package at.apa.pdfwlclient.data.local.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.dao.AboSettingsDao
import app.dao.AddOnDao
import app.dao.ApplicationFeaturesDao
import app.dao.ApplicationSettingsDao
import app.dao.BlockDao
import app.dao.BookmarkDao
import app.dao.BookmarkSuspendDao
import app.dao.CacheObjectDao
import app.dao.ClientUpdateInfoDao
import app.dao.ContentGroupDao
import app.dao.ContentGroupWithItemsDao
import app.dao.DashboardWidgetConfigDao
import app.dao.DeviceDao
import app.dao.DeviceSuspendDao
import app.dao.IssueDao
import app.dao.LoadableItemDao
import app.dao.MultishelfRowConfigDao
import app.dao.NewsItemDao
import app.dao.PageDao
import app.dao.PodcastProgressDao
import app.dao.RegionDao
import app.dao.RegionGroupDao
import app.dao.RegionGroupWithRegionsDao
import app.dao.SectionDao
import app.dao.SelectedRegionDao
import app.dao.SubIssueDao
import app.data.converters.DateConverter
import app.model.ContentGroup
import app.model.LoadableItem
import at.apa.pdfwlclient.data.model.Bookmark
import at.apa.pdfwlclient.data.model.CacheObject
import at.apa.pdfwlclient.data.model.PodcastProgress
import at.apa.pdfwlclient.data.model.RecentSearchQuery
import at.apa.pdfwlclient.data.model.api.AboSettings
import at.apa.pdfwlclient.data.model.api.ApplicationFeatures
import at.apa.pdfwlclient.data.model.api.ApplicationSettings
import at.apa.pdfwlclient.data.model.api.ClientUpdateInfo
import at.apa.pdfwlclient.data.model.api.DashboardWidgetConfig
import at.apa.pdfwlclient.data.model.api.Device
import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig
import at.apa.pdfwlclient.data.model.api.Region
import at.apa.pdfwlclient.data.model.api.RegionGroup
import at.apa.pdfwlclient.data.model.issue.AddOn
import at.apa.pdfwlclient.data.model.issue.Block
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.data.model.issue.Page
import at.apa.pdfwlclient.data.model.issue.Section
import at.apa.pdfwlclient.data.model.issue.SubIssue

/**
 * The app's one database: settings, device, regions, dashboard and shelf configs, bookmarks,
 * caches, the download queue and the stored issues.
 */
@Database(
    entities = [
        AboSettings::class, ApplicationFeatures::class, ApplicationSettings::class, ClientUpdateInfo::class,
        Device::class, Region::class, RegionGroup::class, DashboardWidgetConfig::class, MultishelfRowConfig::class,
        Bookmark::class, CacheObject::class, ContentGroup::class, LoadableItem::class, PodcastProgress::class,
        RecentSearchQuery::class,
        Issue::class, SubIssue::class, Page::class, Section::class, NewsItem::class, Block::class, AddOn::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Registered on the database class, so every entity and DAO here may use the types DateConverter
 * maps.
 */
@TypeConverters(DateConverter::class)
abstract class MpsRoomDb : RoomDatabase() {
    /**
     * Room implements each getter; every call on the same database returns a DAO bound to it.
     */
    abstract fun aboSettingsDao(): AboSettingsDao
    abstract fun addOnDao(): AddOnDao
    abstract fun blockDao(): BlockDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun bookmarkSuspendDao(): BookmarkSuspendDao
    abstract fun cacheObjectDao(): CacheObjectDao
    abstract fun clientUpdateInfoDao(): ClientUpdateInfoDao
    abstract fun contentGroupDao(): ContentGroupDao
    abstract fun contentGroupWithItemsDao(): ContentGroupWithItemsDao
    abstract fun dashboardWidgetConfigDao(): DashboardWidgetConfigDao
    abstract fun deviceDao(): DeviceDao
    abstract fun deviceConfigDao(): DeviceSuspendDao
    abstract fun issueDao(): IssueDao
    abstract fun loadableItemDao(): LoadableItemDao
    abstract fun multishelfRowConfigDao(): MultishelfRowConfigDao
    abstract fun newsItemDao(): NewsItemDao
    abstract fun applicationFeaturesDao(): ApplicationFeaturesDao
    abstract fun applicationSettingsDao(): ApplicationSettingsDao
    abstract fun pageDao(): PageDao
    abstract fun podcastProgressDao(): PodcastProgressDao
    abstract fun regionDao(): RegionDao
    abstract fun regionGroupDao(): RegionGroupDao
    abstract fun regionGroupWithRegionsDao(): RegionGroupWithRegionsDao
    abstract fun selectedRegionDao(): SelectedRegionDao
    abstract fun sectionDao(): SectionDao
    abstract fun subIssueDao(): SubIssueDao

    companion object {
        /**
         * File name inside the app's databases folder; a different name would open a new, empty
         * database.
         */
        private const val DATABASE_NAME = "mps.db"

        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * outside the lock.
         */
        @Volatile
        private var instance: MpsRoomDb? = null

        /**
         * One database per process; the first call builds it from the application context.
         */
        fun getInstance(context: Context): MpsRoomDb =
            instance ?: synchronized(this) {
                // The second null check stops a thread that waited on the lock from building a
                // second database. The application context is used so the singleton never holds a
                // caller's activity. allowMainThreadQueries lets DAO calls run on whatever thread
                // calls them. fallbackToDestructiveMigration means that when the declared version
                // changes and no migration is given, Room drops and recreates all tables, and the
                // stored issues, bookmarks and settings are lost.
                instance ?: Room.databaseBuilder(context.applicationContext, MpsRoomDb::class.java, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
    }
}

/*
 * Supplies IssueModelDatabaseHelper from AppModule, giving it the MpsRoomDb plus eight DAOs:
 * issue, sub-issue, page, news item, section, block, add-on and bookmark. get() requests all nine
 * values and passes them to the static provideIssueModelDatabaseHelper. That method forwards them
 * to the module in the same order and throws NullPointerException on a null result.
 */
package app.di3;

import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper;
import at.apa.pdfwlclient.data.local.room.MpsRoomDb;
import app.dao.BookmarkDao;
import app.dao.AddOnDao;
import app.dao.BlockDao;
import app.dao.IssueDao;
import app.dao.NewsItemDao;
import app.dao.PageDao;
import app.dao.SectionDao;
import app.dao.SubIssueDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IssueModelDatabaseHelperFactory implements Factory<IssueModelDatabaseHelper> {
  private final AppModule module;

  /**
   * Provider for the Room database itself. The database is passed alongside the DAOs, so the
   * helper receives both the database and the individual DAO objects.
   */
  private final Provider<MpsRoomDb> databaseProvider;

  private final Provider<IssueDao> issueDaoProvider;

  private final Provider<SubIssueDao> subIssueDaoProvider;

  private final Provider<PageDao> pageDaoProvider;

  private final Provider<NewsItemDao> newsItemDaoProvider;

  private final Provider<SectionDao> sectionDaoProvider;

  private final Provider<BlockDao> blockDaoProvider;

  private final Provider<AddOnDao> addOnDaoProvider;

  private final Provider<BookmarkDao> bookmarkDaoProvider;

  /**
   * The parameter order must match create and the static method. The DAO providers all look alike
   * but differ in type parameter, so a mix-up fails to compile.
   */
  public IssueModelDatabaseHelperFactory(AppModule module, Provider<MpsRoomDb> databaseProvider,
      Provider<IssueDao> issueDaoProvider, Provider<SubIssueDao> subIssueDaoProvider,
      Provider<PageDao> pageDaoProvider, Provider<NewsItemDao> newsItemDaoProvider,
      Provider<SectionDao> sectionDaoProvider, Provider<BlockDao> blockDaoProvider,
      Provider<AddOnDao> addOnDaoProvider, Provider<BookmarkDao> bookmarkDaoProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
    this.issueDaoProvider = issueDaoProvider;
    this.subIssueDaoProvider = subIssueDaoProvider;
    this.pageDaoProvider = pageDaoProvider;
    this.newsItemDaoProvider = newsItemDaoProvider;
    this.sectionDaoProvider = sectionDaoProvider;
    this.blockDaoProvider = blockDaoProvider;
    this.addOnDaoProvider = addOnDaoProvider;
    this.bookmarkDaoProvider = bookmarkDaoProvider;
  }

  public static IssueModelDatabaseHelperFactory create(AppModule module,
      Provider<MpsRoomDb> databaseProvider, Provider<IssueDao> issueDaoProvider,
      Provider<SubIssueDao> subIssueDaoProvider, Provider<PageDao> pageDaoProvider,
      Provider<NewsItemDao> newsItemDaoProvider, Provider<SectionDao> sectionDaoProvider,
      Provider<BlockDao> blockDaoProvider, Provider<AddOnDao> addOnDaoProvider,
      Provider<BookmarkDao> bookmarkDaoProvider) {
    return new IssueModelDatabaseHelperFactory(module, databaseProvider, issueDaoProvider, subIssueDaoProvider, pageDaoProvider, newsItemDaoProvider, sectionDaoProvider, blockDaoProvider, addOnDaoProvider, bookmarkDaoProvider);
  }

  public static IssueModelDatabaseHelper provideIssueModelDatabaseHelper(AppModule instance,
      MpsRoomDb db, IssueDao issueDao, SubIssueDao subIssueDao, PageDao pageDao,
      NewsItemDao newsItemDao, SectionDao sectionDao, BlockDao blockDao, AddOnDao addOnDao,
      BookmarkDao bookmarkDao) {
    // db comes first, ahead of the DAOs, matching the module signature.
    return Preconditions.checkNotNullFromProvides(instance.provideIssueModelDatabaseHelper(db, issueDao, subIssueDao, pageDao, newsItemDao, sectionDao, blockDao, addOnDao, bookmarkDao));
  }

  @Override
  public IssueModelDatabaseHelper get() {
    // Each get() makes nine provider calls; any provider that builds a new object on each request
    // does so here every time.
    return provideIssueModelDatabaseHelper(module, databaseProvider.get(), issueDaoProvider.get(), subIssueDaoProvider.get(), pageDaoProvider.get(), newsItemDaoProvider.get(), sectionDaoProvider.get(), blockDaoProvider.get(), addOnDaoProvider.get(), bookmarkDaoProvider.get());
  }
}

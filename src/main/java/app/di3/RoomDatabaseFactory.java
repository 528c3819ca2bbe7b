/*
 * Obtains the MpsRoomDb from AppModule.provideMpsRoomDb(), giving it the Context read from
 * contextProvider on each get(); a null database is rejected with NullPointerException.
 */
package app.di3;

import android.content.Context;

import at.apa.pdfwlclient.data.local.room.MpsRoomDb;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RoomDatabaseFactory implements Factory {
  private final AppModule module;

  private final Provider contextProvider;

  public RoomDatabaseFactory(AppModule module, Provider contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MpsRoomDb get() {
    return provide(module, (Context) contextProvider.get());
  }

  public static RoomDatabaseFactory create(AppModule module, Provider contextProvider) {
    return new RoomDatabaseFactory(module, contextProvider);
  }

  /**
   * Each call invokes provideMpsRoomDb() again, so whether the same database object comes back is
   * decided by that module method, not here.
   */
  public static MpsRoomDb provide(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideMpsRoomDb(context));
  }
}

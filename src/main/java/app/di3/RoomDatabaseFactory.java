package app.di3;

import android.content.Context;

import at.apa.pdfwlclient.data.local.room.MpsRoomDb;

public final class RoomDatabaseFactory implements d7.b_2 {
  private final AppModule module;

  private final ta.a_2 contextProvider;

  public RoomDatabaseFactory(AppModule module, ta.a_2 contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MpsRoomDb get() {
    // contextProvider is read on every call and must yield a Context, or the cast throws
    // ClassCastException.
    return provide(module, (Context) contextProvider.get());
  }

  public static RoomDatabaseFactory create(AppModule module, ta.a_2 contextProvider) {
    return new RoomDatabaseFactory(module, contextProvider);
  }

  public static MpsRoomDb provide(AppModule instance, Context context) {
    return d7.d_2.d(instance.provideMpsRoomDb(context));
  }
}

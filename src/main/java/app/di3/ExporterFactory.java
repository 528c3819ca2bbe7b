/*
 * Supplies an IssueXmlParser from AppModule2.provideIssueXmlParser, given a DateUtil read from its
 * provider. Each get() resolves the DateUtil and calls the module again, keeping no parser between
 * calls.
 */
package app.di3;

import app.issue.IssueXmlParser;
import app.util.DateUtil;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ExporterFactory implements Factory {
    private final AppModule2 module;

    private final Provider dateUtilProvider;

    public ExporterFactory(AppModule2 module, Provider dateUtilProvider) {

        this.module = module;

        this.dateUtilProvider = dateUtilProvider;
    }

    public static ExporterFactory create(AppModule2 module, Provider dateUtilProvider) {
        return new ExporterFactory(module, dateUtilProvider);
    }

    /**
     * Throws a NullPointerException rather than returning null when the module yields no parser.
     */
    public static IssueXmlParser provide(AppModule2 module, DateUtil dateUtil) {
        return (IssueXmlParser) Preconditions.checkNotNullFromProvides(module.provideIssueXmlParser(dateUtil));
    }

    @Override
    public IssueXmlParser get() {
        return provide(module, (DateUtil) dateUtilProvider.get());
    }
}

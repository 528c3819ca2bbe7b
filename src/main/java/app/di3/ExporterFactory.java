package app.di3;

import app.issue.IssueXmlParser;
import app.util.DateUtil;

/**
 * Supplies IssueXmlParser from AppComponent, using only a DateUtil fetched from its provider on
 * every get(). No parser is kept between calls.
 */
public final class ExporterFactory implements d7.b_2 {
    private final AppComponent module;

    private final ta.a_2 dateUtilProvider;

    public ExporterFactory(AppComponent module, ta.a_2 dateUtilProvider) {

        this.module = module;

        this.dateUtilProvider = dateUtilProvider;
    }

    public static ExporterFactory create(AppComponent module, ta.a_2 dateUtilProvider) {
        return new ExporterFactory(module, dateUtilProvider);
    }

    public static IssueXmlParser provide(AppComponent module, DateUtil dateUtil) {
        return (IssueXmlParser) d7.d_2.d(module.provideIssueXmlParser(dateUtil));
    }

    @Override
    public IssueXmlParser get() {
        return provide(module, (DateUtil) dateUtilProvider.get());
    }
}
